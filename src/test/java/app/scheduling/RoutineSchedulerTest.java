/*
 * Tests the routine service end to end under Robolectric. Each test serves a background config
 * from the local SDK server and lets RoutineService start the SDK on its executor. It then
 * delivers broadcasts and fires shadow alarms, and checks the routines table, the stored-save
 * queue, the sending database and the scheduled alarms. The helpers are called in one order: load
 * a config, deliver an event with broadcast, then settle so the main looper and the routine
 * executor have both caught up before anything is asserted.
 */
package app.scheduling;

import static app.tasks.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.routines.RoutineDatabase;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.sending.SendingDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.tasks.TaskEngineTest;
import app.core.identity.ClientIdentity;
import app.sdk.holder.SdkSettings;
import app.sending.StoredSaveRunner;
import sdkbackend.LocalSdkServer;
import telephony.monitor.ServiceStateMonitor;
import telephony.monitor.SignalStrengthMonitor;

@RunWith(RobolectricTestRunner.class)
public class RoutineSchedulerTest {
    /**
     * One hour in milliseconds (3,600,000). It serves as the delay and period of the periodic
     * routines and as the alarm interval the tests expect back.
     */
    private static final long HOUR = 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, so tests can inspect and fire scheduled alarms without
     * real time passing.
     */
    private ShadowAlarmManager alarms;
    private LocalSdkServer server;

    @Before
    public void setUp() throws Exception {
        // The shared helper points the API endpoint at the local server. Here the data endpoint is
        // also sent to that server's /data path, so sending can be observed and answered.
        server = TaskEngineTest.startServer(app);
        // commit() writes synchronously, so the settings are in place before the SDK reads them.
        app.getSharedPreferences(SdkSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkSettings.DATA_ENDPOINT, server.url() + "/data").putString(SdkSettings.CLIENT_ID, "client-1")
                .commit();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The stored-save queue is static, so it is emptied here to keep results from earlier
        // tests out of the assertions.
        StoredSaveRunner.stored.clear();
    }

    @After
    public void tearDown() {
        // Closes the local server after every test, whether it passed or failed.
        server.close();
    }

    /** Loads a config with these routines and background parameters, as the SDK's start does. */
    private void load(String parameters, String... routines) throws Exception {
        // Asks for the client identifier before the SDK starts; the first test later compares a
        // routine's device_id_time against this same call.
        ClientIdentity.getClientIdentifier(app);
        // The hash is "h" plus the number of requests the server has seen so far, so a second load
        // in one test serves a new hash (for example "h0", then a higher number). parameters is
        // spliced in just before "routines", so it must be empty or end with a comma.
        server.put("/config/back", "{\"hash\":\"h" + server.requests.size() + "\",\"content\":{\"config\":{\"background\":{"
                + parameters + "\"routines\":[" + String.join(",", routines) + "]}}}}");
        // startSdk runs on the routine executor, and get() blocks until it has returned,
        // rethrowing anything it threw.
        RoutineService.EXECUTOR.submit(() -> RoutineService.startSdk(app)).get();
    }

    private static String routine(String name, String event, String more) {
        // more is spliced just before the closing brace, so it must be empty or start with a
        // comma.
        return "{\"name\":\"" + name + "\",\"measurement\":\"CORE\",\"save\":true,\"event\":\"" + event + "\"" + more + "}";
    }

    /** Delivers broadcasts and waits for the routine service to run what they handed it. */
    private void settle() throws Exception {
        // Under Robolectric, broadcast receivers run as main-looper work, so idling the looper
        // delivers the pending broadcasts; the empty task then waits for the executor to reach
        // what the receivers queued.
        shadowOf(Looper.getMainLooper()).idle();
        RoutineService.EXECUTOR.submit(() -> { }).get();
    }

    private void broadcast(String action, boolean charging) throws Exception {
        // The sticky battery intent is sent first, so code that reads the current plug state sees
        // AC when charging and 0 otherwise.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        app.sendBroadcast(new Intent(action));
        settle();
    }

