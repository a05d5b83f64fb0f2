/*
 * Names the jobs a task can run and maps the names in configs to them.
 */
package com.raltatia.sdk.data.job

/**
 * The jobs a task can run, by the name the configs use. The order is the app's: SpeedTestController
 * picks a result's mapper by ordinal (0 and 6 to 9 give it no result), so entries keep their places.
 * The four reserved places have no job in this SDK.
 */
enum class JobType {
    UPDATE_CONFIG,
    CORE,
    SERVER_SELECTION,
    LATENCY,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    RESERVED_6,
    RESERVED_7,
    RESERVED_8,
    RESERVED_9,
    SEND_RESULTS,
    UDP,
    TRACEROUTE;

    companion object {
        /**
         * The match ignores case: "download_speed" gives DOWNLOAD_SPEED. A null or unknown name
         * gives null.
         */
        @JvmStatic
        fun fromName(name: String?): JobType? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
