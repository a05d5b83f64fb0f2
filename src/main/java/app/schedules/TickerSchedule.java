package app.schedules;

/**
 * A schedule that ticks in the running process; the routine scheduler registers none.
 */
public class TickerSchedule extends RoutineSchedule {
}
