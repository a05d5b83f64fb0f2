/*
 * Keeps the process-wide SDK configuration and turns user consent plus that configuration into SDK
 * enable, disable and data-collection calls. The single instance is created lazily through
 * SingletonHolder. sdkConfig is the state shared with ConfigUpdateTask, which sets it and then
 * calls applyConsent, ensureConfig and scheduleConfigRefresh. hasUserAgreed is the consent check
 * that every other decision here relies on.
 */
package app.sdk.lifecycle

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.core.identity.ClientIdentity
import app.sdk.device.DeviceApi
import app.sdk.lifecycle.process.AllowedPackages
import app.sdk.lifecycle.receiver.ReceiverRegistrar
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import com.raltatia.sdk.domain.CollectionSdk
import com.raltatia.sdk.domain.disableSdk
import com.raltatia.sdk.domain.enableSdk
import com.raltatia.sdk.domain.getFrontConfig
import com.raltatia.sdk.domain.initialiseDisabled
import com.raltatia.sdk.domain.initialiseForFrontConfig
import com.raltatia.sdk.domain.model.SdkConfig
import com.raltatia.sdk.domain.updateDeviceIdTime
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.migration.FrontConfigAlarmReceiver
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

/**
 * Manages the SDK lifecycle.
 */
@SuppressLint("NewApi")
class SdkLifecycleManager private constructor() {

    /**
     * Null until a stored or fetched config is loaded; applyConsent treats null as disabled, and
     * scheduleConfigRefresh falls back to the one-day default.
     */
    var sdkConfig: SdkConfig? = null
    private val preferences: PreferencesManager = PreferencesManager.getInstance()

    /**
     * The instance is built on first access, and JVM class initialisation makes that creation
     * happen once.
     */
    private object SingletonHolder {
        val instance = SdkLifecycleManager()
    }

    companion object {
        /**
         * One day, or 86,400,000 ms, used when no config supplies a refresh period.
         */
        private val DEFAULT_CONFIG_REFRESH_PERIOD = TimeUnit.DAYS.toMillis(1)

        @JvmStatic val instance: SdkLifecycleManager
            get() = SingletonHolder.instance
    }

    fun initialise(context: Context, bootReceiver: Boolean) {
        val receiver = AppUpgradedReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
        // The package-replaced receiver is registered on a new cached thread pool rather than on
        // the caller's thread.
        Executors.newCachedThreadPool().execute(ReceiverRegistrar(context, receiver, filter))
        AllowedPackages.isAllowed(context, false)
        CollectionSdk.initialiseDisabled(
                context,
                "QL0KOBjM19ayDvr/KgaGHES/0GBvSeslKhm0eQM1w4k2KWobYyV4DEzE/3xtdrBpb47YrvOLNuaysfmHC8DrQM6NCQbDvpe55IpcBoHP0i0rgv1aoZ1IpIbK6KkuSjyYONgDjyAFQanlrPxXdl87J6a7YwvoYS/C2K21bVg+EUS25W9Vk5ylhE250zsUll7dqfAzmix56HQAvfs5n6+Xkguj35DkvMf9Lk5PHQzocNVR8dp8g2o4LYYKxTYJjnu/hGLLXzQzaiSEzXXxlDCXMU3oNEeAXLbhECJRpvE2LWd9iK3CNmlB7r8Yb/YcQN8bDEQTGFKr9me85cKO1jSdb3EixI9dDCmufPXDzQYv14pRv5GCm6TSKqMYlW4jAbENqLEEVZj5SDfqj3TA0PPxlyRmjj4KRlaBgDkNkoMTo31Za7GBrPrqdf3f/oK4Ll+LMaT3Iscd8iRE1fzjHQsykkMKI/3PdaUftUbDo5NyaPs/fRbkets1ToKsty7EcUHEzhutFwzPYKtXLqVbO4qCoiw7MmsuPOlh5YfZCKzxE7XtQX7bZ2tir7EV9n6FVr2ifimNZoweUvem4Llzzv03q1+VJQkMRui/udZqRQ67dU4zZhBIcPA0wG721VKObbTl4/HJ6xtXvxUvlN2Y/z3tbw=="
        )
        val identifier = ClientIdentity.getClientIdentifier(context)
        CollectionSdk.updateDeviceIdTime(identifier)
        // Only outside allowed packages and outside the SDK's own process is the SDK initialised
        // for front config; the stored config is read into sdkConfig when its callback runs.
        if (!AllowedPackages.isAllowed(context, false) && !CollectionSdk.isSdkProcess()) {
            CollectionSdk.initialiseForFrontConfig(
                    context,
                    "QL0KOBjM19ayDvr/KgaGHES/0GBvSeslKhm0eQM1w4k2KWobYyV4DEzE/3xtdrBpb47YrvOLNuaysfmHC8DrQM6NCQbDvpe55IpcBoHP0i0rgv1aoZ1IpIbK6KkuSjyYONgDjyAFQanlrPxXdl87J6a7YwvoYS/C2K21bVg+EUS25W9Vk5ylhE250zsUll7dqfAzmix56HQAvfs5n6+Xkguj35DkvMf9Lk5PHQzocNVR8dp8g2o4LYYKxTYJjnu/hGLLXzQzaiSEzXXxlDCXMU3oNEeAXLbhECJRpvE2LWd9iK3CNmlB7r8Yb/YcQN8bDEQTGFKr9me85cKO1jSdb3EixI9dDCmufPXDzQYv14pRv5GCm6TSKqMYlW4jAbENqLEEVZj5SDfqj3TA0PPxlyRmjj4KRlaBgDkNkoMTo31Za7GBrPrqdf3f/oK4Ll+LMaT3Iscd8iRE1fzjHQsykkMKI/3PdaUftUbDo5NyaPs/fRbkets1ToKsty7EcUHEzhutFwzPYKtXLqVbO4qCoiw7MmsuPOlh5YfZCKzxE7XtQX7bZ2tir7EV9n6FVr2ifimNZoweUvem4Llzzv03q1+VJQkMRui/udZqRQ67dU4zZhBIcPA0wG721VKObbTl4/HJ6xtXvxUvlN2Y/z3tbw=="
            ) { this.sdkConfig = this.readFrontConfig() }

        }
        // DelayedInitTask is also skipped when the call comes from the boot receiver.
        if (!AllowedPackages.isAllowed(context, false) && !CollectionSdk.isSdkProcess() && !bootReceiver)
            Executors.newCachedThreadPool().execute(DelayedInitTask(this, context))
    }

