/*
 * Singleton implementing DeviceSettings. It derives one TelephonyManager per active subscription
 * through createForSubscriptionId and falls back to the default manager.
 */
package sdk.collection.core.device;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** The device as the current SDK sees it. */
public final class DeviceManager implements DeviceSettings {
    public static final DeviceManager INSTANCE = new DeviceManager();

    @Override
    public List<TelephonyManager> getTelephonyManagers(Context context) {
        final TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        final List<TelephonyManager> managers = new ArrayList<>();
        try {
            final List<SubscriptionInfo> subscriptions =
                    context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
            // getActiveSubscriptionInfoList may return null, which is treated like an empty list.
            if (subscriptions != null) {
                for (SubscriptionInfo subscription : subscriptions) {
                    managers.add(telephonyManager.createForSubscriptionId(subscription.getSubscriptionId()));
                }
            }
        } catch (SecurityException e) {
            // Without the phone-state permission only the default manager is known.
        }
        // Callers always get at least one element: two active SIMs give two managers, and none
        // gives the default manager.
        if (managers.isEmpty()) {
            managers.add(telephonyManager);
        }
        return managers;
    }
}
