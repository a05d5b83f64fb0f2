package com.raltatia.sdk.data.measurements.datausagereading

/** What a traffic counter counts. */
enum class DataUnit { BYTES, PACKETS }
