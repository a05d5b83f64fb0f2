/*
 * Routines come in as parsed Routine objects but are removed by name. Events arrive with an extra
 * string beside them, and the mode is a bare int.
 */
package app.scheduling;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.List;

/**
 * The current SDK's routines: registered from the remote config, run on their events and alarms.
 */
public interface RoutineScheduler {

  void cancelAllAlarms();

  void cancelAllJobs();

  void performTasksForEvent(ScheduleManager.Event event, String extra);

  void resetAll();

  void removeRoutine(String routineName);

  void removeRoutines(List<String> routineNames);

  void registerOrUpdateRoutine(Routine routine);

  void setMode(int mode);
}
