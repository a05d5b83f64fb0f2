package com.raltatia.sdk.data.measurements.datausagereading

/** The network interface whose traffic is counted. */
enum class DataInterface { CELL, WIFI }
