/*
 * setCallback and bind come before start; start answers with a Boolean, and stop takes the context
 * again. Each update pairs a SpeedTestState with a NewSdkSpeedTestResult.
 */
package app.speedtest

import android.content.Context
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult

/** The app's handle on a manual speed test: bind once, then start and stop; each stage goes to the callback. */
interface SpeedTestControl {
    fun setCallback(callback: Callback)
    fun bind(context: Context)
    fun start(): Boolean
    fun stop(context: Context)

    interface Callback {
        fun updateSpeedTest(state: SpeedTestState, result: NewSdkSpeedTestResult)
    }
}
