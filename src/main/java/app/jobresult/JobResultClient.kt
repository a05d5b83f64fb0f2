package app.jobresult

import android.content.Context

/**
 * Holds the listeners a subclass forwards service events to; either may be left null.
 */
abstract class JobResultClient(
    val context: Context
) {
    var resultListener: JobResultListener? = null
    var connectListener: ConnectListener? = null

    interface ConnectListener {
        fun onConnected()
    }

    interface JobResultListener {
        fun onStart(taskId: String?)

        fun onComplete(taskId: String?, testName: String?)

        fun onResultUpdate(taskId: String?, name: String?, value: String?)

        fun onError(taskId: String?, name: String?, errorMessage: String?)

        fun onStop(taskId: String?)
    }
}
