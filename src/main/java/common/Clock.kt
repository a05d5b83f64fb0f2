/*
 * Gives the current wall-clock time through an instance rather than a static call.
 */
package common

/** The wall clock, in milliseconds since the epoch. */
class Clock {
    fun now(): Long = System.currentTimeMillis()
}
