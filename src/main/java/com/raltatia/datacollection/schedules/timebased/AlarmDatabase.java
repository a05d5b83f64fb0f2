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

  /** The database of the alarms table, as b() last opened it. */
  public static SQLiteDatabase c;

  public static AlarmDatabase b() {
    c = RoutineDatabase.b().a();
    return INSTANCE;
  }

  public void add(String name) {
    final ContentValues values = new ContentValues();
    values.put("NAME", name);
    c.insertWithOnConflict("alarms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void remove(String name) {
    c.delete("alarms", "NAME = ?", new String[] {name});
  }

  public List<String> names() {
    final List<String> names = new ArrayList<>();
    try (Cursor cursor = c.rawQuery("select NAME from alarms", null)) {
      while (cursor.moveToNext()) {
        names.add(cursor.getString(0));
      }
    }
    return names;
  }
}
