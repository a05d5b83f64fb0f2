/*
 * Keeps the names of routines with a set alarm in the alarms table of the routine database.
 * OneShotReceiver.setAlarm adds a name, and PeriodicReceiver.cancelAlarms removes it.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.routines.RoutineDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the routines whose alarm is set.
 */
public final class AlarmDatabase {

  public enum Field {
    NAME
  }

  private static final AlarmDatabase INSTANCE = new AlarmDatabase();

  /** The database of the alarms table, as getInstance() last opened it. */
  public static SQLiteDatabase database;

  /**
   * Each call refreshes the static handle, so add, remove and names use whatever database the
   * latest getInstance() returned.
   */
  public static AlarmDatabase getInstance() {
    database = RoutineDatabase.getInstance().getDatabase();
    return INSTANCE;
  }

  public void add(String name) {
    final ContentValues values = new ContentValues();
    values.put("NAME", name);
    // With CONFLICT_REPLACE, a row that clashes with a unique key of the table is replaced instead
    // of failing.
    database.insertWithOnConflict("alarms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void remove(String name) {
    database.delete("alarms", "NAME = ?", new String[] {name});
  }

  public List<String> names() {
    final List<String> names = new ArrayList<>();
    try (Cursor cursor = database.rawQuery("select NAME from alarms", null)) {
      while (cursor.moveToNext()) {
        names.add(cursor.getString(0));
      }
    }
    return names;
  }
}
