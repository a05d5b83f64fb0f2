/*
 * Each operation takes an EntityDescriptor that names the table. In the generic queries, the
 * descriptor also fixes the type T that rows come back as.
 */
package app.monitor.sdk.domain.secret

import android.content.ContentValues
import app.monitor.sdk.domain.secret.entity.EntityDescriptor

/**
 * Reads and writes entities of the SDK database's tables.
 */
interface EntityStore {
    fun insert(entity: EntityDescriptor<*>, values: ContentValues): Long
    fun deleteById(entity: EntityDescriptor<*>, id: Long): Int
    fun updateById(entity: EntityDescriptor<*>, values: ContentValues, id: Long): Long
    fun deleteByIds(entity: EntityDescriptor<*>, ids: List<Long>): Int
    /**
     * Takes a single column and the values it is matched against.
     */
    fun deleteWhere(entity: EntityDescriptor<*>, column: String, values: List<String>): Int
    fun deleteAll(entity: EntityDescriptor<*>): Int
    /**
     * Returns null when no row is found.
     */
    fun <T> queryById(entity: EntityDescriptor<T>, id: Long): T?
    fun <T> queryWhere(entity: EntityDescriptor<T>, columns: List<String>?, args: List<String>?): List<T>
}
