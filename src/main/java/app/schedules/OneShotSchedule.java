/*
 * A time-based schedule with no period field; it only passes the event, delay and waits on.
 */
package app.schedules;

import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.util.List;

public class OneShotSchedule extends TimeBasedSchedule {

  public OneShotSchedule(Event event, long delay, List<Event> eventsToWaitFor) {
    super(event, delay, eventsToWaitFor);
  }
}
