/*
 * Runs one front-config update with the given listener attached, then clears the updater's
 * listener once updateFrontConfig returns.
 */
package app.sdk.init

import com.raltatia.sdk.data.task.FrontConfigUpdater

class FrontConfigUpdateAction(private val listener: FrontConfigListener) : Function0<Unit> {
    override fun invoke() {
        val frontConfigUpdater = FrontConfigUpdater().create()
        frontConfigUpdater.setOnUpdatedListener(listener)

        frontConfigUpdater.updateFrontConfig()

        frontConfigUpdater.setOnUpdatedListener(null)
    }
}
