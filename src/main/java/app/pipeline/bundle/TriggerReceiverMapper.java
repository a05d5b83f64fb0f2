/*
 * Maps a trigger type to the broadcast receiver type that serves it by the trigger's enum ordinal,
 * with several ordinals sharing one receiver type.
 */
package app.pipeline.bundle;

import com.raltatia.sdk.data.receiver.ReceiverType;
import com.raltatia.sdk.data.trigger.TriggerType;

import app.core.sdk.domain.mapper.Mapper;

public final class TriggerReceiverMapper implements Mapper<TriggerType, ReceiverType> {
  @Override
  public ReceiverType map(TriggerType obj) {
    // Matched by the declaration order of TriggerType
    switch (obj.ordinal()) {
      case 1:
      case 2:
      case 3:
      case 4:
        return ReceiverType.WIFI_STATE;
      case 5:
      case 6:
        return ReceiverType.POWER_STATE;
      case 8:
        return ReceiverType.DEVICE_SHUTDOWN;
      case 9:
      case 10:
        return ReceiverType.BATTERY_STATE;
      case 11:
      case 12:
        return ReceiverType.SCREEN_STATE;
      case 13:
      case 14:
        return ReceiverType.CALL_STATE;
      // Ordinals 0 and 7, and any above 14, have no receiver and yield null; a null trigger throws
      // NullPointerException at ordinal().
      default:
        return null;
    }
  }
}
