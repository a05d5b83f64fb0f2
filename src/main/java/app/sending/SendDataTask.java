/*
 * Builds one JSON body from the device id time, the schedule name and every row read from the
 * sending database, then posts it.
 */
package app.sending;

import app.api.ApiClients;
import app.config.RemoteConfig;

import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.datacollection.sending.SendingDatabase;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the saved data in one post; the rows it sent are removed once the server took them.
 */
public class SendDataTask {

  public final ApiClients client;

  public SendDataTask(ApiClients client, RemoteConfig config) {
    this.client = client;
  }

  public void send(SendingDatabase.SendRequest schedule) {
    final SendingDatabase database = SendingDatabase.getInstance();
    final JSONArray data = new JSONArray();
    // read fills the array and gives the id that bounds the removal below, so a success removes
    // only rows up to it.
    final long lastId = database.read(data);
    try {
      final String body = new JSONObject()
          .put("device_id_time", Installation.getInstance().getDeviceIdTime())
          .put("schedule", schedule.sendSchedule.name())
          .put("data", data).toString();
      // Integer division keeps the hundreds digit, so any status from 200 to 299 counts as
      // success. Any other status, or an IOException or JSONException, removes nothing and records
      // no send time.
      if (client.post(body) / 100 == 2) {
        database.removeUpTo(lastId);
        SendSingleDatabase.sent(schedule.sendSchedule, System.currentTimeMillis());
      }
    } catch (IOException | JSONException ignored) {
    }
  }
}
