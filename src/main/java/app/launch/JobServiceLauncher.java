/*
 * Starts routine work through the job service, swallowing IllegalStateException and
 * SecurityException so that a refused start never reaches the caller.
 */
package app.launch;

import android.content.Context;

import app.scheduling.ServiceParams;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;

public class JobServiceLauncher implements ServiceStarter {

  @Override
  public void start(Context context, ServiceParams serviceParams) {
    try {
      RoutineManagerJobService.start(context, serviceParams);
    } catch (IllegalStateException
        | SecurityException exception) {
    }
  }
}
