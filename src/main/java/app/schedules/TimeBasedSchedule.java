/*
 * Base of the one-shot and periodic schedules, holding the event, the delay and the events to wait
 * for. The list is stored by reference, so later changes its supplier makes to it show here too.
 */
package app.schedules;

import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.util.List;

/**
 * A routine's alarm: set on its event to go off after the delay; when it goes off, the routine
 * runs once each event it waits for holds.
 */
public abstract class TimeBasedSchedule extends RoutineSchedule {

  public final Event event;
  public final long delay;
  public final List<Event> eventsToWaitFor;

  protected TimeBasedSchedule(Event event, long delay, List<Event> eventsToWaitFor) {
    this.event = event;
    this.delay = delay;
    this.eventsToWaitFor = eventsToWaitFor;
  }
}
