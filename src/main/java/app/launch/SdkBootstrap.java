/*
 * Sets up Sentry error reporting when a DSN is given, tagging the context with the device id time
 * and the SDK version string.
 */
package app.launch;

import android.content.Context;
import android.text.TextUtils;

import com.raltatia.datacollection.measurements.invariable.Installation;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.dsn.InvalidDsnException;

public class SdkBootstrap {

  public static SdkBootstrap instance;

  public SdkBootstrap(Context context, String dsn) {
    if (TextUtils.isEmpty(dsn)) {
      return;
    }
    // An invalid DSN is swallowed, so construction never throws because of it.
    try {
      Sentry.init(dsn, new AndroidSentryClientFactory(context));
      Sentry.getContext()
          .addTag("device_id_time", Installation.getInstance().getDeviceIdTime());
      Sentry.getContext()
          .addTag("ndc_vrs", "74.2.2");
    } catch (InvalidDsnException e) {
    }
  }
}
