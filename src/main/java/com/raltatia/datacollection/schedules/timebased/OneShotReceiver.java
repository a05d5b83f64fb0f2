/*
 * Sets routines' alarms through AlarmManager and turns each alarm that fires into a routine run.
 * setAlarm builds a broadcast PendingIntent aimed at the receiver's own class, keyed by the
 * routine name, and records the name in AlarmDatabase. When the alarm fires, onReceive passes
 * event() and the name to RoutineService.run on its executor. PeriodicReceiver changes only
 * event().
 */
package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.identity.ClientIdentity;
import app.scheduling.ServiceParams;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleManager.Event;

/**
 * Sets routines' alarms that go off once, and hands each one that goes off to the routine service
 * as its ONE_SHOT event.
 */
public class OneShotReceiver extends BroadcastReceiver {

  static final String NAME = "name";
  private static final OneShotReceiver INSTANCE = new OneShotReceiver();

  public static OneShotReceiver getInstance() {
    return INSTANCE;
  }

  Event event() {
    return Event.ONE_SHOT;
  }

  static AlarmManager alarmManager() {
    return (AlarmManager) ClientIdentity.appContext.getSystemService(Context.ALARM_SERVICE);
  }

  /**
   * The request code and the intent's component identify the PendingIntent. Extras take no part in
   * the match, so cancel finds the alarm with an intent that has no NAME extra.
   */
  static PendingIntent operation(Intent intent, String name, int flags) {
    return PendingIntent.getBroadcast(ClientIdentity.appContext, name.hashCode(), intent,
        flags | PendingIntent.FLAG_IMMUTABLE);
  }

  /** Sets the routine's alarm after the delay, repeating every period above 0, and records it. */
  public void setAlarm(String name, long delay, long period) {
    // Because of getClass(), a PeriodicReceiver instance targets PeriodicReceiver, so its alarm
    // fires as PERIODIC.
    final PendingIntent operation = operation(new Intent(ClientIdentity.appContext, getClass()).putExtra(NAME, name),
        name, PendingIntent.FLAG_UPDATE_CURRENT);
    // The time is wall-clock time with RTC_WAKEUP: a delay of 5000 fires about five seconds from
    // now and wakes the device.
    final long at = System.currentTimeMillis() + delay;
    if (period > 0) {
      alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, at, period, operation);
    } else {
      alarmManager().set(AlarmManager.RTC_WAKEUP, at, operation);
    }
    AlarmDatabase.getInstance().add(name);
  }

  /** Cancels the recorded routines' alarms that were set with the intent. */
  public void cancelAll(Intent intent) {
    for (String name : AlarmDatabase.getInstance().names()) {
      cancel(intent, name);
    }
  }

  static void cancel(Intent intent, String name) {
    // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a name without an
    // alarm is skipped.
    final PendingIntent operation = operation(intent, name, PendingIntent.FLAG_NO_CREATE);
    if (operation != null) {
      alarmManager().cancel(operation);
      operation.cancel();
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final PendingResult result = goAsync();
    // The name is read before the handoff. goAsync keeps the broadcast alive until finish() is
    // called after the run.
    final ServiceParams params = ServiceParams.event(event(), intent.getStringExtra(NAME));
    RoutineService.EXECUTOR.execute(() -> {
      RoutineService.run(context, params);
      result.finish();
    });
  }
}
