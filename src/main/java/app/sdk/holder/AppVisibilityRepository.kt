/*
 * Holds the last visibility flag that was set; it is volatile, so every thread reads the latest
 * value.
 */
package app.sdk.holder

/** Whether the app is visible, as SetAppVisibilityCommand last set it. */
class AppVisibilityRepository {
    @Volatile
    var visible = false
        private set

    fun setAppVisible(appVisible: Boolean) {
        visible = appVisible
    }
}
