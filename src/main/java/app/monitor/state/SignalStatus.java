package app.monitor.state;

/**
 * Boxed Boolean and Integer getters can return null, so check before unboxing.
 */
public interface SignalStatus {
    Boolean isEnabled();

    Boolean isRoaming();

    Boolean isConnected();

    int getSignalStrength();

    boolean isScreenOn();

    boolean isCharging();

    int getBatteryLevel();

    Integer getCellId();

    int getNetworkType();

    Boolean isWifi();

    Boolean isAirplaneMode();
}
