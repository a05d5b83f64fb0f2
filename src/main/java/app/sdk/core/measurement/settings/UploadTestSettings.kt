/*
 * Gathers the inputs for one upload test, built once per settings object: a logger, one random
 * payload and a ServerLookup. Its two probes read the battery and location state anew on each
 * call.
 */
package app.sdk.core.measurement.settings

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.BatteryManager
import app.monitor.storage.ConnectionInfo
import app.sdk.core.speedtest.test.http.ServerLookup
import app.sdk.core.speedtest.test.http.upload.TestLogger
import app.telephony.CellInfoReader
import java.util.Random

/** What an upload test takes from the device: its event log, its payload (random bytes), the networks, and the device's state. */
class UploadTestSettings(private val context: Context, connection: ConnectionInfo, telephony: CellInfoReader) {
    val testLogger = TestLogger()
    /**
     * 64 KiB is the block Uploader.post writes over and over, so a 1,048,576-byte request takes 16
     * writes.
     */
    val payload = ByteArray(64 * 1024).also { Random().nextBytes(it) }
    val serverLookup = ServerLookup(context, connection, telephony)
    val testStatesFactory = TestStates.Factory

    /**
     * A null receiver returns the sticky battery intent without registering anything; with no
     * intent or no status, the result is -1.
     */
    fun getChargingState(): Int = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        ?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1

    /**
     * The result is 1 when the GPS or network provider is enabled, otherwise 0, including when the
     * service is missing.
     */
    fun getLocationState(): Int = context.getSystemService(LocationManager::class.java)
        ?.takeIf { it.isProviderEnabled(LocationManager.GPS_PROVIDER) || it.isProviderEnabled(LocationManager.NETWORK_PROVIDER) }
        ?.let { 1 } ?: 0
}
