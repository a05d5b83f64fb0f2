package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import app.sdk.holder.SdkComponents
import app.sdk.model.CellInfo2

/**
 * The new SDK's public face. The key is kept as the app gives it; it is never decoded.
 */
object CollectionSdk {
    const val SDK_PROCESS_SUFFIX = ":sdk"

    @Volatile
    var key: String? = null
        private set

    @Synchronized
    internal fun initialise(context: Context, key: String) {
        this.key = key
        SdkComponents.initialise(context)
    }

    /** True in the process that the SDK's own components run in. */
    fun isSdkProcess(): Boolean = Application.getProcessName().endsWith(SDK_PROCESS_SUFFIX)

    fun giveDataCollectionConsent(context: Context) {
        SdkComponents.initialise(context)
        SdkComponents.consentStore.setConsent(true)
    }

    fun withdrawDataCollectionConsent(context: Context) {
        SdkComponents.initialise(context)
        SdkComponents.consentStore.setConsent(false)
    }

    fun hasGivenDataCollectionConsent(context: Context): Boolean {
        SdkComponents.initialise(context)
        return SdkComponents.consentStore.hasConsent()
    }

    /** Stops collection: the started flag that startCollection sets is cleared. */
    fun stopDataCollection(context: Context) {
        SdkComponents.initialise(context)
        SdkComponents.context.getSharedPreferences("sdk_collection", Context.MODE_PRIVATE)
            .edit().putBoolean("collection_started", false).apply()
    }

    fun isEnabled(context: Context): Boolean {
        SdkComponents.initialise(context)
        return SdkComponents.configRepository.isEnabled
    }
}

/** Initialises the SDK without enabling it; the front config decides that later. */
fun CollectionSdk.initialiseDisabled(context: Context, key: String) = initialise(context, key)

/** Initialises the SDK, then runs the given step (the front config update) on this thread. */
fun CollectionSdk.initialiseForFrontConfig(context: Context, key: String, onInitialised: () -> Unit) {
    initialise(context, key)
    onInitialised()
}

fun CollectionSdk.updateDeviceIdTime(deviceIdTime: String?) = SdkComponents.deviceIdProvider.save(deviceIdTime)

fun CollectionSdk.enableSdk(context: Context) {
    SdkComponents.initialise(context)
    SdkComponents.configRepository.setEnabled(true)
}

fun CollectionSdk.disableSdk(context: Context) {
    SdkComponents.initialise(context)
    SdkComponents.configRepository.setEnabled(false)
}

fun CollectionSdk.getFrontConfig(): CellInfo2? = SdkComponents.configRepository.getConfig()

/** Collection starts once the SDK is enabled and consent is given; the flag records that it did. */
fun CollectionSdk.startCollection(context: Context) {
    if (isEnabled(context) && hasGivenDataCollectionConsent(context)) {
        SdkComponents.context.getSharedPreferences("sdk_collection", Context.MODE_PRIVATE)
            .edit().putBoolean("collection_started", true).apply()
    }
}
