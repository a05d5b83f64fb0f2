package app.sdk.device;

import android.os.Build;

/**
 * The device's API level, shared by the SDK.
 */
public final class DeviceApi {
    private static final DeviceApi INSTANCE = new DeviceApi();

    public final int apiLevel = Build.VERSION.SDK_INT;

    public static DeviceApi getInstance() {
        return INSTANCE;
    }
}
