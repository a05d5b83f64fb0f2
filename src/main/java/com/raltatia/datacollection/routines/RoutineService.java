/*
 * Android service whose start command hands ServiceParams to run on one shared single-thread
 * executor. run either starts the SDK or passes an event on to the routine scheduler. Starting the
 * SDK fetches the remote config, stores it with its hash and loads it, then registers the config's
 * routines, removes stored ones it lacks and refreshes. stop tears everything down in the same
 * executor queue, after any work already queued.
 */
package com.raltatia.datacollection.routines;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.config.ConfigFetcher;
import app.config.MeasurementTestManager;
import app.config.NetworkIdentity;
import app.config.RemoteConfig;
import app.config.ResponseReader;
import app.launch.SdkBootstrap;
import app.scheduling.Routine;
import app.scheduling.RoutineSchedulerImpl;
import app.scheduling.ServiceParams;
import app.sdk.holder.SdkSettings;
import app.settings.DefaultApiSettings;
import app.tools.SdkState;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.schedules.ScheduleManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current SDK's routine service: runs what its parameters ask on its own thread. From API 26
 * RoutineManagerJobService runs the same work as a job.
 */
public class RoutineService extends Service {

  /**
   * A single thread shared with RoutineManagerJobService, so routine work from the service, the
   * job and stop runs one task at a time in the order it was submitted.
   */
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  public static void start(Context context, ServiceParams serviceParams) {
    Intent intent = new Intent(context, RoutineService.class);
    Bundle extras = new Bundle();
    serviceParams.writeTo(extras);
    // The parameters travel to onStartCommand as intent extras.
    context.startService(intent.putExtras(extras));
  }

  /** Stops the service and cancels its job; the routines and their alarms go. */
  public static void stop(Context context) {
    context.stopService(new Intent(context, RoutineService.class));
    RoutineManagerJobService.cancel(context);
    // Queued on the executor, so alarms are cancelled and routines reset after any work already
    // queued rather than in the middle of it.
    EXECUTOR.execute(() -> {
      final RoutineSchedulerImpl scheduler = RoutineSchedulerImpl.SingletonHolder.INSTANCE;
      scheduler.cancelAllAlarms();
      scheduler.resetAll();
    });
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    // A null intent is passed on as null extras.
    final ServiceParams serviceParams = ServiceParams.from(intent == null ? null : intent.getExtras());
    EXECUTOR.execute(() -> {
      run(this, serviceParams);
      // stopSelf(startId) stops the service only if no later start has arrived, so a newer start
      // keeps it running for its own task.
      stopSelf(startId);
    });
    // Not sticky: a killed service is not restarted with a null intent.
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Only started, never bound.
    return null;
  }

  public static void run(Context context, ServiceParams serviceParams) {
    // An action that is neither START nor EVENT does nothing.
    if (ServiceParams.START.equals(serviceParams.action)) {
      startSdk(context.getApplicationContext());
    } else if (ServiceParams.EVENT.equals(serviceParams.action)) {
      // The event name must be an Event constant; valueOf throws for any other name.
      RoutineSchedulerImpl.SingletonHolder.INSTANCE.performTasksForEvent(
          ScheduleManager.Event.valueOf(serviceParams.event), serviceParams.extra);
    }
  }

  /** Starts the SDK, then registers the routines of its config and refreshes them. */
  public static void startSdk(Context context) {
    fetchConfig(context);
    // Uses the manager's config, which fetchConfig reloads only after a successful fetch;
    // otherwise the config already loaded is used.
    registerRoutines(MeasurementTestManager.getInstance().config);
  }

  /**
   * Registers or updates the routines of the config's background section and removes the others;
   * a malformed routine is left out.
   */
  private static void registerRoutines(RemoteConfig config) {
    final RoutineSchedulerImpl scheduler = RoutineSchedulerImpl.SingletonHolder.INSTANCE;
    // Starts as every stored name; each name found in the config is taken out, so what is left are
    // routines no longer configured.
    final List<String> removed = RoutineDatabase.getInstance().names();
    final JSONArray routines = config.backgroundConfig.getArray("routines");
    for (int i = 0; i < routines.length(); i++) {
      try {
        final Routine routine = new Routine(routines.getJSONObject(i));
        // A stored routine whose new entry is malformed throws before this line, so its name stays
        // in removed and the routine is removed.
        removed.remove(routine.name);
        scheduler.registerOrUpdateRoutine(routine);
      } catch (JSONException | IllegalArgumentException ignored) {
      }
    }
    scheduler.removeRoutines(removed);
    // The refresh event runs after registering and removing, so it sees the final set of routines.
    scheduler.performTasksForEvent(ScheduleManager.Event.REFRESH_BASE_ROUTINES, null);
  }

  /**
   * Sets up crash reporting with the DSN of the SDK settings, then fetches the remote config with
   * the endpoint and credentials of those settings. A successful response is stored with its hash
   * and loaded; with no endpoint, no server or a failed response the stored config stays.
   */
  public static void fetchConfig(Context context) {
    SdkSettings settings = new SdkSettings(context);
    // Crash reporting is set up again from the settings on every fetch, whether or not the fetch
    // succeeds.
    SdkBootstrap.instance = new SdkBootstrap(context, settings.getString(SdkSettings.SENTRY_URL, null));
    MeasurementTestManager manager = MeasurementTestManager.getInstance();
    String body;
    try {
      ResponseReader reader =
          new ConfigFetcher(context, new DefaultApiSettings(settings), new NetworkIdentity(),
              Installation.getInstance()).fetch();
      // The body is read before the status is checked; any code other than 200 ends the fetch with
      // nothing stored.
      body = reader.readBody();
      if (reader.response.code != 200) {
        return;
      }
    } catch (IOException | NullPointerException e) {
      // An I/O error or a null anywhere in the fetch also ends it and leaves the stored config.
      return;
    }
    // MODE_PRIVATE overwrites the file, so it holds only the latest successful body; a write error
    // skips saving the hash and loading.
    try (FileOutputStream out = context.openFileOutput("default_config.json", MODE_PRIVATE)) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      return;
    }
    // Stays empty when the body lacks "hash" or is not a JSON object, and the save below still
    // happens.
    String hash = "";
    try {
      hash = new JSONObject(body).optString("hash");
    } catch (Exception ignored) {
    }
    // The save time and hash are recorded before loadFromFile reads the file just written.
    SdkState.Holder.instance.saveConfig(System.currentTimeMillis(), hash);
    manager.loadFromFile();
  }
}
