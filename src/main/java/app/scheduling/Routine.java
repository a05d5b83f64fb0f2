/*
 * Parses one routine object in the constructor. It throws JSONException when name, measurement or
 * event is missing, and IllegalArgumentException for an unknown event name. The schedule is
 * periodic when a "period" key exists and one-shot otherwise; both get the delay, 0 when absent,
 * and the wait-for events. Each interrupter pairs its event with the events that resume it.
 */
package app.scheduling;

import app.interrupters.Interrupter;
import app.schedules.OneShotSchedule;
import app.schedules.PeriodicSchedule;
import app.schedules.RoutineSchedule;

import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A routine of the remote config: {"name", "measurement", "save", "event", "delay", "period" (none:
 * once), "wait_for": [events], "interrupters": [{"event", "resume": [events]}]}.
 */
public class Routine {

  public final String name;
  public final String measurement;
  public final boolean save;
  public final RoutineSchedule schedule;
  public final List<Interrupter> interrupters = new ArrayList<>();

  public Routine(JSONObject json) throws JSONException {
    name = json.getString("name");
    measurement = json.getString("measurement");
    // A missing "save" reads as false.
    save = json.optBoolean("save");
    final Event event = Event.valueOf(json.getString("event"));
    final List<Event> waits = events(json.optJSONArray("wait_for"));
    schedule = json.has("period")
        ? new PeriodicSchedule(event, json.optLong("delay"), waits, json.getLong("period"))
        : new OneShotSchedule(event, json.optLong("delay"), waits);
    final JSONArray array = json.optJSONArray("interrupters");
    // A missing interrupters array leaves the list empty.
    for (int i = 0; array != null && i < array.length(); i++) {
      final JSONObject interrupter = array.getJSONObject(i);
      interrupters.add(new Interrupter(Event.valueOf(interrupter.getString("event")),
          events(interrupter.optJSONArray("resume"))));
    }
  }

  /**
   * A null or absent array gives an empty list, while any unknown name throws from Event.valueOf.
   */
  private static List<Event> events(JSONArray names) throws JSONException {
    final List<Event> events = new ArrayList<>();
    for (int i = 0; names != null && i < names.length(); i++) {
      events.add(Event.valueOf(names.getString(i)));
    }
    return events;
  }
}
