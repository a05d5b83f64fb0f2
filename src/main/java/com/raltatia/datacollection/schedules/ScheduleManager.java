/*
 * Turns a routine's schedule on or off and tells whether an event's condition holds now. A
 * PeriodicEventSchedule becomes an alarm: PeriodicReceiver sets it when its period is above 0, and
 * OneShotReceiver sets it otherwise. Any other schedule names an Event constant, whose
 * BroadcastWatcher is started or stopped. When a watched broadcast arrives, the watcher's callback
 * queues RoutineService.run with that event on RoutineService.EXECUTOR.
 */
package com.raltatia.datacollection.schedules;

import android.content.Intent;

import app.core.identity.ClientIdentity;
import app.scheduling.ServiceParams;
import app.schedules.EventSchedule;
import app.schedules.PeriodicEventSchedule;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.timebased.AlarmDatabase;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import monitor.BatteryChargingChecker;
import monitor.BroadcastWatcher;

/**
 * Starts and stops schedules: routines' alarms and the monitoring of events.
 */
public class ScheduleManager {

  /** What routines run on. A monitored event hands itself to the routine service. */
  public enum Event {
    /**
     * Events with a null action have no watcher, so startMonitoring and stopMonitoring do nothing
     * for them.
     */
    EMPTY(null),
    REFRESH_BASE_ROUTINES(null),
    PERIODIC(null),
    ONE_SHOT(null),
    DEVICE_BOOT(null),
    POWER_CONNECTED(Intent.ACTION_POWER_CONNECTED),
    POWER_DISCONNECTED(Intent.ACTION_POWER_DISCONNECTED);

    /** The broadcast of the event, null for events no receiver gets. */
    public final String action;
    /**
     * Each constant has one watcher, built lazily by watcher() under the constant's lock and kept
     * across calls.
     */
    private BroadcastWatcher watcher;

    Event(String action) {
      this.action = action;
    }

    public boolean isTimeBased() {
      return this == PERIODIC || this == ONE_SHOT;
    }

    /** The events that receivers get. */
    public static List<Event> getEventsWithManifestReceivers() {
      final List<Event> events = new ArrayList<>();
      for (Event event : values()) {
        if (event.action != null) {
          events.add(event);
        }
      }
      return events;
    }

    private synchronized BroadcastWatcher watcher() {
      // The contexts are compared by reference. Once ClientIdentity.appContext points to another
      // object, a new watcher bound to it takes this one's place.
      if (watcher == null || watcher.context != ClientIdentity.appContext) {
        watcher = new BroadcastWatcher(ClientIdentity.appContext, () -> RoutineService.EXECUTOR.execute(() ->
            RoutineService.run(ClientIdentity.appContext, ServiceParams.event(this, null))), action);
      }
      return watcher;
    }

    public void startMonitoring() {
      if (action != null) {
        watcher().watch(true);
      }
    }

    public void stopMonitoring() {
      if (action != null) {
        watcher().watch(false);
      }
    }
  }

  /** Sets a routine's alarm, or starts monitoring an event. */
  public void start(EventSchedule schedule) {
    if (schedule instanceof PeriodicEventSchedule) {
      // For example, a delay of 60000 with a period of 0 sets one OneShotReceiver alarm a minute
      // from now. A period of 3600000 goes to PeriodicReceiver instead.
      final PeriodicEventSchedule alarm = (PeriodicEventSchedule) schedule;
      (alarm.period > 0 ? PeriodicReceiver.getInstance() : OneShotReceiver.getInstance()).setAlarm(alarm.name, alarm.delay, alarm.period);
    } else {
      // Enum valueOf throws IllegalArgumentException when the name matches no constant, so a
      // non-periodic schedule must be named exactly like one.
      Event.valueOf(schedule.name).startMonitoring();
    }
  }

  /** Cancels a routine's alarm, or stops monitoring an event. */
  public void stop(EventSchedule schedule) {
    if (schedule instanceof PeriodicEventSchedule) {
      // cancelAlarms cancels both the periodic and the one-shot alarm of the name, so stop need
      // not know which receiver start used.
      PeriodicReceiver.getInstance().cancelAlarms(AlarmDatabase.getInstance(), Collections.singletonList(schedule.name));
    } else {
      Event.valueOf(schedule.name).stopMonitoring();
    }
  }

  /** Whether the event holds now: the charger is plugged in, or out; any other event holds. */
  public boolean isMet(Event event) {
    if (event == Event.POWER_CONNECTED || event == Event.POWER_DISCONNECTED) {
      // For example, while charging, POWER_CONNECTED gives true == true and is met, and
      // POWER_DISCONNECTED gives true == false and is not met.
      return new BatteryChargingChecker(ClientIdentity.appContext).isCharging() == (event == Event.POWER_CONNECTED);
    }
    return true;
  }

  public boolean isMet(String event) {
    return isMet(Event.valueOf(event));
  }
}
