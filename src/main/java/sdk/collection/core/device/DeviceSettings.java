package sdk.collection.core.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/** What the current SDK's measurements ask of the device. */
public interface DeviceSettings {
    /** A telephony manager per active SIM subscription, or the default one when none can be listed. */
    List<TelephonyManager> getTelephonyManagers(Context context);
}
