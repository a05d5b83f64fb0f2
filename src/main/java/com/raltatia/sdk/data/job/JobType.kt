package com.raltatia.sdk.data.job

/**
 * The jobs a task can run, by the name the configs use.
 */
enum class JobType {
    UPDATE_CONFIG,
    SEND_RESULTS,
    UDP,
    CORE;

    companion object {
        @JvmStatic
        fun fromName(name: String?): JobType? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
