/*
 * Holds one interrupting event and the events that resume the routine. The constructor keeps the
 * caller's list itself, so later changes to that list show here.
 */
package app.interrupters;

import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.util.List;

/**
 * An event that interrupts a routine, and the events that resume it.
 */
public class Interrupter {

  public final Event event;
  public final List<Event> resumeEvents;

  public Interrupter(Event event, List<Event> resumeEvents) {
    this.event = event;
    this.resumeEvents = resumeEvents;
  }
}
