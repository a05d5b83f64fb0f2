/*
 * Describes a table for EntityStore, which converts rows in both directions through these two
 * methods.
 */
package app.monitor.sdk.domain.secret.entity

import android.content.ContentValues
import android.database.Cursor

/**
 * One table of the SDK database: its name, its schema and how a row maps to an entity.
 */
interface EntityDescriptor<T> {
    val tableName: String
    val createSql: String
    fun toContentValues(entity: T): ContentValues
    fun fromCursor(cursor: Cursor): T
}
