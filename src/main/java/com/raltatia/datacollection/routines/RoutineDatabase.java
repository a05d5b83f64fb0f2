/*
 * A singleton over one SQLite file with three tables. The routines table is flattened, so each
 * routine has several rows sharing its NAME. One row holds the measurement, others an EVENT to
 * wait for with IS_WAITING set, and a refresh row holds SCHEDULE. Queries group or filter these
 * rows by NAME to rebuild a routine's measurement, schedules and waiting state, and interruption
 * updates mark all of a routine's rows together. All access goes through getDatabase, which
 * follows the current application context.
 */
package com.raltatia.datacollection.routines;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.MeasurementTestManager;
import app.core.identity.ClientIdentity;
import app.measurements.MeasurementInstruction;
import app.measurements.continuous.ContinuousMeasurement;
import app.scheduling.Routine;
import app.schedules.EventSchedule;
import app.schedules.PeriodicEventSchedule;
import app.schedules.TimeBasedSchedule;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The current SDK's database: its routines, one row for each part of a routine (its alarm, its
 * measurement, each event it waits for, its interrupters), with the alarms and the data to send
 * beside them.
 */
public final class RoutineDatabase {

  /**
   * Column names of the routines table; LAST_RUN has no constant here.
   */
  public enum Field {
    NAME, EVENT, SCHEDULE, MEASUREMENT, SAVE, PDC_DELAY, PDC_PERIOD, INTERRUPTED, INTERRUPTER, IS_WAITING;

    public String getName() {
      return name();
    }
  }

  public enum Status {
    INTERRUPTED, NOT_INTERRUPTED
  }

  /** Whether an event interrupted routines, and whether it resumed some. */
  public static final class Interruptions {
    /**
     * Each flag is true when its update changed at least one row.
     */
    public boolean interrupted;
    public boolean resumed;
  }

  /** The measurements that run the selected test. */
  public static final Collection<MeasurementClass> TEST_MEASUREMENTS = MeasurementTestManager.measurementNames.keySet();

  private static final RoutineDatabase INSTANCE = new RoutineDatabase();

  /**
   * The context the helper was opened with, compared with ClientIdentity.appContext on every call.
   */
  private Context context;
  private SQLiteOpenHelper helper;

  public static RoutineDatabase getInstance() {
    return INSTANCE;
  }

