/*
 * Receives commands as Parcelable JobCallback extras, through intents built by createIntent, and
 * queues them on EXECUTOR. Alarm, job and task-service work run on this same single thread.
 */
package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.command.JobCallback
import app.sdk.holder.SdkComponents
import java.util.concurrent.Executors

/**
 * Runs the SDK's commands off the main thread, one at a time, in the order they arrive. A
 * retryable command that throws is run once more.
 */
class TaskSdkService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        @Suppress("DEPRECATION")
        val command = intent?.getParcelableExtra<JobCallback>(EXTRA_COMMAND)
        SdkComponents.initialise(this)
        if (command != null) {
            EXECUTOR.execute {
                try {
                    command.run()
                } catch (e: Exception) {
                    SdkComponents.crashReporter.reportCrash(e)
                    // The crash is reported first, and a failure of the retry is not caught here.
                    if (command.retryable) command.run()
                }
            }
        }
        // With START_NOT_STICKY, a killed service is not restarted with a null intent.
        return START_NOT_STICKY
    }

    companion object {
        const val EXTRA_COMMAND = "com.raltatia.sdk.data.task.EXTRA_COMMAND"
        /**
         * There is one thread, so commands from every entry point run strictly one after another.
         */
        internal val EXECUTOR = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun createIntent(context: Context, command: JobCallback): Intent =
            Intent(context, TaskSdkService::class.java).putExtra(EXTRA_COMMAND, command)
    }
}
