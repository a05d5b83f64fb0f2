package com.raltatia.sdk.domain.schedule

/** INTERVAL measures each run from the last one; PERIODIC keeps fixed slots from when the task was added. */
enum class ScheduleType { INTERVAL, PERIODIC }