  /** The database of the SDK's application context. */
  public synchronized SQLiteDatabase getDatabase() {
    final Context appContext = ClientIdentity.appContext;
    // A changed application context closes the old helper and opens a new one on the new context,
    // so each call works on the current context's database.
    if (helper == null || context != appContext) {
      if (helper != null) {
        helper.close();
      }
      context = appContext;
      // Version 1 with an empty onUpgrade: the tables come only from onCreate on a new file.
      helper = new SQLiteOpenHelper(appContext, "datacollection.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
          // routines has no key, so one routine name recurs across many rows.
          db.execSQL("create table routines (NAME text, EVENT text, SCHEDULE text, MEASUREMENT text, SAVE integer,"
              + " PDC_DELAY integer, PDC_PERIOD integer, INTERRUPTED integer, INTERRUPTER integer,"
              + " IS_WAITING integer, LAST_RUN integer)");
          db.execSQL("create table alarms (NAME text primary key)");
          // Rows in sending get increasing ids from autoincrement.
          db.execSQL("create table sending (ID integer primary key autoincrement, DATA text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
      };
    }
    // getWritableDatabase opens or creates the file, running onCreate the first time.
    return helper.getWritableDatabase();
  }

  /** The measurement class of that name, null when there is none. */
  public MeasurementClass measurementClass(String measurement) {
    try {
      // valueOf throws on an unknown name and on null, and both give null here; for example "CORE"
      // gives CORE and "core" gives null.
      return MeasurementClass.valueOf(measurement);
    } catch (IllegalArgumentException | NullPointerException e) {
      return null;
    }
  }

  /** The row every part of the routine starts from. */
  public ContentValues routineValues(Routine routine) {
    final ContentValues values = new ContentValues();
    // Every row written for a routine is copied from this, so all of its rows share the NAME.
    values.put("NAME", routine.name);
    return values;
  }

  /** Adds the alarms of the cursor's rows (NAME, PDC_DELAY, PDC_PERIOD). */
  public void addAlarms(List<EventSchedule> schedules, Cursor cursor) {
    while (cursor.moveToNext()) {
      // The column indexes assume the query selects NAME, PDC_DELAY and PDC_PERIOD in that order.
      schedules.add(new PeriodicEventSchedule(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
    }
  }

  /** Adds a row for each event the routine waits for, not waiting yet. */
  public void addWaits(List<Event> eventsToWaitFor, ContentValues routine) {
    for (Event event : eventsToWaitFor) {
      // Copies the routine's base values, so each event gets its own row.
      final ContentValues values = new ContentValues(routine);
      values.put("EVENT", event.name());
      // IS_WAITING is 0 rather than null, which marks the row as a wait row for setWaiting's
      // filter.
      values.put("IS_WAITING", 0);
      getDatabase().insert("routines", null, values);
    }
  }

  /**
   * Adds the routine's measurement, run by its alarm's event, and has its own event monitored from
   * each refresh.
   */
  public void addMeasurement(Routine routine, ContentValues values, String event) {
    // Two rows are written: this one carries the measurement and SAVE under the alarm's event.
    final ContentValues measurement = new ContentValues(values);
    measurement.put("EVENT", event);
    measurement.put("MEASUREMENT", routine.measurement);
    measurement.put("SAVE", routine.save);
    getDatabase().insert("routines", null, measurement);
    final ContentValues refresh = new ContentValues(values);
    refresh.put("EVENT", Event.REFRESH_BASE_ROUTINES.name());
    // The refresh row stores the name of the schedule's event in SCHEDULE for schedules() to read;
    // the routine's schedule must be a TimeBasedSchedule, or this cast throws.
    refresh.put("SCHEDULE", ((TimeBasedSchedule) routine.schedule).event.name());
    getDatabase().insert("routines", null, refresh);
  }

  /** Marks the routine as waiting for the event, or no longer. */
  public void setWaiting(String routineName, Event event, boolean waiting) {
    final ContentValues values = new ContentValues();
    // The boolean is stored as 1 or 0.
    values.put("IS_WAITING", waiting);
    // Only wait rows have a non-null IS_WAITING, so the routine's measurement and refresh rows are
    // left alone.
    getDatabase().update("routines", values, "NAME = ? and EVENT = ? and IS_WAITING is not null",
        new String[] {routineName, event.name()});
  }

  /** The continuous measurements of the routines that the having clause keeps. */
  public List<MeasurementInstruction> continuousMeasurements(String having) {
    final List<MeasurementInstruction> instructions = new ArrayList<>();
    try (Cursor cursor = getDatabase().rawQuery(
        "select NAME, max(MEASUREMENT), max(SAVE) from routines group by NAME" + having, null)) {
      while (cursor.moveToNext()) {
        final MeasurementInstruction instruction =
            new MeasurementInstruction(cursor.getString(0), measurementClass(cursor.getString(1)), cursor.getInt(2) == 1);
        // Anything that is not a ContinuousMeasurement, null included, is dropped.
        if (instruction.measurement instanceof ContinuousMeasurement) {
          instructions.add(instruction);
        }
      }
    }
    return instructions;
  }

  /** The routine's alarms and the events it has monitored. */
  public List<EventSchedule> schedules(String routineName) {
    final List<EventSchedule> schedules = new ArrayList<>();
    // Rows without SCHEDULE, such as the wait and measurement rows written here, are skipped.
    try (Cursor cursor = getDatabase().rawQuery("select SCHEDULE, PDC_DELAY, PDC_PERIOD from routines"
        + " where NAME = ? and SCHEDULE is not null", new String[] {routineName})) {
      while (cursor.moveToNext()) {
        final String schedule = cursor.getString(0);
        // PERIODIC and ONE_SHOT become alarms timed by PDC_DELAY and PDC_PERIOD, read as 0 when
        // null; any other name becomes a plain event schedule.
        schedules.add(Event.PERIODIC.name().equals(schedule) || Event.ONE_SHOT.name().equals(schedule)
            ? new PeriodicEventSchedule(routineName, cursor.getLong(1), cursor.getLong(2))
            : new EventSchedule(schedule));
      }
    }
    return schedules;
  }

  /** The event happened: the routines it interrupts are interrupted, the ones it resumes resumed. */
  public Interruptions applyInterrupters(String event) {
    final Interruptions changes = new Interruptions();
    // Interrupting runs before resuming, and each update picks its routines by the INTERRUPTER
    // value of their rows, so one event can interrupt some routines and resume others.
    changes.interrupted = setInterrupted(event, true);
    changes.resumed = setInterrupted(event, false);
    return changes;
  }

  private boolean setInterrupted(String event, boolean interrupted) {
    final ContentValues values = new ContentValues();
    values.put("INTERRUPTED", interrupted);
    // A routine is picked when any of its rows names this event with INTERRUPTER 1 to interrupt or
    // 0 to resume, and then every row of that name is set; for example a row (a, X, INTERRUPTER 1)
    // sets INTERRUPTED 1 on all of a's rows when X happens.
    return getDatabase().update("routines", values,
        "NAME in (select NAME from routines where EVENT = ? and INTERRUPTER = ?)",
        new String[] {event, interrupted ? "1" : "0"}) > 0;
  }

  /** The names of the stored routines. */
  public List<String> names() {
    final List<String> names = new ArrayList<>();
    // Distinct, so a routine with several rows appears once.
    try (Cursor cursor = getDatabase().rawQuery("select distinct NAME from routines", null)) {
      while (cursor.moveToNext()) {
        names.add(cursor.getString(0));
      }
    }
    return names;
  }
}
