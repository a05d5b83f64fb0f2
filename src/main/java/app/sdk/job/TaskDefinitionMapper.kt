/*
 * Turns a stored TaskDefinition into a runnable Task and back. parse resolves names and trigger
 * types through the given factories and wires in the three repositories. fromTask keeps only
 * names, trigger types and flags, so the repositories are not part of the stored form.
 */
package app.sdk.job

import app.tasks.Task
import app.monitor.storage.ConsentStore
import app.monitor.storage.ResultStore
import app.monitor.storage.TaskDataSource
import app.sdk.callback.BaseTrigger
import app.sdk.core.data.jobs.JobRegistry
import app.sdk.core.domain.model.TaskDefinition
import app.sdk.parser.ConfigParser
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.trigger.TriggerType

/**
 * Builds a task from its config (jobs from the job factory, triggers from the trigger factory,
 * the SDK's repositories), and takes a task back to its config for storing.
 */
class TaskDefinitionMapper(
    private val jobFactory: JobRegistry,
    private val triggers: (TriggerType) -> BaseTrigger?,
    private val resultRepository: TaskDataSource,
    private val sharedDataRepository: ResultStore,
    private val consentRepository: ConsentStore
) : ConfigParser<TaskDefinition, Task> {

    override fun parse(input: TaskDefinition): Task = Task(
        taskId = input.taskId,
        name = input.name,
        dataEndpoint = input.dataEndpoint,
        executeTriggers = input.executeTriggers.mapNotNull(triggers),
        interruptionTriggers = input.interruptionTriggers.mapNotNull(triggers),
        schedule = input.schedule,
        jobs = input.jobs.mapNotNull { name -> JobType.fromName(name)?.let(jobFactory::create) },
        jobResultRepository = resultRepository,
        sharedJobDataRepository = sharedDataRepository,
        privacyRepository = consentRepository,
        savePartialJobsResults = input.savePartialJobsResults,
        isNetworkIntensive = input.isNetworkIntensive,
        rescheduleOnFailFromThisTaskOnwards = input.rescheduleOnFailFromThisTaskOnwards
    )

    /**
     * Arguments are positional, so their order must follow TaskDefinition's constructor.
     */
    fun fromTask(task: Task) = TaskDefinition(
        task.taskId, task.name, task.dataEndpoint, task.jobs.map { it.name },
        task.executeTriggers.map { it.triggerType }, task.interruptionTriggers.map { it.triggerType },
        task.schedule, task.savePartialJobsResults, task.isNetworkIntensive, task.rescheduleOnFailFromThisTaskOnwards
    )
}
