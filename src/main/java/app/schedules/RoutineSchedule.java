package app.schedules;

/**
 * When a routine runs.
 */
public abstract class RoutineSchedule {
}
