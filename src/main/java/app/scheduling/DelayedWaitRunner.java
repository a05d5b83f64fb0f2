/*
 * Posted as a Runnable, it does no work on the posting thread: it hands one task to
 * RoutineService.EXECUTOR. That task calls runTimeBasedRoutine for each name, in list order and
 * with the same event. The list is read when that task runs, not when the runner is built.
 */
package app.scheduling;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.List;

/**
 * Runs the routines that waited for an event, on the routine service's thread.
 */
public class DelayedWaitRunner implements Runnable {

  public final RoutineSchedulerImpl scheduler;
  public final List<String> routineNames;
  public final ScheduleManager.Event event;

  public DelayedWaitRunner(RoutineSchedulerImpl scheduler, List<String> routineNames, ScheduleManager.Event event) {
    this.scheduler = scheduler;
    this.routineNames = routineNames;
    this.event = event;
  }

  @Override
  public void run() {
    RoutineService.EXECUTOR.execute(() -> {
      for (String routineName : routineNames) {
        scheduler.runTimeBasedRoutine(event, routineName);
      }
    });
  }
}
