/*
 * Round-trips a request through a BaseBundle: writeTo stores action, event and extra under fixed
 * keys, and from reads them back. event builds an EVENT request that carries the enum constant's
 * name. from with null extras gives a request whose fields are all null.
 */
package app.scheduling;

import android.os.BaseBundle;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * What the routine service is asked to do, carried in its intent or job extras.
 */
public class ServiceParams {

  /** Starts the current SDK: crash reporting and its remote config. */
  public static final String START = "start";

  /** Runs the routines of an event, with its extra (the routine of an alarm). */
  public static final String EVENT = "event";

  /**
   * The EVENT constant, "event", serves both as an action value and as the key that holds the
   * event name.
   */
  private static final String ACTION = "action";
  private static final String EXTRA = "extra";

  public final String action;
  public final String event;
  public final String extra;

  public ServiceParams(String action) {
    this(action, null, null);
  }

  public ServiceParams(String action, String event, String extra) {
    this.action = action;
    this.event = event;
    this.extra = extra;
  }

  public static ServiceParams event(ScheduleManager.Event event, String extra) {
    return new ServiceParams(EVENT, event.name(), extra);
  }

  public static ServiceParams from(BaseBundle extras) {
    return extras == null ? new ServiceParams(null)
        : new ServiceParams(extras.getString(ACTION), extras.getString(EVENT), extras.getString(EXTRA));
  }

  public void writeTo(BaseBundle extras) {
    // Null fields are written as null strings, so from reads them back as null.
    extras.putString(ACTION, action);
    extras.putString(EVENT, event);
    extras.putString(EXTRA, extra);
  }
}
