/*
 * Adapts a no-argument action to a Kotlin function type; invoking it runs the action.
 */
package app.sdk.lifecycle

/**
 * The step that runs once the SDK is initialised for its front config.
 */
class ConfigListener(private val action: () -> Unit) : () -> Unit {
    override fun invoke() = action()
}
