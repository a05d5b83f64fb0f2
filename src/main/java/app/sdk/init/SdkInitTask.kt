/*
 * Prepares the collection SDK from a caller-supplied loader. It records the device identity, marks
 * data collection as agreed in preferences and forwards consent. It then either schedules a config
 * refresh or starts front-config initialisation and waits on the loader's latch. The loader's
 * optional callback is notified last, on both branches.
 */
package app.sdk.init

import app.sdk.lifecycle.ConfigListener
import com.raltatia.sdk.domain.CollectionSdk
import com.raltatia.sdk.domain.initialiseForFrontConfig
import com.raltatia.sdk.domain.updateDeviceIdTime
import app.core.identity.ClientIdentity
import ndc.logging.ErrorLog

class SdkInitTask(@JvmField val loader: FrontConfigListener) : Runnable {
    override fun run() {
        val useCase = this.loader
        val ctx = useCase.context
        val identity = ClientIdentity.getClientIdentifier(ctx)
        CollectionSdk.updateDeviceIdTime(identity)
        useCase.preferenceStore.preferences.edit().putBoolean("pref_has_user_agreed_to_collect_data", true).apply()
        // Consent is forwarded only when the loader's flag is set, while the preference write
        // above happens whatever the flag is.
        if (useCase.consentGiven) {
            useCase.sdkController.grantConsent(useCase.context)
        }
        // Without agreement, initialisation is skipped and only a refresh is scheduled, so the
        // latch is never awaited on this branch.
        if (!useCase.sdkController.hasUserAgreed(useCase.context)) {
            useCase.sdkController.scheduleConfigRefresh(useCase.context)
        } else {
            val listener = FrontConfigUpdateAction(useCase)
            CollectionSdk.initialiseForFrontConfig(
                ctx,
                "QL0KOBjM19ayDvr/KgaGHES/0GBvSeslKhm0eQM1w4k2KWobYyV4DEzE/3xtdrBpb47YrvOLNuaysfmHC8DrQM6NCQbDvpe55IpcBoHP0i0rgv1aoZ1IpIbK6KkuSjyYONgDjyAFQanlrPxXdl87J6a7YwvoYS/C2K21bVg+EUS25W9Vk5ylhE250zsUll7dqfAzmix56HQAvfs5n6+Xkguj35DkvMf9Lk5PHQzocNVR8dp8g2o4LYYKxTYJjnu/hGLLXzQzaiSEzXXxlDCXMU3oNEeAXLbhECJRpvE2LWd9iK3CNmlB7r8Yb/YcQN8bDEQTGFKr9me85cKO1jSdb3EixI9dDCmufPXDzQYv14pRv5GCm6TSKqMYlW4jAbENqLEEVZj5SDfqj3TA0PPxlyRmjj4KRlaBgDkNkoMTo31Za7GBrPrqdf3f/oK4Ll+LMaT3Iscd8iRE1fzjHQsykkMKI/3PdaUftUbDo5NyaPs/fRbkets1ToKsty7EcUHEzhutFwzPYKtXLqVbO4qCoiw7MmsuPOlh5YfZCKzxE7XtQX7bZ2tir7EV9n6FVr2ifimNZoweUvem4Llzzv03q1+VJQkMRui/udZqRQ67dU4zZhBIcPA0wG721VKObbTl4/HJ6xtXvxUvlN2Y/z3tbw==",
                ConfigListener(listener)
            )
            // Block until the front config has been loaded
            try {
                // Blocks the running thread until the latch reaches zero. An interruption is
                // logged and execution still falls through to the callback.
                useCase.latch.await()
            } catch (e: InterruptedException) {
                ErrorLog.logException("LoadConfigUseCase", e)
            }
        }
        val callback = useCase.callback
        callback?.onComplete()
    }
}
