/*
 * Adds a period, stored as given, to the time-based schedule; Routine builds one whenever its JSON
 * has a "period" key, even if that period is 0.
 */
package app.schedules;

import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.util.List;

/** An alarm that goes off again every period. */
public class PeriodicSchedule extends TimeBasedSchedule {

  public final long period;

  public PeriodicSchedule(Event event, long delay, List<Event> eventsToWaitFor, long period) {
    super(event, delay, eventsToWaitFor);
    this.period = period;
  }
}
