/*
 * Runs the scheduled task whose alarm fired, on the SDK's single command thread.
 */
package com.raltatia.sdk.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.sdk.holder.SdkComponents
import com.raltatia.sdk.data.task.TaskSdkService

/**
 * A task's alarm (com.raltatia.sdk.data.receiver.ALARM_PIPELINE): its extras carry the task's
 * schedule data, and the task of that name is run again.
 */
class PipelineAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra becomes an empty Bundle. The components are initialised on the main
        // thread before the run is queued. finish() comes after the run, so the broadcast stays
        // alive meanwhile.
        val data = intent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA") ?: Bundle()
        SdkComponents.initialise(context)
        val pending = goAsync()
        TaskSdkService.EXECUTOR.execute {
            SdkComponents.runScheduledTask(data)
            pending.finish()
        }
    }
}
