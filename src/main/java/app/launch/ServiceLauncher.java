/*
 * Starts routine work through the routine service directly; unlike the job-based starter, it
 * catches nothing.
 */
package app.launch;

import android.content.Context;

import app.scheduling.ServiceParams;

import com.raltatia.datacollection.routines.RoutineService;

public class ServiceLauncher implements ServiceStarter {

  @Override
  public void start(Context context, ServiceParams serviceParams) {
    RoutineService.start(context, serviceParams);
  }
}
