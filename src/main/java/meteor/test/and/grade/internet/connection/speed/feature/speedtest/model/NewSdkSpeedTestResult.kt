/*
 * Speed test result type whose nested enum names the ping, download and upload phases.
 */
package meteor.test.and.grade.internet.connection.speed.feature.speedtest.model

import app.launch.result.BaseSpeedTestResult

class NewSdkSpeedTestResult : BaseSpeedTestResult() {
    enum class State {
        PING, DOWNLOAD, UPLOAD
    }
}
