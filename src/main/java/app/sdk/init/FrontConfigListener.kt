/*
 * Receives the outcome of a front config fetch and brings SdkLifecycleManager up to date. A new
 * config is stored as it came, while an error or an unchanged config falls back to ensureConfig.
 * Whatever the outcome, the next refresh is scheduled and the one-count latch opens, so a thread
 * waiting on it moves on after the first outcome.
 */
package app.sdk.init

import android.content.Context
import app.sdk.api.ConfigError
import app.sdk.lifecycle.SdkLifecycleManager
import com.raltatia.sdk.domain.model.SdkConfig
import com.raltatia.sdk.domain.task.ConfigInitialiser
import java.util.concurrent.CountDownLatch
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager

/**
 * The config-loading use case: what SdkInitTask works with, and the listener of the front config
 * update that it waits for. Each outcome schedules the next refresh and releases the latch.
 */
class FrontConfigListener(
    val context: Context,
    val preferenceStore: PreferencesManager,
    val sdkController: SdkLifecycleManager,
    val consentGiven: Boolean,
    val callback: Callback?
) : ConfigInitialiser.OnConfigUpdatedListener {
    val latch = CountDownLatch(1)

    interface Callback {
        fun onComplete()
    }

    override fun onConfigUpdated(config: SdkConfig?) {
        sdkController.sdkConfig = config
        sdkController.scheduleConfigRefresh(context)
        sdkController.applyConsent(context)
        // Counting down last means a thread released by the latch already sees the new config and
        // its scheduled refresh.
        latch.countDown()
    }

    override fun onConfigUpdateError(error: ConfigError?) {
        // Unlike the other two outcomes, no consent is applied after an error.
        sdkController.ensureConfig(context)
        sdkController.scheduleConfigRefresh(context)
        latch.countDown()
    }

    override fun onConfigNotModified() {
        sdkController.ensureConfig(context)
        sdkController.scheduleConfigRefresh(context)
        sdkController.applyConsent(context)
        latch.countDown()
    }
}
