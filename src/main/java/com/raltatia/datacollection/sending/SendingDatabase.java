/*
 * Queues results for sending in the sending table. add stores one JSON text per row, and read
 * collects the rows in ID order into a JSONArray. removeUpTo then deletes what was read and leaves
 * rows with larger IDs.
 */
package com.raltatia.datacollection.sending;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.routines.RoutineDatabase;
import com.raltatia.datacollection.sending.SendSingleDatabase.SendSchedule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved data waiting to be sent, one JSON result a row.
 */
public final class SendingDatabase {

  /** What a send covers: the data of its schedule. */
  public static final class SendRequest {
    public SendSchedule sendSchedule;
  }

  private static final SendingDatabase INSTANCE = new SendingDatabase();

  public static SendingDatabase getInstance() {
    return INSTANCE;
  }

  private static SQLiteDatabase database() {
    return RoutineDatabase.getInstance().getDatabase();
  }

  public void add(String result) {
    final ContentValues values = new ContentValues();
    values.put("DATA", result);
    database().insert("sending", null, values);
  }

  public long count() {
    return database().compileStatement("select count(*) from sending").simpleQueryForLong();
  }

  /** Adds every row's result to data; the last row's id, 0 when none. */
  public long read(JSONArray data) {
    long lastId = 0L;
    try (Cursor cursor = database().rawQuery("select ID, DATA from sending order by ID", null)) {
      while (cursor.moveToNext()) {
        lastId = cursor.getLong(0);
        // A row whose text fails to parse ends the read. lastId already holds that row's ID, so
        // removeUpTo(lastId) drops it along with the earlier rows, while the rows after it stay
        // unread.
        data.put(new JSONObject(cursor.getString(1)));
      }
    } catch (JSONException ignored) {
    }
    return lastId;
  }

  public void removeUpTo(long lastId) {
    // For example, after read returned 7, rows with an ID up to 7 are deleted, and a row with ID 8
    // added meanwhile stays.
    database().delete("sending", "ID <= ?", new String[] {String.valueOf(lastId)});
  }
}
