/*
 * Declares conversion in both directions between any nullable object and a non-null stored form.
 */
package sdk.secret

/**
 * Writes an object into a Bundle and reads it back.
 */
interface BundleConverter {
    fun toBundle(`object`: Any?): Any
    fun fromBundle(`object`: Any?): Any
}
