/*
 * Abstracts how routine work is started from a context and service parameters.
 */
package app.launch;

import android.content.Context;

import app.scheduling.ServiceParams;

public interface ServiceStarter {

  void start(Context context, ServiceParams serviceParams);
}
