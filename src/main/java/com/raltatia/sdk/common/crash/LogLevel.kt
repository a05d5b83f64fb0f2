/*
 * The crash package's three log levels, declared in the order OFF, ALL, IMPORTANT.
 */
package com.raltatia.sdk.common.crash

enum class LogLevel { OFF, ALL, IMPORTANT }
