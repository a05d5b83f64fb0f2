/*
 * Registers a receiver on the application context when run, so the registration outlives the
 * passed context. On Android 13 and later it passes RECEIVER_NOT_EXPORTED, which keeps other apps
 * from sending it broadcasts.
 */
package app.sdk.lifecycle.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

/**
 * Registers a receiver with the application context when run.
 */
class ReceiverRegistrar(
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val filter: IntentFilter
) : Runnable {
    override fun run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.applicationContext.registerReceiver(receiver, filter)
        }
    }
}
