/*
 * Runnable that makes sure the stored config is loaded, then applies consent only if a config
 * ended up present.
 */
package app.sdk.lifecycle

import android.content.Context

/**
 * Runs after the start, off the main thread: loads the stored front config and, with one, applies
 * the user's consent to it.
 */
internal class DelayedInitTask(private val manager: SdkLifecycleManager, private val context: Context) : Runnable {
    override fun run() {
        manager.ensureConfig(context)
        if (manager.sdkConfig != null) {
            manager.applyConsent(context)
        }
    }
}
