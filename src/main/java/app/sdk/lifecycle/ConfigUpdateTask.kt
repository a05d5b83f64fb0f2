/*
 * Runs one front-config refresh and reacts to its outcome through the ConfigInitialiser callbacks.
 * run() first requires user agreement; without it, it only schedules the next refresh. When the
 * lifecycle manager holds no config yet, the SDK is initialised for front config, the update
 * starts inside that callback, and run() blocks on the latch until a callback fires. With a config
 * already present, it updates without waiting. Each of the three callbacks schedules the next
 * refresh, calls onDone and counts the latch down.
 */
package app.sdk.lifecycle

import android.content.Context
import app.core.log.DtLog
import app.sdk.api.ConfigError
import com.raltatia.sdk.data.task.FrontConfigUpdater
import com.raltatia.sdk.domain.CollectionSdk
import com.raltatia.sdk.domain.ConfigUpdater
import com.raltatia.sdk.domain.initialiseForFrontConfig
import com.raltatia.sdk.domain.model.SdkConfig
import com.raltatia.sdk.domain.startCollection
import com.raltatia.sdk.domain.task.ConfigInitialiser
import java.util.concurrent.CountDownLatch

/**
 * Task for updating of the configuration.
 */
internal class ConfigUpdateTask internal constructor(
    private val context: Context, private val sdkLifecycle: SdkLifecycleManager,
    private val onDone: () -> Unit
) : Runnable, ConfigInitialiser.OnConfigUpdatedListener {
    /**
     * Counted down by each callback, not-modified included; run() waits on it only in the
     * no-config branch, holding this task's monitor, so the callbacks count down without it.
     */
    private val latch = CountDownLatch(1)
    override fun run() {
        // Without agreement nothing is fetched, but the alarm is still re-armed so the check
        // repeats later.
        if (!sdkLifecycle.hasUserAgreed(context)) {
            sdkLifecycle.scheduleConfigRefresh(context)
            return
        }
        if (sdkLifecycle.sdkConfig == null) {
            CollectionSdk.initialiseForFrontConfig(
                    context,
                    "QL0KOBjM19ayDvr/KgaGHES/0GBvSeslKhm0eQM1w4k2KWobYyV4DEzE/3xtdrBpb47YrvOLNuaysfmHC8DrQM6NCQbDvpe55IpcBoHP0i0rgv1aoZ1IpIbK6KkuSjyYONgDjyAFQanlrPxXdl87J6a7YwvoYS/C2K21bVg+EUS25W9Vk5ylhE250zsUll7dqfAzmix56HQAvfs5n6+Xkguj35DkvMf9Lk5PHQzocNVR8dp8g2o4LYYKxTYJjnu/hGLLXzQzaiSEzXXxlDCXMU3oNEeAXLbhECJRpvE2LWd9iK3CNmlB7r8Yb/YcQN8bDEQTGFKr9me85cKO1jSdb3EixI9dDCmufPXDzQYv14pRv5GCm6TSKqMYlW4jAbENqLEEVZj5SDfqj3TA0PPxlyRmjj4KRlaBgDkNkoMTo31Za7GBrPrqdf3f/oK4Ll+LMaT3Iscd8iRE1fzjHQsykkMKI/3PdaUftUbDo5NyaPs/fRbkets1ToKsty7EcUHEzhutFwzPYKtXLqVbO4qCoiw7MmsuPOlh5YfZCKzxE7XtQX7bZ2tir7EV9n6FVr2ifimNZoweUvem4Llzzv03q1+VJQkMRui/udZqRQ67dU4zZhBIcPA0wG721VKObbTl4/HJ6xtXvxUvlN2Y/z3tbw=="
            ) {
                val initUpdater : ConfigUpdater = FrontConfigUpdater().create()
                initUpdater.setOnUpdatedListener(this@ConfigUpdateTask)
                initUpdater.updateFrontConfig()
                initUpdater.setOnUpdatedListener(null)
            }
            // Wait until the first config update has finished
            synchronized(this) {
                try {
                    latch.await()
                } catch (e: InterruptedException) {
                    DtLog.e("ConfigUpdaterTask", e)
                }
            }
        } else {
            val configUpdater : ConfigUpdater = FrontConfigUpdater().create()
            configUpdater.setOnUpdatedListener(this@ConfigUpdateTask)
            configUpdater.updateFrontConfig()
            configUpdater.setOnUpdatedListener(null)
        }
    }

    override fun onConfigUpdated(config: SdkConfig?) {
        // A null config is stored as is; completeUpdate then applies consent against it.
        sdkLifecycle.sdkConfig = config
        completeUpdate()
    }

    override fun onConfigNotModified() {
        sdkLifecycle.scheduleConfigRefresh(context)
        // When the config has not changed, collection starts only if the config already held
        // enables the new SDK.
        if (sdkLifecycle.sdkConfig?.newSdkEnabled == true) {
            CollectionSdk.startCollection(context)
        }
        onDone()
        latch.countDown()
    }

    override fun onConfigUpdateError(error: ConfigError?) {
        sdkLifecycle.scheduleConfigRefresh(context)
        // ensureConfig falls back to a stored front config when none is held in memory.
        sdkLifecycle.ensureConfig(context)
        onDone()
        latch.countDown()
    }

    private fun completeUpdate() {
        sdkLifecycle.scheduleConfigRefresh(context)
        sdkLifecycle.applyConsent(context)
        onDone()
        latch.countDown()
    }
}
