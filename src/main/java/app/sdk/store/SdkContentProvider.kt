/*
 * Routes each URI to the table named by its last path segment and passes queries, updates and
 * deletes straight to SQLite. Config inserts go to ConfigRowWriter.insertOrUpdate with the name
 * and value taken from the values; other tables get a plain insert. The helper is built in
 * onCreate, which must run before any other call.
 */
package app.sdk.store

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import app.monitor.sdk.domain.secret.entity.EntityDescriptor

/**
 * The SDK database, created by the app, behind a content provider whose paths are the table
 * names (content://<package>.sdk.provider/<table>), so every process of the app sees one store.
 */
class SdkContentProvider : ContentProvider() {
    private lateinit var helper: SQLiteOpenHelper

    private class Helper(context: Context) : SQLiteOpenHelper(context, "raltatia_sdk.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Runs only when the database file is first made; with version 1 and an empty
            // onUpgrade, a table added to TABLES later is created only on a fresh database.
            TABLES.forEach { db.execSQL(it.createSql) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    override fun onCreate(): Boolean {
        // The assertion relies on the framework giving the provider its context before onCreate;
        // SQLiteOpenHelper opens the file lazily, on first readable or writable access.
        helper = Helper(context!!)
        return true
    }

    private fun table(uri: Uri): String {
        val name = uri.lastPathSegment
        // Only names in TABLES are accepted, so any other last segment, or none, throws before
        // anything reaches SQL.
        return TABLES.firstOrNull { it.tableName == name }?.tableName
            ?: throw IllegalArgumentException("Unknown table: $uri")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        helper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = table(uri)
        val id = if (table == ConfigRowTable.tableName) {
            ConfigRowWriter(ConfigRowTable).insertOrUpdate(
                helper.writableDatabase, values!!.getAsString("name"), values.getAsString("value")
            )
        } else {
            helper.writableDatabase.insert(table, null, values)
        }
        // -1 is SQLiteDatabase.insert's failure value and becomes a null URI; otherwise the id is
        // appended, so a tasks URI with id 7 gains the segment 7.
        return if (id == -1L) null else Uri.withAppendedPath(uri, id.toString())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(table(uri), values, selection, selectionArgs)

    /** A null selection deletes every row; an empty one (no ids given) deletes none. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        if (selection == "") 0 else helper.writableDatabase.delete(table(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        val TABLES: List<EntityDescriptor<*>> = listOf(JobResultTable, TaskTable, ConfigRowTable, TriggerTable, ReceiverTable)

        fun authority(context: Context) = context.packageName + ".sdk.provider"
    }
}