    private static String column(String column, String name) {
        // max() always yields exactly one row, holding null when no routine has that name. The
        // column name is spliced into the SQL, while the routine name is bound as a parameter.
        try (Cursor cursor = RoutineDatabase.getInstance().getDatabase().rawQuery("select max(" + column + ") from routines where NAME = ?",
                new String[] {name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void aRoutineRunsOnItsEventAndItsSavedDataIsSentWhenDue() throws Exception {
        // With a send interval of 0, saved data is due for sending at every later event.
        load("\"send_interval_ms\":0,", routine("on-power", "POWER_CONNECTED", ""));
        // A routine with no delay schedules nothing at load; only its event leads to an alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The power event schedules the routine's run as an alarm, and firing that alarm performs
        // the run.
        broadcast(Intent.ACTION_POWER_CONNECTED, true);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        // LAST_RUN is read back as the string of a millisecond time; any positive value shows that
        // the run happened.
        assertTrue(Long.parseLong(column("LAST_RUN", "on-power")) > 0);
        final JSONObject stored = new JSONObject(StoredSaveRunner.stored.peek());
        assertEquals("on-power", stored.getString("routine"));
        assertEquals(ClientIdentity.getClientIdentifier(app), stored.getJSONObject("result").getString("device_id_time"));

        // The next event saves the result; the data endpoint answers 404, so it stays.
        broadcast(Intent.ACTION_POWER_CONNECTED, true);
        // Waits until the stored result has been taken from the queue and the save runner has
        // finished.
        await(() -> StoredSaveRunner.stored.isEmpty() && !StoredSaveRunner.State.running);
        broadcast(Intent.ACTION_POWER_CONNECTED, true);
        await(() -> server.requests.stream().anyMatch(request -> request.path.equals("/data")));
        // The server has no answer registered for /data yet, so the send fails and the one saved
        // row stays in the sending database.
        assertEquals(1L, SendingDatabase.getInstance().count());

        // Registers an answer for /data, so the next event's send succeeds and the row is removed.
        server.put("/data", "{}");
        broadcast(Intent.ACTION_POWER_CONNECTED, true);
        await(() -> SendingDatabase.getInstance().count() == 0);
        // The most recent request is the send; the routine's result sits first in its data array.
        final LocalSdkServer.Request sent = server.requests.get(server.requests.size() - 1);
        assertEquals("on-power", new JSONObject(sent.body).getJSONArray("data").getJSONObject(0).getString("routine"));

        // Data collection off: the routines and their alarms go.
        ClientIdentity.setDataCollection(app, 0);
        // The routines and alarms are removed only after the looper and executor have run the
        // change.
        settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(RoutineDatabase.getInstance().names().isEmpty());
    }

    @Test
    public void aPeriodicRoutineRunsOnItsAlarmOnceInsideTheThresholdAndItsRemovalCancelsIt() throws Exception {
        // A DEVICE_BOOT routine with an hourly delay and period, so its first run comes from an
        // alarm one hour away.
        final String hourly = routine("hourly", "DEVICE_BOOT", ",\"delay\":" + HOUR + ",\"period\":" + HOUR);
        load("\"duplicate_check_method\":2,", hourly);
        // The CORE measurement's telephony monitors keep the last service state and signal strength
        // of the telephony managers they listen to (those of the SDK's context).
        final ServiceStateMonitor services = ServiceStateMonitor.ServiceStateMonitorHolder.INSTANCE;
        final SignalStrengthMonitor signals = SignalStrengthMonitor.SignalStrengthMonitorHolder.INSTANCE;
        // The monitors start listening once the CORE routine is loaded. Waiting for one listener
        // each ensures the telephony managers they track exist before values are set on them.
        await(() -> services.listenerMap.size() == 1 && signals.listenerMap.size() == 1);
        final ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_EMERGENCY_ONLY);
        final SignalStrength strength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRssi(-60).build())).build();
        // The same state is set on every tracked manager, so whichever one a monitor reads gives
        // the same value.
        for (TelephonyManager telephony : services.telephonyManagers) shadowOf(telephony).setServiceState(state);
        for (TelephonyManager telephony : signals.telephonyManagers) shadowOf(telephony).setSignalStrength(strength);
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats hourly, and its first trigger falls one hour from now with a tolerance
        // of one minute.
        assertEquals(HOUR, alarm.getIntervalMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - HOUR) < 60000);
        assertTrue(StoredSaveRunner.stored.isEmpty());

        alarms.fireAlarm(alarm);
        settle();
        assertEquals(1, StoredSaveRunner.stored.size());
        final JSONObject result = new JSONObject(StoredSaveRunner.stored.peek()).getJSONObject("result");
        assertEquals(ServiceState.STATE_EMERGENCY_ONLY, result.getInt("service_state"));
        // The expected level is computed by Android from the built strength (RSRP -95, RSSI -60)
        // rather than written out as a number.
        assertEquals(strength.getLevel(), result.getInt("signal_level"));
        assertTrue(Long.parseLong(column("LAST_RUN", "hourly")) > 0);
        // The second run is skipped; the event saves the first one's result.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        await(() -> !StoredSaveRunner.State.running);
        assertEquals(0, StoredSaveRunner.stored.size());
        // The skipped run's event moved the first result out of the queue into the sending
        // database, leaving one row.
        assertEquals(1L, SendingDatabase.getInstance().count());

        // Reloading with a different routine set (the request count, and so the hash, has grown)
        // removes the hourly routine.
        load("", routine("other", "POWER_CONNECTED", ""));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // No row matches, so max() returns null.
        assertNull(column("NAME", "hourly"));
    }

