/*
 * Each default calls the other, so every implementer must override at least one.
 */
package app.command

/**
 * Whether a command that failed is run again. Commands give it either as the property retryable
 * or as isRetryable.
 */
interface Retryable {
    val retryable: Boolean
        get() = isRetryable()

    fun isRetryable(): Boolean = retryable
}