    fun applyConsent(context: Context) {
        // Agreement is read before setDataCollection and again after it, and the second reading
        // decides consent and enabling.
        val agreedToCollectData = hasUserAgreed(context)

        // Data collection is set ON only when the current SDK is enabled and the user agreed;
        // every other case sets it to 0.
        if (sdkConfig?.currentSdkEnabled == true) {
            try {
                if (agreedToCollectData) {
                    ClientIdentity.setDataCollection(context, PreferencesManager.DataCollection.ON.value)
                } else {
                    ClientIdentity.setDataCollection(context, 0)
                }
            } catch (e: SdkNotInitialisedException) { // Ignore this exception.
            }
        } else {
            try {
                ClientIdentity.setDataCollection(context, 0)
            } catch (e: SdkNotInitialisedException) { // Ignore this exception.
            }
        }
        val agreedAfterUpdate = hasUserAgreed(context)
        if (agreedAfterUpdate) {
            preferences.setDataCollectionConsent(true)
            CollectionSdk.giveDataCollectionConsent(context)
        } else {
            preferences.setDataCollectionConsent(false)
            CollectionSdk.withdrawDataCollectionConsent(context)
        }
        // If newSdkEnabled is true and the user agreed, the SDK is enabled. If it is false or
        // there is no config, the SDK is disabled. If it is true without agreement, neither call
        // is made.
        if (sdkConfig?.newSdkEnabled == true) {
            if (agreedAfterUpdate) {
                CollectionSdk.enableSdk(context)
            }
        } else {
            CollectionSdk.disableSdk(context)
        }
    }

    fun ensureConfig(context: Context) {
        if (sdkConfig != null) {
            return
        }
        if (readFrontConfig() != null) {
            sdkConfig = readFrontConfig()
        } else {
            // With no config anywhere the SDK is disabled, yet data collection is still set ON
            // when hasUserAgreed is true.
            CollectionSdk.disableSdk(context)
            if (hasUserAgreed(context)) {
                try {
                    ClientIdentity.setDataCollection(context, PreferencesManager.DataCollection.ON.value)
                } catch (e: SdkNotInitialisedException) { // Ignore this exception.
                }
            }
        }
    }

    fun hasUserAgreed(context: Context): Boolean {
        // This returns false whenever the data-collection preference is off. Otherwise it returns
        // true if the user agreed or has not yet seen the agreement screen. A user who saw the
        // screen and did not agree gets false; one who has not seen it gets true whatever the
        // agreed flag holds.
        if (preferences.isDataCollectionEnabled()) {
            val hasUserAgreedToCollectData = preferences.getPreferences(context)
                    .getBoolean("pref_has_user_agreed_to_collect_data", false)
            val hasUserSeenAgreeScreen = preferences.getPreferences(context)
                    .getBoolean("pref_has_user_seen_agreement_activity", false)
            return hasUserAgreedToCollectData || !hasUserSeenAgreeScreen
        }
        return false
    }

    fun scheduleConfigRefresh(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val startServiceIntent = Intent(context, FrontConfigAlarmReceiver::class.java)
        // The fixed request code and FLAG_UPDATE_CURRENT give the same PendingIntent on every
        // call, so AlarmManager replaces the earlier alarm instead of adding another.
        val startServicePendingIntent =
            PendingIntent.getBroadcast(context, 123456, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val inactivePeriod: Long = sdkConfig?.refreshPeriodInMillis ?: Companion.DEFAULT_CONFIG_REFRESH_PERIOD
        // Example: with no config, a call at time T schedules the alarm for T plus 86,400,000 ms.
        val scheduledStartTime = System.currentTimeMillis() + inactivePeriod
        DeviceApi.getInstance()
        // setExact needs API 19; RTC alarms use wall-clock time and do not wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, scheduledStartTime, startServicePendingIntent)
        } else {
            am.set(AlarmManager.RTC, scheduledStartTime, startServicePendingIntent)
        }
    }

    fun readFrontConfig(): SdkConfig? {
        val frontConfig = CollectionSdk.getFrontConfig()
        // Returns null when the SDK has no front config or any link in the chain is missing.
        return frontConfig?.bundle?.sdkConfig
    }

    /**
     * Records consent in preferences and the SDK only; enabling the SDK is left to applyConsent.
     */
    fun grantConsent(context: Context) {
        preferences.setDataCollectionConsent(true)
        CollectionSdk.giveDataCollectionConsent(context)
    }

}