    @Test
    public void anOverdueRoutineIsCaughtUpOnceTheEventItWaitsForArrives() throws Exception {
        // The installation dates from 2001, so the routine, never run, is long overdue.
        app.getSharedPreferences("current_sdk", Context.MODE_PRIVATE).edit()
                .putString("client_identifier", "1000000000000-old").commit();
        load("", routine("late", "DEVICE_BOOT", ",\"delay\":" + HOUR + ",\"period\":" + HOUR
                + ",\"wait_for\":[\"POWER_CONNECTED\"]"));
        // IS_WAITING reads "1": the overdue routine was held back for its POWER_CONNECTED event
        // instead of running at load.
        assertEquals("1", column("IS_WAITING", "late"));
        assertTrue(StoredSaveRunner.stored.isEmpty());

        // Counts scheduled-executor threads before the event, so the count afterwards can be
        // compared with it.
        final long idleThreads = scheduledThreads();
        broadcast(Intent.ACTION_POWER_CONNECTED, true);
        await(() -> !StoredSaveRunner.stored.isEmpty());
        assertEquals("0", column("IS_WAITING", "late"));
        // The event's delayed run of waiting routines leaves no idle thread behind.
        await(() -> scheduledThreads() <= idleThreads);
    }

    /** Threads of scheduled executors, running or idle. */
    private static long scheduledThreads() {
        // Counts every live thread in the JVM whose stack passes through a DelayedWorkQueue frame.
        // That includes other components' pools, which is why the test compares counts instead of
        // expecting zero.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue"))).count();
    }

    @Test
    public void anInterrupterCancelsTheRoutinesAlarmAndItsResumeEventResumesIt() throws Exception {
        // Unplugged at the start, the routine would be interrupted from the first refresh on.
        broadcast(Intent.ACTION_POWER_CONNECTED, true);
        // POWER_DISCONNECTED interrupts the routine and POWER_CONNECTED resumes it.
        load("", routine("paused", "DEVICE_BOOT", ",\"delay\":" + HOUR + ",\"period\":" + HOUR
                + ",\"interrupters\":[{\"event\":\"POWER_DISCONNECTED\",\"resume\":[\"POWER_CONNECTED\"]}]"));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The CORE measurement's telephony monitors run while its routine is not interrupted.
        final AtomicBoolean monitoring = ServiceStateMonitor.ServiceStateMonitorHolder.INSTANCE.started;
        broadcast(Intent.ACTION_POWER_DISCONNECTED, false);
        // The disconnect marks the routine interrupted, cancels its alarm and stops the CORE
        // measurement's monitor.
        assertEquals("1", column("INTERRUPTED", "paused"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(monitoring.get());

        broadcast(Intent.ACTION_POWER_CONNECTED, true);
        // The reconnect clears INTERRUPTED and starts the monitor again.
        assertEquals("0", column("INTERRUPTED", "paused"));
        assertTrue(monitoring.get());

        // A start right after a stop, while the stopped monitor's thread is still busy, listens again.
        final ServiceStateMonitor monitor = ServiceStateMonitor.ServiceStateMonitorHolder.INSTANCE;
        await(() -> monitor.listenerMap.size() == 1);
        final CountDownLatch busy = new CountDownLatch(1);
        // Blocks the monitor's looper thread on the latch, so the work that stop and start post
        // there stays queued behind it.
        new Handler(monitor.thread.getLooper()).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        monitor.stop();
        monitor.start();
        // Releasing the latch lets the queued stop and start run in order; the start must still
        // end with one listener registered.
        busy.countDown();
        await(() -> monitor.listenerMap.size() == 1);
    }
}
