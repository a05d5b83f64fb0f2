/*
 * Adds a delay and a period to a named event schedule; both are stored as given, with no unit or
 * range checks.
 */
package app.schedules;

/**
 * The alarm of the routine of this name: after the delay, then every period; a period of 0 goes
 * off once.
 */
public class PeriodicEventSchedule extends EventSchedule {

  public final long delay;
  public final long period;

  public PeriodicEventSchedule(String name, long delay, long period) {
    super(name);
    this.delay = delay;
    this.period = period;
  }
}
