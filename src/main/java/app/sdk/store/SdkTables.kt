/*
 * Describes each table of the SDK database: its name, its CREATE statement, and how a row becomes
 * ContentValues and comes back from a Cursor. The content provider runs every createSql on first
 * creation and picks tables by tableName, so these names are also the URI paths. toContentValues
 * leaves the autoincrement id to SQLite everywhere except receivers, whose id is supplied.
 */
package app.sdk.store

import android.content.ContentValues
import android.database.Cursor
import app.monitor.sdk.domain.secret.entity.EntityDescriptor
import app.monitor.sdk.domain.secret.model.ConfigRow
import app.sdk.core.domain.db.entity.TriggerRow
import app.sdk.core.domain.db.table.TableDefinition
import sdk.secret.entity.EntityTable
import sdk.secret.entity.JobResultEntity
import sdk.secret.entity.ReceiverEntity

/**
 * The tables of the SDK database. A job result is kept once: saving it again (a task saves before
 * it sends its results, and again when the send fails) adds no row.
 */
object JobResultTable : EntityTable<JobResultEntity> {
    override val tableName = "job_results"
    /**
     * The UNIQUE constraint over all four data columns is what rejects an identical result; a
     * plain insert of a duplicate fails, and SQLite's insert gives -1.
     */
    override val createSql = "CREATE TABLE job_results (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "task_id INTEGER NOT NULL, task_name TEXT NOT NULL, type TEXT NOT NULL, json TEXT NOT NULL, " +
        "UNIQUE (task_id, task_name, type, json))"

    override fun toContentValues(entity: JobResultEntity) = ContentValues().apply {
        put("task_id", entity.taskId)
        put("task_name", entity.taskName)
        put("type", entity.type)
        put("json", entity.json)
    }

    /**
     * Columns are found by name, so a projection that leaves one out throws
     * IllegalArgumentException from getColumnIndexOrThrow.
     */
    override fun fromCursor(cursor: Cursor) = JobResultEntity(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")), cursor.getLong(cursor.getColumnIndexOrThrow("task_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("task_name")), cursor.getString(cursor.getColumnIndexOrThrow("type")),
        cursor.getString(cursor.getColumnIndexOrThrow("json"))
    )
}

/** A stored task: its id and name for look-ups, its state, and its whole definition as JSON. */
data class TaskRow(val id: Long, val taskId: Long, val name: String, val state: String, val json: String)

object TaskTable : EntityDescriptor<TaskRow> {
    override val tableName = "tasks"
    /**
     * name is UNIQUE, and DatabaseTaskRepository relies on that to keep one row per task; task_id
     * is stored, but look-ups go by name.
     */
    override val createSql = "CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER NOT NULL, " +
        "name TEXT NOT NULL UNIQUE, state TEXT NOT NULL, json TEXT NOT NULL)"

    override fun toContentValues(entity: TaskRow) = ContentValues().apply {
        put("task_id", entity.taskId)
        put("name", entity.name)
        put("state", entity.state)
        put("json", entity.json)
    }

    override fun fromCursor(cursor: Cursor) = TaskRow(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")), cursor.getLong(cursor.getColumnIndexOrThrow("task_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getString(cursor.getColumnIndexOrThrow("state")),
        cursor.getString(cursor.getColumnIndexOrThrow("json"))
    )
}

object ConfigRowTable : EntityDescriptor<ConfigRow> {
    override val tableName = "config"
    /**
     * value may be NULL, unlike the text columns of the other tables; a UNIQUE name keeps each
     * setting to one row.
     */
    override val createSql = "CREATE TABLE config (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, value TEXT)"

    override fun toContentValues(entity: ConfigRow) = ContentValues().apply {
        put("name", entity.name)
        put("value", entity.value)
    }

    /**
     * The id column is not read back, since ConfigRow holds only a name and a value.
     */
    override fun fromCursor(cursor: Cursor) = ConfigRow(
        cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getString(cursor.getColumnIndexOrThrow("value"))
    )
}

object TriggerTable : TableDefinition<TriggerRow> {
    override val tableName = "triggers"
    /**
     * key is UNIQUE, so each trigger key is stored at most once.
     */
    override val createSql = "CREATE TABLE triggers (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL UNIQUE, type TEXT NOT NULL)"

    override fun toContentValues(entity: TriggerRow) = ContentValues().apply {
        put("key", entity.key)
        put("type", entity.type)
    }

    override fun fromCursor(cursor: Cursor) = TriggerRow(
        cursor.getString(cursor.getColumnIndexOrThrow("key")), cursor.getString(cursor.getColumnIndexOrThrow("type"))
    )
}

/** The receiver types registered for stored triggers; a type's row id is its ordinal + 1. */
object ReceiverTable : EntityTable<ReceiverEntity> {
    override val tableName = "receivers"
    /**
     * id has no AUTOINCREMENT because toContentValues always supplies it, from
     * ReceiverEntityMapper as ordinal + 1.
     */
    override val createSql = "CREATE TABLE receivers (id INTEGER PRIMARY KEY, name TEXT NOT NULL)"

    override fun toContentValues(entity: ReceiverEntity) = ContentValues().apply {
        put("id", entity.id)
        put("name", entity.name)
    }

    override fun fromCursor(cursor: Cursor) = ReceiverEntity(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("name"))
    )
}

/** A receiver type as its row, and back. */
class ReceiverEntityMapper : sdk.secret.convert.EntityMapper<ReceiverEntity, com.raltatia.sdk.data.receiver.ReceiverType> {
    /**
     * Ids start at 1, so the first enum constant is row 1 and the third is row 3; reordering the
     * enum changes the ids, while fromEntity still goes by name.
     */
    override fun toEntity(model: com.raltatia.sdk.data.receiver.ReceiverType) = ReceiverEntity(model.ordinal + 1L, model.name)

    /**
     * valueOf throws IllegalArgumentException for a stored name that is not a constant of
     * ReceiverType.
     */
    override fun fromEntity(entity: ReceiverEntity) = com.raltatia.sdk.data.receiver.ReceiverType.valueOf(entity.name)
}
