/*
 * Reads and writes entities through a ContentResolver, turning each EntityDescriptor into a
 * provider uri with UriResolver. Rows are matched on an id column. deleteById hands off to the
 * list form, while updateById and queryById build their own "id=?" selection. buildWhereClause
 * turns a count of values into OR-joined placeholders, and the arguments are bound in list order.
 * Query results are mapped back to entities with the descriptor's fromCursor.
 */
package app.sdk.store

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import app.monitor.sdk.data.uri.UriResolver
import app.monitor.sdk.domain.secret.EntityStore
import app.monitor.sdk.domain.secret.entity.EntityDescriptor

internal class ContentResolverEntityStore(
    val contentResolver: ContentResolver, val uriResolver: UriResolver
) :
    EntityStore {

    /** The new row's id, from the uri the provider gives back; -1 when it took no row. */
    override fun insert(entity: EntityDescriptor<*>, values: ContentValues): Long {
        val uri = uriResolver.resolve(entity)
        val inserted = contentResolver.insert(uri, values)
        return inserted?.let(ContentUris::parseId) ?: -1
    }

    override fun deleteById(entity: EntityDescriptor<*>, id: Long): Int {
        return deleteByIds(entity, listOf(id))
    }

    override fun updateById(entity: EntityDescriptor<*>, values: ContentValues, id: Long): Long {
        val uri = uriResolver.resolve(entity)
        val rowsUpdated = contentResolver.update(
            uri, values, "id=?", arrayOf(id.toString())
        )
        // Returns the number of rows the provider changed, not a row id.
        return rowsUpdated.toLong()
    }

    override fun deleteByIds(entity: EntityDescriptor<*>, ids: List<Long>): Int {
        val uri = uriResolver.resolve(entity)
        val idsStr = ids.map { it.toString() }.toTypedArray()
        // For ids [4, 9] this gives "id=? OR id=?" with the args ["4", "9"].
        val whereClause = buildWhereClause("id", idsStr.size)
        return contentResolver.delete(uri, whereClause, idsStr)
    }

    override fun deleteWhere(entity: EntityDescriptor<*>, column: String, values: List<String>): Int {
        val uri = uriResolver.resolve(entity)
        val valuesArr = values.toTypedArray()
        val whereClause = buildWhereClause(column, valuesArr.size)
        return contentResolver.delete(uri, whereClause, valuesArr)
    }

    override fun deleteAll(entity: EntityDescriptor<*>): Int {
        val uri = uriResolver.resolve(entity)
        val rowsDeleted = contentResolver.delete(uri, null, null)
        return rowsDeleted
    }

    /**
     * Returns null when the provider gives no cursor or no row matches; otherwise it maps the
     * first row.
     */
    override fun <T> queryById(entity: EntityDescriptor<T>, id: Long): T? {
        val uri = uriResolver.resolve(entity)
        val cursor = contentResolver.query(
            uri, null, "id=?", arrayOf(id.toString()), null
        ) ?: return null

        // use closes the cursor whether or not a row is found.
        cursor.use {
            return if (it.moveToFirst()) {
                entity.fromCursor(it)
            } else null
        }
    }

    override fun <T> queryWhere(
        entity: EntityDescriptor<T>, columns: List<String>?, args: List<String>?
    ): List<T> {
        val uri = uriResolver.resolve(entity)
        val resultList = mutableListOf<T>()
        // Columns and args pair by position: columns [a, b] give "a = ? AND b = ?", and the args
        // fill those placeholders in order; results are sorted by id.
        val selection = if (columns.isNullOrEmpty() || args.isNullOrEmpty()) {
            null
        } else {
            columns.joinToString(separator = " AND ") { "$it = ?" }
        }
        contentResolver.query(
            uri,
            null,
            selection,
            args?.toTypedArray(),
            "id"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val item = entity.fromCursor(cursor)
                    resultList.add(item)
                } while (cursor.moveToNext())
            }
        }
        return resultList
    }

    /**
     * A size of one gives a single placeholder, and larger sizes repeat it joined by OR, so "c"
     * with size 3 yields "c=? OR c=? OR c=?".
     */
    fun buildWhereClause(columnName: String, size: Int): String {
        return if (size == 1) {
            "$columnName=?"
        } else {
            val clause = StringBuilder()
            for (i in 0 until size) {
                clause.append("$columnName=?")
                if (i < size - 1) clause.append(" OR ")
            }

            clause.toString()
        }
    }
}
