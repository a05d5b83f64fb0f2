/*
 * Stores speed test results in one SQLite table through the given SQLiteOpenHelper. Writes go
 * through insert and delete. Whole-row reads go through query, which maps each cursor row to a new
 * SpeedtestResult, and through first, which limits a query to one row. The aggregates run
 * single-value SQL directly. The error flag is kept as 1 or 0, and the error filters rely on that.
 */
package meteor.test.and.grade.internet.connection.speed.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.performance.ui.SpeedtestResult;

/**
 * Reads and writes the saved speed test results (table speedtest_result).
 */
public class SpeedtestDao {
    private static final String TABLE = "speedtest_result";

    private final SQLiteOpenHelper helper;

    public SpeedtestDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Saves the result and sets its id. */
    public long insert(SpeedtestResult result) {
        ContentValues values = new ContentValues();
        values.put("timestamp", result.timestamp);
        values.put("download", result.download);
        values.put("upload", result.upload);
        values.put("latency", result.latency);
        values.put("latitude", result.latitude);
        values.put("longitude", result.longitude);
        values.put("title", result.title);
        values.put("connection_type", result.connectionType);
        // Stored as 1 or 0, so error = 0 and error = 1 between them cover every row this class
        // writes.
        values.put("error", result.error ? 1 : 0);
        // insertOrThrow throws SQLException on failure instead of returning -1, so the id set here
        // is a real row id.
        result.id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        return result.id;
    }

    public void delete(SpeedtestResult result) {
        // Matches on id only; if no row has it, nothing is deleted.
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(result.id)});
    }

    public SpeedtestResult getById(long id) {
        // Null when no row has the id.
        return first("id = ?", new String[]{String.valueOf(id)}, null);
    }

    public SpeedtestResult latestResult() {
        // Newest by timestamp, including results that ended in error; null on an empty table.
        return first(null, null, "timestamp DESC");
    }

    /** The error-free result with the highest download. */
    public SpeedtestResult bestResult() {
        // When downloads are equal, the query does not fix which row comes back. The result is
        // null when every result has an error or none exist.
        return first("error = 0", null, "download DESC");
    }

    /** The error-free result with the lowest download. */
    public SpeedtestResult worstResult() {
        return first("error = 0", null, "download ASC");
    }

    /** The results from the time on, newest first. */
    public List<SpeedtestResult> resultsSince(long since) {
        // Inclusive of since. Returns an empty list, not null, when nothing matches.
        return query("timestamp >= ?", new String[]{String.valueOf(since)}, "timestamp DESC", null);
    }

    /** The average download in kbps of the error-free results, 0 with none. */
    public long value() {
        // AVG gives a real that is truncated when read as a long: downloads 1000 and 2001 average
        // 1500.5 and give 1500. IFNULL covers the no-row case, where AVG is NULL.
        return DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT IFNULL(AVG(download), 0) FROM " + TABLE + " WHERE error = 0", null);
    }

    public long getCount() {
        // Counts every row, errors included, so getCount minus errorCount is the number of
        // error-free results.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    public long errorCount() {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE, "error = 1");
    }

    /** The time of the first saved test, 0 with none. */
    public long getFirstTestTime() {
        // Includes results with errors. IFNULL turns the empty-table NULL into 0.
        return DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT IFNULL(MIN(timestamp), 0) FROM " + TABLE, null);
    }

    private SpeedtestResult first(String selection, String[] args, String orderBy) {
        List<SpeedtestResult> results = query(selection, args, orderBy, "1");
        // Null rather than an exception when nothing matches.
        return results.isEmpty() ? null : results.get(0);
    }

    private List<SpeedtestResult> query(String selection, String[] args, String orderBy, String limit) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<SpeedtestResult> results = new ArrayList<>();
        // Null columns select all of them. Try-with-resources closes the cursor even when a column
        // lookup throws.
        try (Cursor cursor = db.query(TABLE, null, selection, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                SpeedtestResult result = new SpeedtestResult();
                // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
                // column, instead of reading index -1.
                result.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                result.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                result.download = cursor.getLong(cursor.getColumnIndexOrThrow("download"));
                result.upload = cursor.getLong(cursor.getColumnIndexOrThrow("upload"));
                result.latency = cursor.getLong(cursor.getColumnIndexOrThrow("latency"));
                result.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                result.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                result.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                result.connectionType = cursor.getString(cursor.getColumnIndexOrThrow("connection_type"));
                // Any nonzero value reads as true.
                result.error = cursor.getInt(cursor.getColumnIndexOrThrow("error")) != 0;
                results.add(result);
            }
        }
        return results;
    }
}
