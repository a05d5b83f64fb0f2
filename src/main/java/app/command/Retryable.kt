package app.command

/**
 * Whether a command that failed is run again. Commands give it either as retryable or as isDone.
 */
interface Retryable {
    val retryable: Boolean
        get() = isDone()

    fun isDone(): Boolean = retryable
}
