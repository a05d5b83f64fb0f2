package app.scheduling;

import android.os.BaseBundle;

/**
 * What the routine service is asked to do, carried in its intent or job extras.
 */
public class ServiceParams {

  /** Starts the current SDK: crash reporting and its remote config. */
  public static final String START = "start";

  private static final String ACTION = "action";

  public final String action;

  public ServiceParams(String action) {
    this.action = action;
  }

  public static ServiceParams from(BaseBundle extras) {
    return new ServiceParams(extras == null ? null : extras.getString(ACTION));
  }

  public void writeTo(BaseBundle extras) {
    extras.putString(ACTION, action);
  }

  @Override
  public String toString() {
    return "ServiceParams{action=" + action + "}";
  }
}
