/*
 * Single-method functional interface, so a Kotlin lambda can implement it.
 */
package app.sdk.core.domain.mapper

/**
 * Converts one value into another, such as schedule data into the Bundle an alarm or job carries.
 */
fun interface BundleConverter<I, O> {
    fun convert(input: I): O
}
