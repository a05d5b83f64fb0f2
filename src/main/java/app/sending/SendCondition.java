/*
 * Both conditions must hold: at least one saved row, and the interval reached. For example, with
 * send_interval_ms set to one hour and the last send 90 minutes ago, it sends; with none saved, it
 * never does.
 */
package app.sending;

import app.config.RemoteConfig;

import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.datacollection.sending.SendSingleDatabase.SendSchedule;
import com.raltatia.datacollection.sending.SendingDatabase;

/**
 * Saved data is due to be sent once the send interval of the config (a day by default) has passed
 * since the last daily send.
 */
public final class SendCondition {

  public static boolean shouldSend(RemoteConfig config, SendingDatabase database) {
    final long interval = config.backgroundConfig.json.optLong("send_interval_ms", SendSchedule.DAILY.period);
    return database.count() > 0
        && System.currentTimeMillis() - SendSingleDatabase.lastSent(SendSchedule.DAILY) >= interval;
  }
}
