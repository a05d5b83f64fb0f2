package com.raltatia.sdk.data.measurements.datausagereading

/** Received (RX) or transmitted (TX) traffic. */
enum class DataDirection { RX, TX }
