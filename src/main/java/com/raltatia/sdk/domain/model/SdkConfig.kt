package com.raltatia.sdk.domain.model

/**
 * The front config's switches: which SDK runs, and how often the front config is fetched again.
 */
data class SdkConfig(
    val refreshPeriodInMillis: Long,
    val currentSdkEnabled: Boolean,
    val newSdkEnabled: Boolean
)
