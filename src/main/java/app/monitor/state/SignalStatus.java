package app.monitor.state;

/**
 * Boxed Boolean and Integer getters can return null, so check before unboxing.
 */
public interface SignalStatus {
    Boolean isEnabled();

    Boolean isRoaming();

    /** Whether the app may read the phone state. */
    Boolean isPhoneStateGranted();

    int getSignalStrength();

    /** Whether the app may read the fine location. */
    boolean isFineLocationGranted();

    boolean isCharging();

    int getBatteryLevel();

    Integer getCellId();

    int getNetworkType();

    Boolean isWifi();

    Boolean isAirplaneMode();
}
