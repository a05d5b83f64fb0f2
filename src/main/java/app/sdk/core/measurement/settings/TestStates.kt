/*
 * The Factory companion only forwards to the constructor; UploadTestSettings exposes it as
 * testStatesFactory for building a state snapshot.
 */
package app.sdk.core.measurement.settings

/** The device as a test starts: its battery status (BatteryManager.BATTERY_STATUS_*) and whether location is on (1) or off (0). */
data class TestStates(val charging: Int, val location: Int) {
    companion object Factory {
        fun create(charging: Int, location: Int) = TestStates(charging, location)
    }
}
