/*
 * Every write goes through upsert, which looks the name up first: a new name is inserted, while a
 * known name has its row overwritten. Reads parse the stored JSON back through the mapper and then
 * restore the state from its enum name. Run and failure counts are worked out from the stored
 * copy, not held in columns of their own.
 */
package app.sdk.store

import app.tasks.Task
import app.monitor.sdk.domain.secret.EntityStore
import app.monitor.storage.TaskRepository
import app.sdk.callback.BaseTrigger
import app.sdk.core.domain.model.TaskDefinition
import app.sdk.job.TaskDefinitionMapper
import com.raltatia.sdk.domain.task.TaskState
import org.json.JSONObject

/**
 * The stored tasks, one row per task name, each with its state and its definition (schedule
 * included) as JSON; tasks read back are rebuilt through the task mapper. Every write of a task
 * replaces its row.
 */
class DatabaseTaskRepository(private val store: EntityStore, private val mapper: TaskDefinitionMapper) : TaskRepository {

    /**
     * Matches on the name column only, and that column is UNIQUE, so at most one row comes back
     * and an unknown name gives null.
     */
    private fun row(name: String): TaskRow? = store.queryWhere(TaskTable, listOf("name"), listOf(name)).firstOrNull()

    /**
     * The state is set after parsing, so the stored state column wins over any state the parsed
     * task starts with; valueOf throws on a state name that is not a constant.
     */
    private fun toTask(row: TaskRow): Task =
        mapper.parse(TaskDefinition.fromJson(JSONObject(row.json))).also { it.state = TaskState.valueOf(row.state) }

    /**
     * Synchronized on this repository, so the name look-up and the insert or update that follows
     * run as one step against other upserts through the same object.
     */
    @Synchronized
    private fun upsert(task: Task): Long {
        val values = TaskTable.toContentValues(
            TaskRow(0, task.taskId, task.name, task.state.name, mapper.fromTask(task).toJson().toString())
        )
        val existing = row(task.name)
        return if (existing == null) {
            store.insert(TaskTable, values)
            row(task.name)?.id ?: -1
        } else {
            store.updateById(TaskTable, values, existing.id)
            existing.id
        }
    }

    /**
     * Reads and parses every stored task to count them; a task counts once even when the trigger
     * is in both of its lists.
     */
    override fun countMatching(trigger: BaseTrigger): Int =
        getAll().count { trigger in it.executeTriggers || trigger in it.interruptionTriggers }

    override fun insert(task: Task): Long = upsert(task)

    override fun findByName(name: String): Task? = row(name)?.let(::toTask)

    override fun getAll(): List<Task> = store.queryWhere(TaskTable, null, null).map(::toTask)

    override fun update(task: Task): Task = task.also { upsert(it) }

    override fun getNames(): List<String> = store.queryWhere(TaskTable, null, null).map { it.name }

    override fun getRunning(): List<Task> = getAll().filter { it.state == TaskState.STARTED }

    override fun remove(task: Task): Boolean = store.deleteWhere(TaskTable, "name", listOf(task.name)) > 0

    override fun getTaskId(task: Task): Long = row(task.name)?.id ?: -1

    /** The index of the stored task's current run; -1 for a task that is not stored. */
    override fun getRunCount(task: Task): Int = findByName(task.name)?.schedule?.currentExecutionCount ?: -1

    /** 1 while the stored task is in error, else 0. */
    override fun getFailureCount(task: Task): Int = if (findByName(task.name)?.state == TaskState.ERROR) 1 else 0

    /** Stores the task as it is now and gives its start time. */
    override fun getStartTime(task: Task): Long {
        upsert(task)
        return task.schedule.startingExecutionTime
    }

    override fun save(task: Task): Task = task.also { upsert(it) }

    override fun getRepeatCount(task: Task): Int = findByName(task.name)?.schedule?.repeatCount ?: task.schedule.repeatCount

    /** The stored task of this name, ready to run again; null when none is stored. */
    override fun reset(task: Task): Task? = findByName(task.name)?.also { it.state = TaskState.READY }
}
