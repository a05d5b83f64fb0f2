/*
 * Keeps the speed test's last reported stage and its accumulated result between SDK callbacks, and
 * asks the SDK whether a task named manual is currently running.
 */
package app.speedtest.state

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import com.raltatia.sdk.domain.CollectionSdk
import com.raltatia.sdk.domain.allTasks
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult

class ResultHolder {
    var state: SpeedTestState? = null
    var result: NewSdkSpeedTestResult = NewSdkSpeedTestResult()

    fun isManualTestRunning(): Boolean {
        return CollectionSdk.allTasks.any { it.type == "currently_running_tasks" && it.name == "manual" }
    }

}
