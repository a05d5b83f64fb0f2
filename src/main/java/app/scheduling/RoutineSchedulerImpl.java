/*
 * Runs data-collection routines whose schedules, waits, interrupters and measurements are stored
 * as several rows per routine name in the SQLite routines table, with alarm rows kept in a
 * separate alarms table. registerOrUpdateRoutine writes those rows, and performTasksForEvent
 * handles each fired event. It first starts stored-data saving and sending when due, then runs the
 * named routine for time-based events, handles REFRESH_BASE_ROUTINES maintenance and interrupters,
 * runs measurements tied to other events, and ends with runSchedulesForEvent. Query results are
 * memoized in per-event and per-routine maps, which clearCaches empties after registration and
 * reset. Repeat runs are held back by one of two configured checks: method 1 compares against the
 * in-memory lastRunTimes map, and method 2 compares against the LAST_RUN column that
 * runInstruction writes for routines with an alarm row.
 */
package app.scheduling;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.text.TextUtils;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.routines.RoutineDatabase;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.timebased.AlarmDatabase;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.datacollection.sending.SendingDatabase;

import app.api.ApiClients;
import app.config.MeasurementTestManager;
import app.config.RemoteConfig;
import app.interrupters.Interrupter;
import app.measurements.ConfiguredInstruction;
import app.measurements.MeasurementInstruction;
import app.measurements.continuous.ContinuousMeasurement;
import telephony.monitor.Monitor;
import app.schedules.EventSchedule;
import app.schedules.OneShotSchedule;
import app.schedules.PeriodicEventSchedule;
import app.schedules.PeriodicSchedule;
import app.schedules.RoutineSchedule;
import app.schedules.TickerSchedule;
import app.schedules.TimeBasedSchedule;
import app.sending.SendCondition;
import app.sending.SendDataRunnable;
import app.sending.SendDataTask;
import app.sending.StoredSaveCondition;
import app.sending.StoredSaveRunner;
import app.storage.Preferences;
import app.tasks.InstructionTask;
import app.core.identity.ClientIdentity;
import client.jobs.JobSchedulers;
import sdk.core.CoreSdk;
import app.tests.TestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A shared instance is held by SingletonHolder.INSTANCE. Of the caches below, only lastRunTimes is
 * a ConcurrentHashMap; the others are plain HashMaps that are filled lazily the first time a key
 * is looked up.
 */
public class RoutineSchedulerImpl implements RoutineScheduler {

    /**
     * Non-time-based schedules started for each event, filled on a cache miss in
     * runSchedulesForEvent and emptied by clearCaches and removeRoutine.
     */
    public final Map<ScheduleManager.Event, List<EventSchedule>> schedulesByEvent = new HashMap<>();
    /**
     * Routine name to the events found on its rows with IS_WAITING >= 0; runTimeBasedRoutine
     * checks these before running the routine.
     */
    public final Map<String, List<ScheduleManager.Event>> eventsToWaitFor = new HashMap<>();
    /**
     * Per event, whether any row for it has INTERRUPTER 0 or 1. An event with no such rows caches
     * false and skips applyInterrupters entirely.
     */
    public final Map<ScheduleManager.Event, Boolean> interrupterByEvent = new HashMap<>();
    /**
     * Measurement instructions that a non-time-based event triggers directly, built in
     * performTasksForEvent from rows with that EVENT and a MEASUREMENT.
     */
    public final Map<ScheduleManager.Event, List<MeasurementInstruction>> measurementsByEvent = new HashMap<>();
    /**
     * Instructions of each time-based routine. The list is rebuilt whenever it is empty or the
     * routine is named "video" or "video_wifi", so those two are never served from this cache.
     */
    public final Map<String, List<MeasurementInstruction>> measurementsByRoutine = new HashMap<>();
    /**
     * Per event, whether any of its rows has a non-null, non-empty IS_WAITING; it decides whether
     * the waiting-routine query runs.
     */
    public final Map<ScheduleManager.Event, Boolean> waitingByEvent = new HashMap<>();
    /**
     * Whether the alarms table has a row with the routine's name. clearCaches does not touch this
     * map, and no method here removes its entries.
     */
    public final Map<String, Boolean> alarmSetByRoutine = new HashMap<>();
    /**
     * Time in milliseconds at which each routine was last let through by duplicate-check method 1;
     * it lives only in memory.
     */
    public final Map<String, Long> lastRunTimes = new ConcurrentHashMap<>();
    public RoutineDatabase routineDatabase = RoutineDatabase.getInstance();
    public AlarmDatabase alarmDatabase = AlarmDatabase.getInstance();
    /**
     * Starts and stops EventSchedules and answers isMet for events given as enum values or as
     * names.
     */
    public ScheduleManager scheduleManager = new ScheduleManager();
    /**
     * Its config.backgroundConfig.json supplies duplicate_check_method and duplicate_threshold_ms.
     */
    public final MeasurementTestManager settings = MeasurementTestManager.getInstance();

    public RoutineSchedulerImpl(final DelayedWaitRunner delayedWaitRunner) {
    }

    /**
     * Records the run time when the routine has an alarm row, then executes the instruction by
     * calling InstructionTask.run directly, so the work happens inside this call on the caller's
     * thread.
     */
    public void runInstruction(final MeasurementInstruction instruction) {
        final String routineName = instruction.routineName;
        boolean isAlarmSet;

        // fetch from existing map
        if (alarmSetByRoutine != null && alarmSetByRoutine.containsKey(routineName)) {
            // Cached answer, so only the first call per routine name queries the alarms table.
            isAlarmSet = alarmSetByRoutine.get(routineName).booleanValue();
        } else {
            final SQLiteDatabase alarmDb = AlarmDatabase.database;
            // The count is compiled against the static AlarmDatabase.database handle; any count
            // above zero means an alarm exists for the name.
            final SQLiteStatement statement = alarmDb.compileStatement("select count(*) from alarms where NAME = ?");
            statement.bindString(1, String.valueOf(routineName));
            isAlarmSet = statement.simpleQueryForLong() > 0L;
            // A false answer is cached as well, so an alarm row added later for this name is not
            // picked up through this map.
            alarmSetByRoutine.put(routineName, isAlarmSet);
        }

        // only routines with an alarm record their last run time
        if (isAlarmSet) {
            final long currentTimeMillis = System.currentTimeMillis();
            final ContentValues cv = new ContentValues();
            cv.put("LAST_RUN", Long.valueOf(currentTimeMillis));
            // The update hits every row with this NAME. A routine is spread over several rows (one
            // per event), so each of them gets the same LAST_RUN, which runTimeBasedRoutine and
            // the boot overdue check read.
            routineDatabase.getDatabase().update("routines", cv, RoutineDatabase.Field.NAME + " = ?",
                    new String[]{String.valueOf(routineName)});
        }

        // LAST_RUN is written before the task runs, so a task that throws still counts as a run
        // for duplicate-check method 2.
        new InstructionTask(instruction).run();
    }

