package app.sdk.model

import app.sdk.holder.Endpoint

/**
 * A task's speed test as the back config gives it (download_config): durations (ms, background and
 * foreground), threads, a data cap in kB (0 or null: none) and timeouts (ms) of download and upload;
 * the latency probes; and the servers (details).
 */
data class DownloadConfig(
    @JvmField val downloadDurationBg: Int,
    @JvmField val downloadDurationFg: Int,
    @JvmField val downloadThreads: Int,
    @JvmField val downloadThresholdInKilobytes: Long?,
    @JvmField val downloadTimeout: Int,
    @JvmField val numPings: Int,
    @JvmField val pingMaxDuration: Int,
    @JvmField val pingTimeout: Int,
    @JvmField val pingWaitTime: Long,
    @JvmField val uploadDurationBg: Int,
    @JvmField val uploadDurationFg: Int,
    @JvmField val uploadThreads: Int,
    @JvmField val uploadThresholdInKilobytes: Long?,
    @JvmField val uploadTimeout: Int,
    @JvmField val details: ConfigDetails?
)

/**
 * The speed-test servers in the order they are preferred (primary, secondary, tertiary), how one is
 * chosen, and per network generation (app.util.CurrentSdkUtils.Generation's ordinal) the latency in
 * ms by which a preferred server may be slower than the fastest and still be chosen.
 */
data class ConfigDetails(
    val selectionMethod: String,
    val primaryEndpoints: List<Endpoint>,
    val secondaryEndpoints: List<Endpoint>,
    val tertiaryEndpoints: List<Endpoint>,
    val typeValue0: Int,
    val typeValue1: Int,
    val typeValue2: Int,
    val typeValue3: Int,
    val typeValue4: Int,
    val typeValue5: Int
)
