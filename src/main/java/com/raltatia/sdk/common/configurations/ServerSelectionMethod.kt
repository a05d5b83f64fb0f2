package com.raltatia.sdk.common.configurations

/**
 * How a speed test chooses its server among those measured: LATENCY takes the first one in order of
 * preference that is within the threshold of the fastest; RANDOM any one that answered.
 */
enum class ServerSelectionMethod { LATENCY, RANDOM }
