/*
 * Reuses OneShotReceiver's alarm setting and receiving, but reports fired alarms as PERIODIC. It
 * also cancels routines' alarms of either kind.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.content.Intent;

import app.core.identity.ClientIdentity;

import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Sets routines' repeating alarms, and hands each one that goes off to the routine service as its
 * PERIODIC event.
 */
public class PeriodicReceiver extends OneShotReceiver {

  /** Timers of periodic routines by name. */
  public static final Map<String, Timer> timers = new HashMap<>();
  private static final PeriodicReceiver INSTANCE = new PeriodicReceiver();

  public static PeriodicReceiver getInstance() {
    return INSTANCE;
  }

  @Override
  Event event() {
    return Event.PERIODIC;
  }

  /** Cancels the named routines' alarms and drops their records. */
  public void cancelAlarms(AlarmDatabase database, List<String> names) {
    for (String name : names) {
      // The two intents differ in component, so each matches only its own receiver's
      // PendingIntent. Trying both covers a routine whose alarm was set either way.
      cancel(new Intent(ClientIdentity.appContext, PeriodicReceiver.class), name);
      cancel(new Intent(ClientIdentity.appContext, OneShotReceiver.class), name);
      // The record is removed even when neither alarm existed.
      database.remove(name);
    }
  }
}