    /**
     * Keeps only alarms whose NAME belongs to a routine row with EVENT equal to saveEventName and
     * deletes all others. With routines "a" and "b" the placeholders become "?,?" and the
     * statement reads "delete from alarms where NAME not in (?,?)".
     */
    public final void removeStaleAlarms(final String saveEventName) {
        final RoutineDatabase routineDatabase = this.routineDatabase;

        final List<String> distinctNames = new ArrayList<>();
        // "group by 1" makes the names distinct, so each routine name is bound only once.
        final String query = "select " + RoutineDatabase.Field.NAME
                + " from routines where " + RoutineDatabase.Field.EVENT + " is not null  AND "
                + RoutineDatabase.Field.EVENT + "=? group by 1;";
        final SQLiteDatabase db = routineDatabase.getDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(saveEventName)});
        if (cursor.moveToFirst()) {
            do {
                distinctNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // delete every alarm whose routine no longer exists
        final String placeholders = TextUtils.join(",", Collections.nCopies(distinctNames.size(), "?"));
        final String sql = "delete from alarms where " + AlarmDatabase.Field.NAME
                + " not in (" + placeholders + ")";
        final SQLiteDatabase db2 = AlarmDatabase.database;
        try {
            // Any exception from the delete is swallowed, and the alarms table is then left as it
            // was.
            db2.execSQL(sql, distinctNames.toArray());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Cancels in three steps: the pending one-shot alarm through OneShotReceiver, the periodic
     * alarms named in the alarms table through PeriodicReceiver.cancelAlarms, and then every
     * in-process Timer held in PeriodicReceiver.timers.
     */
    @Override
    public void cancelAllAlarms() {
        // Cancel the pending one-shot alarm
        final OneShotReceiver oneShotReceiver = OneShotReceiver.getInstance();
        oneShotReceiver.cancelAll(new Intent(ClientIdentity.appContext, OneShotReceiver.class));

        // Stop all the periodic alarms
        final PeriodicReceiver periodicReceiver = PeriodicReceiver.getInstance();
        final AlarmDatabase database = AlarmDatabase.getInstance();
        final SQLiteDatabase alarmDb = AlarmDatabase.database;
        // Every alarm name is read and the cursor is closed before the list is handed to
        // cancelAlarms.
        Cursor cursor = alarmDb.rawQuery("select NAME from alarms", null);
        final ArrayList<String> allAlarm = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                allAlarm.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        periodicReceiver.cancelAlarms(database, allAlarm);

        // Cancel the periodic timers
        for (Timer timer : PeriodicReceiver.timers.values()) {
            timer.cancel();
        }

        // A cancelled java.util.Timer cannot schedule new tasks, so the cancelled timers are
        // removed from the shared map rather than left for reuse.
        PeriodicReceiver.timers.clear();
    }

    /**
     * Empties every lazily filled cache except alarmSetByRoutine, so the next event handled
     * re-reads its rows from the routines table.
     */
    public void clearCaches() {
        measurementsByRoutine.clear();
        waitingByEvent.clear();
        measurementsByEvent.clear();
        schedulesByEvent.clear();
        interrupterByEvent.clear();
        eventsToWaitFor.clear();
        lastRunTimes.clear();
    }

    /**
     * Starts every schedule tied to the event. On a cache miss it loads the distinct SCHEDULE
     * values of non-interrupted rows for the event, lets routineDatabase.addAlarms process the
     * time-based rows, and caches the resulting list.
     */
    public void runSchedulesForEvent(final ScheduleManager.Event event) {
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            // On refresh, the monitors of continuous measurements without interruption are started
            // before any schedule runs.
            startStopContinuousMonitors(this.routineDatabase, RoutineDatabase.Status.NOT_INTERRUPTED);
        }
        // On a cache hit both queries and the addAlarms call are skipped; only the start loop at
        // the end runs again.
        List<EventSchedule> schedules = schedulesByEvent.get(event);
        if (schedules == null) {
            final RoutineDatabase routineDatabase = this.routineDatabase;
            final SQLiteDatabase db = routineDatabase.getDatabase();
            final ArrayList<EventSchedule> fetchedSchedules = new ArrayList<>();
            // Example: an interrupter on event A is stored with a row EVENT=REFRESH_BASE_ROUTINES
            // and SCHEDULE=A, so a refresh reaches this query and starts schedule A. PERIODIC and
            // ONE_SHOT values are excluded here because the second query handles them. The event
            // is inserted through its string form.
            Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.SCHEDULE + " from routines where "
                    + RoutineDatabase.Field.EVENT + " = '" + event + "' and "
                    + RoutineDatabase.Field.SCHEDULE + " is not null  and ("
                    + RoutineDatabase.Field.INTERRUPTED + " <> 1 or "
                    + RoutineDatabase.Field.INTERRUPTED + " is null ) and "
                    + RoutineDatabase.Field.SCHEDULE + " <> '" + ScheduleManager.Event.PERIODIC + "' and "
                    + RoutineDatabase.Field.SCHEDULE + " <> '" + ScheduleManager.Event.ONE_SHOT
                    + "' group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    // Each distinct SCHEDULE value becomes one EventSchedule.
                    fetchedSchedules.add(new EventSchedule(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // time-based schedules of this event
            Cursor timeBasedCursor = db.rawQuery("select " + RoutineDatabase.Field.NAME + ", "
                    + RoutineDatabase.Field.PDC_DELAY + ", " + RoutineDatabase.Field.PDC_PERIOD
                    + "  from routines where " + RoutineDatabase.Field.EVENT + " = '" + event + "' and ("
                    + RoutineDatabase.Field.SCHEDULE + " = '" + ScheduleManager.Event.PERIODIC + "' OR "
                    + RoutineDatabase.Field.SCHEDULE + " = '" + ScheduleManager.Event.ONE_SHOT + "' )  and ("
                    + RoutineDatabase.Field.INTERRUPTED + " <> 1 or "
                    + RoutineDatabase.Field.INTERRUPTED + " is null );", null);
            // The cursor stays open until routineDatabase.addAlarms has read it, and is closed afterwards.
            routineDatabase.addAlarms(fetchedSchedules, timeBasedCursor);
            timeBasedCursor.close();
            // The list is cached as it stands after addAlarms has received it.
            schedulesByEvent.put(event, fetchedSchedules);
            schedules = fetchedSchedules;
        }

        for (EventSchedule schedule : schedules) {
            // start is called for every cached schedule each time the event fires, not only the
            // first time.
            scheduleManager.start(schedule);
        }
    }

    /**
     * On API 26 and above, cancels by id every job that JobSchedulers.getPendingJobs returns; on
     * older releases the method does nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public void cancelAllJobs() {
        CoreSdk.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final JobScheduler jobScheduler = ClientIdentity.appContext.getSystemService(JobScheduler.class);
            for (JobInfo info : JobSchedulers.getPendingJobs(jobScheduler)) {
                jobScheduler.cancel(info.getId());
            }
        }
    }

    /**
     * Runs the time-based routine named by extra in this order: the optional method-2 duplicate
     * check, the wait check, loading its instructions, and then runIfThresholdReached for each
     * instruction with the same method and threshold.
     */
    public void runTimeBasedRoutine(final ScheduleManager.Event event, final String extra) {
        final JSONObject methodConfig = this.settings.config.backgroundConfig.json;
        // The value stays 0 when the key is missing or not numeric, since JSONObject.getInt throws
        // in both cases. Method 0 means no duplicate check.
        int duplicateCheckMethod = 0;
        try {
            duplicateCheckMethod = methodConfig.getInt("duplicate_check_method");
        } catch (Exception e) {
            // keep the default
        }
        final JSONObject thresholdConfig = this.settings.config.backgroundConfig.json;
        // The default threshold is 600000 ms, which is 10 minutes.
        long threshold = 600000L;
        try {
            threshold = thresholdConfig.getLong("duplicate_threshold_ms");
        } catch (Exception e) {
            // keep the default
        }

        // Method 2 relies on the persisted LAST_RUN column, so it still holds after the process
        // restarts.
        if (duplicateCheckMethod == 2) {
            final long currentTimeMillis = System.currentTimeMillis();
            final RoutineDatabase routineDatabase = this.routineDatabase;
            final String[] nameArgs = new String[]{String.valueOf(extra)};

            Cursor periodCursor = routineDatabase.getDatabase().rawQuery(
                    "select PDC_PERIOD FROM routines WHERE NAME = ? AND PDC_PERIOD IS NOT NULL LIMIT 1", nameArgs);
            // The period comes from the first row of the routine with a PDC_PERIOD, or -1 when
            // there is none.
            final long period = periodCursor.moveToFirst() ? periodCursor.getLong(0) : -1L;
            periodCursor.close();

            Cursor lastRunCursor = routineDatabase.getDatabase().rawQuery(
                    "select LAST_RUN FROM routines WHERE NAME = ? AND LAST_RUN IS NOT NULL", nameArgs);
            // With no recorded run, lastRunTime is -1, so currentTimeMillis - lastRunTime is
            // larger than any threshold and the routine is never skipped.
            final long lastRunTime = lastRunCursor.moveToFirst() ? lastRunCursor.getLong(0) : -1L;
            lastRunCursor.close();

            // skip if the routine ran within the threshold
            final long scheduleTaskTimeMs = period > 60000L ? threshold : 0L;
            if (currentTimeMillis - lastRunTime < scheduleTaskTimeMs) {
                // Returning here comes before the wait check, so a skipped routine is not marked
                // as waiting.
                return;
            }
        }

        List<ScheduleManager.Event> events = eventsToWaitFor.get(extra);
        if (events == null) {
            final ArrayList<ScheduleManager.Event> fetchedEvents = new ArrayList<>();
            final SQLiteDatabase db = this.routineDatabase.getDatabase();
            // Rows with IS_WAITING NULL fail the ">=0" comparison in SQL and are not listed.
            Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.EVENT + " from routines where "
                    + RoutineDatabase.Field.NAME + "=? and " + RoutineDatabase.Field.IS_WAITING + ">=0",
                    new String[]{String.valueOf(extra)});
            if (cursor.moveToFirst()) {
                do {
                    // Enum valueOf throws IllegalArgumentException if the stored EVENT is not an
                    // Event constant name.
                    fetchedEvents.add(ScheduleManager.Event.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            eventsToWaitFor.put(extra, fetchedEvents);
            events = fetchedEvents;
        }

        // start waiting for an event the routine still depends on
        for (final ScheduleManager.Event eventToWaitFor : events) {
            // The first event for which scheduleManager.isMet returns false is recorded with
            // routineDatabase.setWaiting(extra, event, true) and monitored. The routine does not run now,
            // and later events in the list are not looked at.
            if (!scheduleManager.isMet(eventToWaitFor)) {
                this.routineDatabase.setWaiting(extra, eventToWaitFor, true);
                eventToWaitFor.startMonitoring();
                return;
            }
        }

        List<MeasurementInstruction> instructions = measurementsByRoutine.get(extra);
        // fetch if it is not in the cache or if it is empty (or video routine)
        if (instructions == null || instructions.isEmpty() || extra.equals("video") || extra.equals("video_wifi")) {
            final RoutineDatabase routineDatabase = this.routineDatabase;
            final ArrayList<MeasurementInstruction> fetchedInstructions = new ArrayList<>();
            final SQLiteDatabase db = routineDatabase.getDatabase();
            // Only rows whose EVENT is PERIODIC or ONE_SHOT, that name a measurement and that are
            // not interrupted become instructions.
            Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.NAME + ", "
                    + RoutineDatabase.Field.MEASUREMENT + ", " + RoutineDatabase.Field.SAVE
                    + " from routines where (" + RoutineDatabase.Field.EVENT + " = '" + ScheduleManager.Event.PERIODIC
                    + "' or " + RoutineDatabase.Field.EVENT + " = '" + ScheduleManager.Event.ONE_SHOT + "') and "
                    + RoutineDatabase.Field.NAME + " = ?  and " + RoutineDatabase.Field.MEASUREMENT
                    + " is not null  and (" + RoutineDatabase.Field.INTERRUPTED + " <> 1 or "
                    + RoutineDatabase.Field.INTERRUPTED + " is null );", new String[]{String.valueOf(extra)});
            if (cursor.moveToFirst()) {
                do {
                    final MeasurementClass measurementClass = routineDatabase.measurementClass(cursor.getString(1));
                    final boolean shouldSave = cursor.getInt(2) == 1;
                    // Test measurements take their class from the selected test: its config type
                    // is matched against the values of MeasurementTestManager.measurementNames.
                    // The first match in iteration order gives the class through getType, and
                    // testClass stays null when nothing matches.
                    if (RoutineDatabase.TEST_MEASUREMENTS.contains(measurementClass)) {
                        // instruction configured from the selected test
                        final MeasurementTestManager manager = MeasurementTestManager.getInstance();
                        final TestConfig testConfig = manager.getTestConfig(manager.getSelectedTest());
                        final String testType = testConfig.type;
                        final Iterator<Map.Entry<MeasurementClass, String>> iterator =
                                MeasurementTestManager.measurementNames.entrySet().iterator();
                        MeasurementClass testClass;
                        while (true) {
                            if (!iterator.hasNext()) {
                                testClass = null;
                                break;
                            }
                            final Map.Entry<MeasurementClass, String> entry = iterator.next();
                            if (entry.getValue().equals(testType)) {
                                testClass = entry.getKey().getType();
                                break;
                            }
                        }
                        final MeasurementInstruction instruction = new ConfiguredInstruction(testClass, shouldSave, testConfig);
                        instruction.routineName = extra;
                        fetchedInstructions.add(instruction);
                    } else if (measurementClass != null) {
                        // Other rows use the NAME column as routine name. A row whose measurement
                        // string maps to no class is dropped.
                        fetchedInstructions.add(new MeasurementInstruction(cursor.getString(0), measurementClass, shouldSave));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // An empty result is cached as well, but the isEmpty check makes the next call query
            // again.
            measurementsByRoutine.put(extra, fetchedInstructions);
            instructions = fetchedInstructions;
        }

        for (final MeasurementInstruction instruction : instructions) {
            // runIfThresholdReached only checks method 1. Under method 2 the check above has
            // already passed, so every instruction runs.
            runIfThresholdReached(instruction, duplicateCheckMethod, threshold);
        }
    }

    /**
     * Starts or stops the listeners of continuous measurements chosen by a HAVING clause over
     * INTERRUPTED. INTERRUPTED picks groups whose smallest non-null value is 1; NOT_INTERRUPTED
     * picks groups whose largest value is 0, or where every value is null.
     */
    public void startStopContinuousMonitors(final RoutineDatabase routineDatabase,
                                            final RoutineDatabase.Status status) {
        final String having;
        if (status == RoutineDatabase.Status.INTERRUPTED) {
            having = " having (min(" + RoutineDatabase.Field.INTERRUPTED + ")=1 and min("
                    + RoutineDatabase.Field.INTERRUPTED + ") is not null) ";
        } else {
            having = " having (max(" + RoutineDatabase.Field.INTERRUPTED + ")=0 or max("
                    + RoutineDatabase.Field.INTERRUPTED + ") is  null) ";
        }
        final List<MeasurementInstruction> periodics = routineDatabase.continuousMeasurements(having);
        for (final MeasurementInstruction periodic : periodics) {
            // The cast assumes each instruction continuousMeasurements returns holds a
            // ContinuousMeasurement; any other type throws ClassCastException.
            final ContinuousMeasurement measurement = (ContinuousMeasurement) periodic.measurement;

            for (final Monitor monitor : measurement.getRequiredListeners()) {
                if (status == RoutineDatabase.Status.NOT_INTERRUPTED) {
                    monitor.start();
                } else if (status == RoutineDatabase.Status.INTERRUPTED) {
                    monitor.stop();
                } else {
                    // This throw is reached only when a selected measurement has at least one
                    // listener. Any other status with no listeners returns quietly.
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or INTERRUPTED" +
                            " for starting/stopping ContinuousMonitors");
                }
            }
        }
    }

    /**
     * Handles one fired event. Saving and sending are checked for every event, EMPTY stops right
     * after them, and every other event ends with runSchedulesForEvent.
     */
    @Override
    public void performTasksForEvent(final ScheduleManager.Event event, final String extra) {
        final RemoteConfig remoteConfig = MeasurementTestManager.getInstance().config;

        // save stored data if due
        final StoredSaveCondition saveCondition = StoredSaveCondition.SingletonHolder.INSTANCE;
        // The condition is a shared singleton, so its config is replaced with the current remote
        // config before isMet is evaluated.
        saveCondition.config = remoteConfig;
        // A save is not started while StoredSaveRunner reports one already running.
        if (saveCondition.isMet() && !StoredSaveRunner.State.running) {
            StoredSaveRunner.start();
        }

        // send stored data if due
        if (SendCondition.shouldSend(remoteConfig, SendingDatabase.getInstance())) {
            // Each due send gets a new thread running a DAILY send request. The thread is not
            // joined, so this method continues at once.
            final SendDataTask sendDataTask =
                    new SendDataTask(ApiClients.create(Preferences.SingletonHolder.INSTANCE), remoteConfig);
            final SendingDatabase.SendRequest schedule = new SendingDatabase.SendRequest();
            schedule.sendSchedule = SendSingleDatabase.SendSchedule.DAILY;
            final Thread sendDataThread = new Thread(new SendDataRunnable(sendDataTask, schedule));
            sendDataThread.start();
        }

        if (event == ScheduleManager.Event.EMPTY) return;

        // A time-based event runs the routine named by extra and then still goes through the
        // interrupter checks and runSchedulesForEvent below.
        if (event.isTimeBased()) {
            runTimeBasedRoutine(event, extra);
        }

        // First refresh step: re-applies the interrupters whose events hold right now, resets
        // monitoring, and then re-monitors only the events that routines still wait for.
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            final ArrayList<String> interrupterEvents = new ArrayList<>();
            final SQLiteDatabase db = this.routineDatabase.getDatabase();
            Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.EVENT + " from routines where "
                    + RoutineDatabase.Field.INTERRUPTER + " is not null  and "
                    + RoutineDatabase.Field.INTERRUPTER + " = 1  group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    interrupterEvents.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String eventName : interrupterEvents) {
                // isMet is given the event name; applyInterrupters runs only for events that
                // currently hold.
                if (scheduleManager.isMet(eventName)) {
                    this.routineDatabase.applyInterrupters(eventName);
                }
            }
            // Every manifest-receiver event is stopped first, so only the waited-for events
            // restarted below stay monitored.
            for (ScheduleManager.Event rawEvent : ScheduleManager.Event.getEventsWithManifestReceivers()) {
                rawEvent.stopMonitoring();
            }

            // resume monitoring of the events routines are waiting for
            final ArrayList<ScheduleManager.Event> waitingEvents = new ArrayList<>();
            final SQLiteDatabase waitingDb = this.routineDatabase.getDatabase();
            Cursor waitingCursor = waitingDb.rawQuery("select " + RoutineDatabase.Field.EVENT
                    + " from routines where " + RoutineDatabase.Field.IS_WAITING + "=1", null);
            if (waitingCursor.moveToFirst()) {
                do {
                    // Enum valueOf throws IllegalArgumentException if a stored EVENT is not an
                    // Event constant name.
                    waitingEvents.add(ScheduleManager.Event.valueOf(waitingCursor.getString(0)));
                } while (waitingCursor.moveToNext());
            }
            waitingCursor.close();
            for (ScheduleManager.Event restoredEvent : waitingEvents) {
                restoredEvent.startMonitoring();
            }
        }

        // max(interrupter) is "1" or "0" when at least one row for the event is an interrupter or
        // resume row. SQLite max skips nulls, so rows with only nulls give null, which maps to
        // false.
        Boolean hasInterrupters = interrupterByEvent.get(event);
        if (hasInterrupters == null) {
            final String maxInterrupter = this.routineDatabase.getDatabase()
                    .compileStatement("select max(interrupter) from routines where event ='" + event + "'")
                    .simpleQueryForString();
            hasInterrupters = maxInterrupter != null && (maxInterrupter.equals("1") || maxInterrupter.equals("0"));
            interrupterByEvent.put(event, hasInterrupters);
        }

        if (hasInterrupters) {
            // applyInterrupters reports whether this event interrupted routines, resumed them, or
            // both.
            final RoutineDatabase.Interruptions waits = this.routineDatabase.applyInterrupters(event.name());
            final boolean interrupt = waits.interrupted;
            final boolean resume = waits.resumed;
            if (interrupt) {
                // Interrupt handling: monitors of interrupted continuous measurements are stopped,
                // then the interrupted schedules are stopped, then the resume events' schedules
                // are started.
                startStopContinuousMonitors(this.routineDatabase, RoutineDatabase.Status.INTERRUPTED);

                final SQLiteDatabase db = this.routineDatabase.getDatabase();
                final ArrayList<EventSchedule> interruptedRunners = new ArrayList<>();
                // A non-periodic schedule is stopped only when its smallest INTERRUPTED is 1.
                // Example: schedule S with rows valued 1 and 0 has min 0 and keeps running.
                Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.SCHEDULE + " from routines where "
                        + RoutineDatabase.Field.SCHEDULE + " is not null  and "
                        + RoutineDatabase.Field.SCHEDULE + " <>'" + ScheduleManager.Event.PERIODIC.name()
                        + "' group by " + RoutineDatabase.Field.SCHEDULE + " having min("
                        + RoutineDatabase.Field.INTERRUPTED + ") = 1 ;", null);
                if (cursor.moveToFirst()) {
                    do {
                        interruptedRunners.add(new EventSchedule(cursor.getString(0)));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Periodic rows marked interrupted are rebuilt as PeriodicEventSchedule from NAME,
                // PDC_DELAY and PDC_PERIOD, in that column order.
                Cursor periodicCursor = db.rawQuery("select " + RoutineDatabase.Field.NAME + ", "
                        + RoutineDatabase.Field.PDC_DELAY + ", " + RoutineDatabase.Field.PDC_PERIOD
                        + "  from routines where " + RoutineDatabase.Field.SCHEDULE + " is not null  and "
                        + RoutineDatabase.Field.SCHEDULE + " ='" + ScheduleManager.Event.PERIODIC.name() + "' and "
                        + RoutineDatabase.Field.INTERRUPTED + " = 1 ;", null);
                if (periodicCursor.moveToFirst()) {
                    do {
                        interruptedRunners.add(new PeriodicEventSchedule(periodicCursor.getString(0),
                                periodicCursor.getLong(1), periodicCursor.getLong(2)));
                    } while (periodicCursor.moveToNext());
                }
                periodicCursor.close();

                for (final EventSchedule interruptedRunner : interruptedRunners) {
                    scheduleManager.stop(interruptedRunner);
                }

                final ArrayList<EventSchedule> uninterruptedRunners = new ArrayList<>();
                final SQLiteDatabase uninterruptedDb = this.routineDatabase.getDatabase();
                // Events of rows stored with INTERRUPTER 0, which are the resume events of
                // interrupters, are handed to scheduleManager.start.
                Cursor uninterruptedCursor = uninterruptedDb.rawQuery("select " + RoutineDatabase.Field.EVENT
                        + " from routines where " + RoutineDatabase.Field.INTERRUPTER + " = 0  group by 1 ;", null);
                if (uninterruptedCursor.moveToFirst()) {
                    do {
                        uninterruptedRunners.add(new EventSchedule(uninterruptedCursor.getString(0)));
                    } while (uninterruptedCursor.moveToNext());
                }
                uninterruptedCursor.close();
                for (final EventSchedule uninterruptedRunner : uninterruptedRunners) {
                    scheduleManager.start(uninterruptedRunner);
                }
            }

            // When both flags are set, the interrupt handling above runs first, and then the
            // monitors of routines no longer interrupted are started.
            if (resume) {
                startStopContinuousMonitors(this.routineDatabase, RoutineDatabase.Status.NOT_INTERRUPTED);
            }
        }

        // Second refresh step, after interrupter handling, so the schedules restarted here see the
        // updated INTERRUPTED values.
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            // reschedule the events of routines with a delay
            final ArrayList<String> eventsToReset = new ArrayList<>();
            final SQLiteDatabase db = this.routineDatabase.getDatabase();
            // Lists the distinct events of rows with a PDC_DELAY; registerOrUpdateRoutine sets one
            // on each time-based routine row.
            Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.EVENT + " from routines where "
                    + RoutineDatabase.Field.PDC_DELAY + " is not null  group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    eventsToReset.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Only events for which scheduleManager.isMet returns true are passed to applyInterrupters
            // and get a fresh run of their schedules.
            for (String eventToReset : eventsToReset) {
                if (scheduleManager.isMet(eventToReset)) {
                    this.routineDatabase.applyInterrupters(eventToReset);
                    // Enum valueOf needs the stored name to be an Event constant.
                    // runSchedulesForEvent may serve the schedules from its cache.
                    runSchedulesForEvent(ScheduleManager.Event.valueOf(eventToReset));
                }
            }

            // run the overdue periodic measurements
            final RoutineDatabase bootDatabase = RoutineDatabase.getInstance();
            final ArrayList<MeasurementInstruction> overduePeriodicInstructions = new ArrayList<>();
            final SQLiteDatabase bootDb = bootDatabase.getDatabase();
            // Picks routines started on DEVICE_BOOT with a period of at least 60000 ms. The join
            // takes the measurement, save flag and waiting state as maxima over all rows of the
            // routine. Because "waiting != 1" is null when every IS_WAITING is null, such routines
            // are filtered out as well.
            Cursor overdueCursor = bootDb.rawQuery("select aaa.NAME, PDC_DELAY, PDC_PERIOD, LAST_RUN, "
                    + "periodic_measurement, should_save from routines aaa  inner join    (select NAME"
                    + "    , max(IS_WAITING) as waiting    , max(MEASUREMENT) as periodic_measurement"
                    + "    , max(SAVE) as should_save     from routines group by 1) bbb  on bbb.NAME = aaa.NAME"
                    + "  where " + RoutineDatabase.Field.EVENT + "= '" + ScheduleManager.Event.DEVICE_BOOT
                    + "' AND " + RoutineDatabase.Field.PDC_PERIOD + " >= " + 60000
                    + " AND waiting != 1;", null);
            if (overdueCursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so the aliases periodic_measurement and
                    // should_save must match the query text.
                    final long lastRun = overdueCursor.getLong(overdueCursor.getColumnIndex("LAST_RUN"));
                    final long period = overdueCursor.getLong(overdueCursor.getColumnIndex("PDC_PERIOD"));
                    final long delay = overdueCursor.getLong(overdueCursor.getColumnIndex("PDC_DELAY"));
                    final String measurementName = overdueCursor.getString(overdueCursor.getColumnIndex("periodic_measurement"));
                    final String routineName = overdueCursor.getString(overdueCursor.getColumnIndex("NAME"));
                    final boolean shouldSave = overdueCursor.getInt(overdueCursor.getColumnIndex("should_save")) == 1;
                    final MeasurementClass measurementClass = bootDatabase.measurementClass(measurementName);
                    final long currentTimeMillis = System.currentTimeMillis();
                    long installationTime = 0L;
                    final boolean overdue;
                    // A LAST_RUN of 0 is taken to mean the routine has never run.
                    if (lastRun == 0L) {
                        // never run: count from the time at the start of the installation id
                        final String installationId = Installation.getInstance().getDeviceIdTime();
                        if (installationId.length() >= 13) {
                            try {
                                installationTime = Long.parseLong(installationId.substring(0, 13));
                            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                                // keep zero
                            }
                        }
                        // Example: a delay of 600000 counts as overdue once more than 900000 ms
                        // (1.5 times the delay) have passed since installation.
                        overdue = currentTimeMillis - installationTime > delay * 1.5F;
                    } else {
                        // Example: period 3600000 with the last run 6000000 ms ago: 6000000 >
                        // 5400000, so the routine is overdue.
                        overdue = currentTimeMillis - lastRun > period * 1.5F;
                    }
                    // Rows whose measurement maps to no class are skipped.
                    if (overdue && measurementClass != null) {
                        overduePeriodicInstructions.add(new MeasurementInstruction(routineName, measurementClass, shouldSave));
                    }
                } while (overdueCursor.moveToNext());
            }
            overdueCursor.close();

            for (final MeasurementInstruction instruction : overduePeriodicInstructions) {
                // Only the routine name of each instruction is used. The run goes through
                // runTimeBasedRoutine's wait and duplicate checks like any PERIODIC firing.
                runTimeBasedRoutine(ScheduleManager.Event.PERIODIC, instruction.routineName);
            }
        }

        // Non-time-based events release routines that were waiting for them, then run the
        // measurements tied directly to the event.
        if (!event.isTimeBased()) {
            Boolean possiblyWaiting = waitingByEvent.get(event);
            if (possiblyWaiting == null) {
                // count(*)>0 evaluates to 1 or 0, and the comparison turns that into the cached
                // Boolean.
                possiblyWaiting = this.routineDatabase.getDatabase()
                        .compileStatement("select count(*)>0 from routines where "
                                + RoutineDatabase.Field.IS_WAITING + " is not null AND "
                                + RoutineDatabase.Field.IS_WAITING + "<>'' AND "
                                + RoutineDatabase.Field.EVENT + "='" + event + "'")
                        .simpleQueryForLong() == 1L;
                waitingByEvent.put(event, possiblyWaiting);
            }

            // run waiting measurements
            if (possiblyWaiting) {
                final ArrayList<String> waitingRoutineNames = new ArrayList<>();
                // For PERIODIC the name list stays empty, yet the delayed runner below is still
                // scheduled with it.
                if (event != ScheduleManager.Event.PERIODIC) {
                    final SQLiteDatabase db = this.routineDatabase.getDatabase();
                    Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.NAME + " from routines where "
                            + RoutineDatabase.Field.EVENT + " = '" + event + "' and "
                            + RoutineDatabase.Field.IS_WAITING + " = 1  group by 1;", null);
                    if (cursor.moveToFirst()) {
                        do {
                            waitingRoutineNames.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                for (final String waitingRoutineName : waitingRoutineNames) {
                    // Each collected routine is passed to routineDatabase.setWaiting with false before the
                    // runner is scheduled 2 s later.
                    this.routineDatabase.setWaiting(waitingRoutineName, event, false);
                }

                final DelayedWaitRunner waitRunner = new DelayedWaitRunner(this, waitingRoutineNames, event);
                // A new single-thread executor is created each time waiting routines are handled.
                final ScheduledExecutorService waitExecutor = Executors.newSingleThreadScheduledExecutor();
                // DelayedWaitRunner receives this scheduler, the released routine names and the
                // event, and runs once 2 seconds later.
                waitExecutor.schedule(waitRunner, 2L, TimeUnit.SECONDS);
                // Shut down once the delayed run is done, so its thread does not stay idle.
                waitExecutor.shutdown();
            }

            // The list is cached until clearCaches or removeRoutine, so INTERRUPTED changes made
            // later by applyInterrupters are not reflected in a list that is already cached.
            List<MeasurementInstruction> measurements = measurementsByEvent.get(event);
            if (measurements == null) {
                final RoutineDatabase routineDatabase = this.routineDatabase;
                final ArrayList<MeasurementInstruction> fetchedMeasurements = new ArrayList<>();
                final SQLiteDatabase db = routineDatabase.getDatabase();
                Cursor cursor = db.rawQuery("select " + RoutineDatabase.Field.NAME + ", "
                        + RoutineDatabase.Field.MEASUREMENT + ", " + RoutineDatabase.Field.SAVE
                        + " from routines where " + RoutineDatabase.Field.EVENT + " = '" + event + "' and "
                        + RoutineDatabase.Field.MEASUREMENT + " is not null  and ("
                        + RoutineDatabase.Field.INTERRUPTED + " <> 1 or "
                        + RoutineDatabase.Field.INTERRUPTED + " is null );", null);
                if (cursor.moveToFirst()) {
                    do {
                        final MeasurementClass measurementClass = routineDatabase.measurementClass(
                                cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.MEASUREMENT.getName())));
                        if (measurementClass != null) {
                            fetchedMeasurements.add(new MeasurementInstruction(
                                    cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.NAME.getName())),
                                    measurementClass,
                                    cursor.getInt(cursor.getColumnIndex(RoutineDatabase.Field.SAVE.getName())) == 1));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                measurementsByEvent.put(event, fetchedMeasurements);
                measurements = fetchedMeasurements;
            }

            // Threshold & method from config
            final JSONObject methodConfig = this.settings.config.backgroundConfig.json;
            int duplicateCheckMethod = 0;
            try {
                duplicateCheckMethod = methodConfig.getInt("duplicate_check_method");
            } catch (Exception e) {
                // keep the default
            }
            final JSONObject thresholdConfig = this.settings.config.backgroundConfig.json;
            long threshold = 600000L;
            try {
                threshold = thresholdConfig.getLong("duplicate_threshold_ms");
            } catch (Exception e) {
                // keep the default
            }

            for (final MeasurementInstruction measurementInstruction : measurements) {
                // The cached instruction objects are reused every time the event fires, so
                // timestamp is set back to -1 before each run.
                measurementInstruction.timestamp = -1L;
                runIfThresholdReached(measurementInstruction, duplicateCheckMethod, threshold);
            }
        }

        // Reached for every event except EMPTY, including time-based ones.
        runSchedulesForEvent(event);
    }

    /**
     * Stops every continuous-measurement listener, deletes all routine rows and compacts the file,
     * then empties the caches. The alarm cleanup runs last, so it finds no routine names and
     * removes every alarm row.
     */
    @Override
    public void resetAll() {
        // stop the listeners of all routines
        for (final MeasurementInstruction routine : routineDatabase.continuousMeasurements("")) {
            for (final Monitor monitor : ((ContinuousMeasurement) routine.measurement).getRequiredListeners()) {
                monitor.stop();
            }
        }

        // delete all routines
        final SQLiteDatabase db = routineDatabase.getDatabase();
        try {
            db.execSQL("delete from routines");
        } catch (Exception e) {
            // ignored
        }
        try {
            // VACUUM rebuilds the database file to reclaim the space freed by the delete. Failures
            // are swallowed here, as they are for the delete.
            db.execSQL("vacuum;");
        } catch (Exception e) {
            // ignored
        }

        clearCaches();

        removeStaleAlarms(ScheduleManager.Event.PERIODIC.name());
        removeStaleAlarms(ScheduleManager.Event.ONE_SHOT.name());
    }

    /**
     * The routine's schedules are looked up and stopped while its rows still exist, and only then
     * are the rows deleted.
     */
    @Override
    public void removeRoutine(final String routineName) {
        for (final EventSchedule routine : routineDatabase.schedules(routineName)) {
            scheduleManager.stop(routine);
        }

        final SQLiteDatabase db = routineDatabase.getDatabase();
        try {
            db.execSQL("delete from routines where " + RoutineDatabase.Field.NAME + "=?",
                    new Object[]{String.valueOf(routineName)});
        } catch (Exception e) {
            // ignored
        }

        // Only this routine's instruction cache is dropped; its eventsToWaitFor and lastRunTimes
        // entries stay.
        measurementsByRoutine.remove(routineName);
        // All cached event schedules and event measurements are dropped because any event's list
        // may hold this routine's. The other event caches keep their entries until clearCaches.
        schedulesByEvent.clear();
        measurementsByEvent.clear();
    }

    @Override
    public void removeRoutines(final List<String> routineNames) {
        for (String name : routineNames) {
            removeRoutine(name);
        }
    }

    /**
     * Updates an existing time-based routine in place, but only its periodic timing and waits; an
     * existing one-shot routine keeps its rows. Any other case deletes the routine's rows and
     * re-inserts them in one transaction. Caches are cleared at the end.
     */
    @Override
    public void registerOrUpdateRoutine(final Routine routine) {
        final RoutineDatabase routineDatabase = this.routineDatabase;

        // check if routine exists in database
        final SQLiteDatabase db = routineDatabase.getDatabase();
        final SQLiteStatement statement = db.compileStatement("select count(*)  from routines where NAME = ?;");
        statement.bindString(1, String.valueOf(routine.name));
        // Counts the routine's rows; any count above zero sends a time-based routine down the
        // update path.
        final long result = statement.simpleQueryForLong();
        final RoutineSchedule routineType = routine.schedule;

        if (result > 0L && routineType instanceof TimeBasedSchedule) { // routine already exists
            if (routineType instanceof PeriodicSchedule) {
                final PeriodicSchedule periodicSchedule = (PeriodicSchedule) routineType;

                // delete the waiting rows of the routine
                final String sql = "delete from routines where " + RoutineDatabase.Field.NAME + " = ? AND "
                        + RoutineDatabase.Field.IS_WAITING + " >= 0 ";
                try {
                    routineDatabase.getDatabase().execSQL(sql, new Object[]{String.valueOf(routine.name)});
                } catch (Exception e) {
                    // ignored
                }

                // update routine
                final ContentValues cv = new ContentValues();
                cv.put("PDC_DELAY", Long.valueOf(periodicSchedule.delay));
                cv.put("PDC_PERIOD", Long.valueOf(periodicSchedule.period));

                final SQLiteDatabase db2 = routineDatabase.getDatabase();
                // Only rows with PDC_PERIOD > 0, the periodic schedule rows, take the new delay
                // and period.
                db2.update("routines", cv,
                        "NAME=? AND " + RoutineDatabase.Field.PDC_PERIOD + ">0",
                        new String[]{String.valueOf(routine.name)});

                // The waits are re-added using freshly built values for the routine.
                routineDatabase.addWaits(periodicSchedule.eventsToWaitFor, routineDatabase.routineValues(routine));
            }
        } else { // routine does not exist
            final SQLiteDatabase db2 = routineDatabase.getDatabase();
            // The delete and every insert commit together or not at all.
            db2.beginTransaction();
            try {
                // delete if exists, just in case
                try {
                    routineDatabase.getDatabase().execSQL("delete from routines where " + RoutineDatabase.Field.NAME + " = ?;",
                            new Object[]{String.valueOf(routine.name)});
                } catch (Exception e) {
                    // ignored
                }

                // ContentValues to insert as rows
                final ContentValues cv = routineDatabase.routineValues(routine);

                // A ticker schedule throws before any insert. The transaction rolls back, the
                // exception reaches the caller, and clearCaches is not reached.
                if (routineType instanceof TickerSchedule) {
                    // ticker schedules cannot be registered here
                    throw new NullPointerException();
                }
                // Writes the row that runSchedulesForEvent's time-based query finds: EVENT is the
                // schedule's own event and SCHEDULE is ONE_SHOT or PERIODIC. Schedules that are
                // not time-based insert only the interrupter rows below.
                if (routineType instanceof TimeBasedSchedule) {
                    final TimeBasedSchedule timeBasedRoutine = (TimeBasedSchedule) routineType;
                    final ContentValues measurementCV = new ContentValues(cv);
                    measurementCV.put("EVENT", timeBasedRoutine.event.name());
                    measurementCV.put("PDC_DELAY", Long.valueOf(timeBasedRoutine.delay));
                    final boolean isOneShot = timeBasedRoutine instanceof OneShotSchedule;
                    final String event = (isOneShot
                            ? ScheduleManager.Event.ONE_SHOT
                            : ScheduleManager.Event.PERIODIC).name();
                    measurementCV.put("SCHEDULE", event);

                    // Only periodic schedules set PDC_PERIOD here.
                    if (!isOneShot) {
                        measurementCV.put("PDC_PERIOD", Long.valueOf(((PeriodicSchedule) timeBasedRoutine).period));
                    }

                    routineDatabase.getDatabase().insert("routines", null, measurementCV);

                    routineDatabase.addWaits(timeBasedRoutine.eventsToWaitFor, cv);

                    routineDatabase.addMeasurement(routine, cv, event);
                }

                // rows of the interrupters
                for (final Interrupter schedule : routine.interrupters) {
                    final SQLiteDatabase db3 = routineDatabase.getDatabase();
                    final String scheduleTypeName = schedule.event.name();

                    final ContentValues interrupterCV = new ContentValues(cv);
                    // The interrupter row is what the refresh query and the hasInterrupters check
                    // find for event A.
                    interrupterCV.put("EVENT", scheduleTypeName);
                    interrupterCV.put("INTERRUPTER", Boolean.valueOf(true));
                    db3.insert("routines", null, interrupterCV);

                    final ContentValues refreshCV = new ContentValues(cv);
                    // This row lets a refresh start schedule A through runSchedulesForEvent.
                    refreshCV.put("EVENT", ScheduleManager.Event.REFRESH_BASE_ROUTINES.name());
                    refreshCV.put("SCHEDULE", scheduleTypeName);
                    db3.insert("routines", null, refreshCV);

                    for (final ScheduleManager.Event scheduleToWaitFor : schedule.resumeEvents) {
                        final ContentValues waitCV = new ContentValues(cv);
                        // When the resume event fires, runSchedulesForEvent finds this row and
                        // starts the interrupter's schedule.
                        waitCV.put("EVENT", scheduleToWaitFor.name());
                        waitCV.put("SCHEDULE", scheduleTypeName);
                        db3.insert("routines", null, waitCV);

                        final ContentValues uninterrupterCV = new ContentValues(cv);
                        uninterrupterCV.put("EVENT", scheduleToWaitFor.name());
                        // INTERRUPTER false marks a resume row, which the interrupt path uses to
                        // start the resume events' schedules.
                        uninterrupterCV.put("INTERRUPTER", Boolean.valueOf(false));
                        db3.insert("routines", null, uninterrupterCV);

                        final ContentValues waitRefreshCV = new ContentValues(cv);
                        // This row lets a refresh start the resume event's schedule as well.
                        waitRefreshCV.put("EVENT", ScheduleManager.Event.REFRESH_BASE_ROUTINES.name());
                        waitRefreshCV.put("SCHEDULE", scheduleToWaitFor.name());
                        db3.insert("routines", null, waitRefreshCV);
                    }
                }

                // Marked successful only after every insert has gone through.
                db2.setTransactionSuccessful();
            } finally {
                // Ends the transaction on every path: an exception rolls the delete and inserts back.
                db2.endTransaction();
            }
        }
        // Runs on both paths when nothing threw, so the next event re-reads the changed rows.
        clearCaches();
    }

    /**
     * Does nothing for a null instruction or measurement. Method 1 checks the in-memory gap; any
     * other method runs the instruction directly.
     */
    public void runIfThresholdReached(final MeasurementInstruction instruction, final int duplicateCheckMethod,
                                      final long threshold) {
        if (instruction != null && instruction.measurement != null) {
            if (duplicateCheckMethod == 1) {
                final long currentTimeMillis = System.currentTimeMillis();
                final String routineName = instruction.routineName;

                // period of the first periodic schedule of the routine
                long period = 0L;
                // Takes the period of the first PeriodicEventSchedule among the routine's
                // schedules, or 0 when there is none.
                for (final EventSchedule schedule : routineDatabase.schedules(routineName)) {
                    if (schedule instanceof PeriodicEventSchedule) {
                        period = ((PeriodicEventSchedule) schedule).period;
                        break;
                    }
                }

                // Example: period 900000 and threshold 600000 with the previous run at t. At t +
                // 300000 the run is skipped; at t + 600000 the comparison uses >=, so it runs.
                final long minimumGap = period > 60000L ? threshold : 0L;
                final Long lastRunTime = lastRunTimes.get(routineName);
                boolean isRun = false;
                if (lastRunTime == null || currentTimeMillis - lastRunTime.longValue() >= minimumGap) {
                    // The time is stored before the run, so a run that throws still resets the
                    // gap.
                    lastRunTimes.put(routineName, currentTimeMillis);
                    isRun = true;
                }
                if (isRun) {
                    runInstruction(instruction);
                    return;
                }
                // threshold not reached
                return;
            }
            runInstruction(instruction);
        }
    }

    @Override
    public void setMode(final int mode) {
        // Hands the mode to the ModeManager singleton.
        ModeManager.SingletonHolder.INSTANCE.set(mode);
    }

    /**
     * INSTANCE is created once, when the holder class is first initialized, with a null
     * DelayedWaitRunner.
     */
    public static class SingletonHolder {
        public static final RoutineSchedulerImpl INSTANCE = new RoutineSchedulerImpl(null);
    }
}
