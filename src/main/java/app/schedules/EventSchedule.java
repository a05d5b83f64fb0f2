/*
 * An immutable holder of an event name; subclasses add the timing.
 */
package app.schedules;

/**
 * What the schedule manager starts and stops: the monitoring of the event of this name.
 */
public class EventSchedule {

  public final String name;

  public EventSchedule(String name) {
    this.name = name;
  }
}
