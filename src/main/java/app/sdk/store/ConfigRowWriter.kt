/*
 * Writes one name/value config row into the SQLite table that an EntityDescriptor describes, and
 * returns the row id from the insert.
 */
package app.sdk.store

import android.database.sqlite.SQLiteDatabase
import app.monitor.sdk.domain.secret.entity.EntityDescriptor
import app.monitor.sdk.domain.secret.model.ConfigRow

internal class ConfigRowWriter(val entityMapper: EntityDescriptor<ConfigRow>) {

    fun insertOrUpdate(db: SQLiteDatabase, name: String, value: String): Long {
        val config = ConfigRow(name, value)
        val values = entityMapper.toContentValues(config)
        val cursor = db.query(entityMapper.tableName, null, null, null, null, null, null)
        val count = cursor.use { it.count }
        // The count covers every row in the table; when any row is present, a conflicting row is
        // replaced instead of the insert failing.
        val result: Long = if (count > 0) {
            db.insertWithOnConflict(
                entityMapper.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE
            )
        } else {
            db.insert(entityMapper.tableName, null, values)
        }
        return result
    }
}
