/*
 * Holds one instance, created eagerly, which getInstance always returns.
 */
package app.sdk.device;

/**
 * The SDK's device access point, one shared instance.
 */
public final class DeviceApi {
    private static final DeviceApi INSTANCE = new DeviceApi();

    public static DeviceApi getInstance() {
        return INSTANCE;
    }
}
