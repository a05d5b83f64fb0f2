/*
 * Stores, for each send schedule, the time of its last send in a private SharedPreferences file.
 */
package com.raltatia.datacollection.sending;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.identity.ClientIdentity;

/**
 * When each send schedule last sent data.
 */
public final class SendSingleDatabase {

  public enum SendSchedule {
    /**
     * The period is 24 × 60 × 60 × 1000 ms, one day.
     */
    DAILY(86400000L);

    public final long period;

    SendSchedule(long period) {
      this.period = period;
    }
  }

  private static SharedPreferences preferences() {
    return ClientIdentity.appContext.getSharedPreferences("current_sdk", Context.MODE_PRIVATE);
  }

  /** 0 when the schedule never sent. */
  public static long lastSent(SendSchedule schedule) {
    // The key is built from the constant's name, for example "last_sent_DAILY". sent writes the
    // same key, and its apply() saves asynchronously.
    return preferences().getLong("last_sent_" + schedule, 0L);
  }

  public static void sent(SendSchedule schedule, long time) {
    preferences().edit().putLong("last_sent_" + schedule, time).apply();
  }
}
