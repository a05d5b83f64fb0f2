/*
 * For example, roundFloat(3.14159f) multiplies to 314.159, rounds to 314 and divides back to 3.14.
 * joinValues turns a null list into an empty string.
 */
package app.sdk.util

/** Helpers for the values a speed test stores as text. */
object FileUtils {
    /** Rounded to two decimals. */
    @JvmStatic
    fun roundFloat(value: Float): Float = Math.round(value * 100) / 100f

    /** The values as text, ", " between them. */
    @JvmStatic
    fun joinValues(values: List<*>?, formatter: ListFormatter): String =
        values.orEmpty().joinToString(", ") { formatter.format(it) }

    class ListFormatter {
        fun format(value: Any?): String = value.toString()
    }
}
