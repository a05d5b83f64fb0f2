/*
 * Two-way conversion contract: implementations must supply encode, and decode throws
 * UnsupportedOperationException unless overridden.
 */
package app.sdk.core.domain.mapper

/**
 * Turns a value into the form another part keeps it in (encode), and back (decode). A one-way
 * converter, such as the results report's, has no decode.
 */
interface ResultConverter<A, B> {
    fun encode(o: A): B
    fun decode(o: B): A = throw UnsupportedOperationException("one-way converter")
}
