/*
 * Runs a manual speed test through a task service and turns the service's per-job callbacks into
 * SpeedTestState updates for a single registered callback. bind installs sdkListener on the
 * collector and binds for results, start binds the task intent named manual, and stop detaches the
 * listener, stops the service and unbinds. Each JSON result is parsed by its job type's mapper and
 * folded into the ResultHolder's shared result, and the next stage is derived from the stage held
 * before it. ResultHolder carries the stage and the accumulated result between events: onStart
 * resets both, and onComplete clears the stage.
 */
package app.speedtest

import android.content.Context
import android.text.format.Formatter
import app.speedtest.mapping.ResultMapper
import app.speedtest.mapping.ResultParser
import app.speedtest.state.ResultHolder
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.task.TaskService
import com.raltatia.sdk.domain.schedule.Schedule
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult
import org.json.JSONObject
import app.jobresult.JobResultServiceClient
import sdk.callback.TaskCallbackAdapter
import sdk.data.job.result.CoreResult
import sdk.data.job.result.DownloadSpeedResult
import sdk.data.job.result.LatencyResult
import sdk.data.job.result.ServerResult
import sdk.data.job.result.UploadSpeedResult
import sdk.domain.factory.JobFactory
import app.sdk.job.JobResult

class SpeedTestController(
    private val collector: TaskCallbackAdapter,
    private val jobFactory: JobFactory,
    private val resultParser: ResultParser,
    private val resultMapper: ResultMapper,
    private val resultHolder: ResultHolder
) : SpeedTestControl {

    /**
     * This is the only receiver of updates; until setCallback runs, the safe calls drop every
     * update.
     */
    private var callback: SpeedTestControl.Callback? = null
    /**
     * Turns task-service events into callback updates and uses resultHolder as its memory between
     * events.
     */
    private val sdkListener = object : TaskCallbackAdapter.TaskListener {
        // jobName is compared with enum names, so a null name falls through and is ignored as
        // well.
        override fun onError(taskId: String?, jobName: String?, error: String?) {
            when (jobName) {
                // An error of the SEND_RESULTS job is reported as completion. Errors of other jobs are
                // ignored.
                JobType.SEND_RESULTS.name -> onComplete(taskId, "")
            }
        }

        override fun onResultUpdate(taskId: String?, resultType: String?, jsonModel: String?) {
            // A null payload changes neither the result nor the stage and sends no update.
            if (jsonModel == null) {
                return
            }

            // Parse the job's JSON with the mapper that belongs to its job type
            val type = JobType.fromName(resultType)
            // An unknown resultType, an unlisted position or JSON that fails to parse all give
            // null, and the steps below still run with the held result left as it is.
            val jobResult: JobResult? = if (type != null) {
                try {
                    // Branches key on the enum's declaration position rather than its name, so the
                    // mapper chosen depends on JobType's order; positions 0 and 6 to 9 yield no
                    // result.
                    when (type.ordinal) {
                        0, 6, 7, 8, 9 -> null
                        1 -> jobFactory.coreResultMapper.fromJson(JSONObject(jsonModel))
                        2 -> jobFactory.serverResultMapper.fromJson(JSONObject(jsonModel))
                        3 -> jobFactory.latencyResultMapper.fromJson(JSONObject(jsonModel))
                        4 -> jobFactory.downloadResultMapper.fromJson(JSONObject(jsonModel))
                        5 -> jobFactory.uploadResultMapper.fromJson(JSONObject(jsonModel))
                        // This mapper takes the raw string rather than a JSONObject.
                        10 -> jobFactory.sendResultsMapper.fromJsonString(jsonModel)
                        11 -> jobFactory.udpResultMapper.fromJson(JSONObject(jsonModel))
                        12 -> jobFactory.tracerouteResultMapper.fromJson(JSONObject(jsonModel))
                        else -> throw NoWhenBranchMatchedException()
                    }
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }

            // Only these four job types name a stage; every other type gives null here.
            val runningState = when (resultType) {
                JobType.LATENCY.name -> SpeedTestState.PING_RUNNING
                JobType.DOWNLOAD_SPEED.name -> SpeedTestState.DL_RUNNING
                JobType.UPLOAD_SPEED.name -> SpeedTestState.UL_RUNNING
                JobType.SEND_RESULTS.name -> SpeedTestState.JUST_COMPLETED
                else -> null
            }

            // Step through the preparing/started states based on the previously reported state
            val stateLatch = when (runningState) {
                // Download passes through a preparing step: the first download result after ping,
                // or with no held stage, reports DL_PREPARING, the next reports DL_RUNNING, and
                // later ones stay DL_RUNNING.
                SpeedTestState.DL_RUNNING -> when (resultHolder.state) {
                    null, SpeedTestState.PING_RUNNING -> SpeedTestState.DL_PREPARING
                    SpeedTestState.DL_PREPARING -> SpeedTestState.DL_RUNNING
                    else -> SpeedTestState.DL_RUNNING
                }
                // Upload results advance one step per event: from a held DL_PREPARING the next
                // four upload results report DL_RUNNING, UL_PREPARING, UL_STARTED and then
                // UL_RUNNING, while any other held stage jumps straight to UL_RUNNING.
                SpeedTestState.UL_RUNNING -> when (resultHolder.state) {
                    SpeedTestState.DL_PREPARING -> SpeedTestState.DL_RUNNING
                    SpeedTestState.DL_RUNNING -> SpeedTestState.UL_PREPARING
                    SpeedTestState.UL_PREPARING -> SpeedTestState.UL_STARTED
                    SpeedTestState.UL_STARTED -> SpeedTestState.UL_RUNNING
                    else -> SpeedTestState.UL_RUNNING
                }

                else -> runningState
            }

            // The held object is changed in place, so fields set by earlier jobs survive; only the
            // fields that the current result type carries are overwritten, and a null jobResult
            // changes nothing.
            val result = resultHolder.result.also { target ->
                when (jobResult) {
                    is CoreResult -> {
                        target.reportedNetworkType = jobResult.networkType
                        target.networkType = jobResult.networkType
                        // formatIpAddress turns the int address into dotted form; a missing
                        // connection info or address keeps the previous value.
                        jobResult.connectionInfo?.ipAddress
                            ?.let { Formatter.formatIpAddress(it) }
                            ?.let { target.ipAddress = it }
                        jobResult.connectionInfo?.networkName?.let { target.networkName = it }
                        jobResult.location?.latitude?.let { target.latitude = it }
                        jobResult.location?.longitude?.let { target.longitude = it }
                    }
                    is ServerResult -> jobResult.serverName?.let { target.serverName = it }
                    is DownloadSpeedResult -> {
                        target.hasDownloadSpeed = true
                        target.downloadSpeed = jobResult.speed
                    }
                    is UploadSpeedResult -> {
                        target.hasUploadSpeed = true
                        target.uploadSpeed = jobResult.speed
                    }
                    is LatencyResult -> {
                        target.hasLatency = true
                        // A missing latency is stored as 0, and hasLatency is still set to true.
                        target.latency = jobResult.latency ?: 0
                    }
                }
            }

            resultHolder.result = result
            // Any other result type keeps the held stage, so a later onStop still reports the failure.
            resultHolder.state = stateLatch ?: resultHolder.state

            // An update is sent only when a stage was derived, so core and server results fill the
            // held result silently until the next stage event.
            stateLatch?.also {
                callback?.updateSpeedTest(it, result)
            }
        }

        override fun onConnected() {}

        // Clearing the stage afterwards means a later onStop sends nothing, so a finished run is
        // not reported as failed.
        override fun onComplete(taskId: String?, result: String?) {
            callback?.updateSpeedTest(SpeedTestState.JUST_COMPLETED, resultHolder.result)
            resultHolder.state = null
        }

        override fun onStart(taskId: String?) {
            // A new run: the stages lose the error marks of the last one.
            SpeedTestState.reset()
            // A fresh result drops the previous run's values before any job reports.
            resultHolder.result = NewSdkSpeedTestResult()
            // Held from here, so a core or server selection that fails before latency still ends the test.
            resultHolder.state = SpeedTestState.PING_RUNNING
            // The callback receives a separate empty object, not the held one that later jobs
            // fill.
            callback?.updateSpeedTest(SpeedTestState.PING_RUNNING, NewSdkSpeedTestResult())
        }

        override fun onStop(taskId: String?) {
            // Any stage still held marks itself as errored and is reported with the result
            // gathered so far; when no stage is held, nothing is sent.
            resultHolder.state?.also { s ->
                s.setDidError()
                callback?.updateSpeedTest(s, resultHolder.result)
            }
        }

    }

    /**
     * This replaces any earlier callback.
     */
    override fun setCallback(callback: SpeedTestControl.Callback) {
        this.callback = callback
    }

    /**
     * The listener is detached first, then the service is stopped and the connection unbound, all
     * through the binder's own context.
     */
    override fun stop(context: Context) {
        collector.listener = null
        TaskService.stopService(collector.serviceBinder.context)
        // The connection that bind and start bound goes too, so the service can end.
        collector.serviceBinder.context.unbindService((collector.serviceBinder as JobResultServiceClient).connection)
    }

    override fun start(): Boolean {
        // A stage left from an earlier run is cleared unless the SDK lists a manual task as
        // currently running, so a test already in progress keeps its stage.
        if (!resultHolder.isManualTestRunning()) {
            resultHolder.state = null
        }

        val binder = collector.serviceBinder
        // This asks for the task named manual on the immediate manual schedule; a null intent
        // skips the bind.
        val taskIntentFromName = TaskService.getTaskIntentFromName(binder.context, "manual", Schedule.immediateManualSchedule, false)
        if (taskIntentFromName != null) {
            // BIND_AUTO_CREATE creates the service if it is not already running, and the
            // connection is the same one that bind uses.
            binder.context.bindService(
                taskIntentFromName,
                (binder as JobResultServiceClient).connection,
                Context.BIND_AUTO_CREATE
            )
        }
        // The result is true whether or not an intent was found.
        return true
    }

    /**
     * sdkListener stays on the collector from here until stop sets the listener to null.
     */
    override fun bind(context: Context) {
        // Wire the collector into the service binding before binding to the task service
        val binder = collector.serviceBinder
        // The collector receives results from the binder and, below, its connection events as
        // well.
        binder.resultListener = collector
        // This cast throws if the binder is not a JobResultServiceClient.
        val connector = binder as JobResultServiceClient
        // The connector's listener wraps the connector itself.
        connector.listener = JobResultServiceClient.WeakJobResultListener(connector)
        collector.serviceBinder.connectListener = collector

        collector.listener = sdkListener
        val serviceBinder = collector.serviceBinder
        // This bind uses the plain bind intent; start later binds the task intent over the same
        // connection object.
        serviceBinder.context.bindService(
            TaskService.getBindIntent(serviceBinder.context),
            (serviceBinder as JobResultServiceClient).connection,
            Context.BIND_AUTO_CREATE
        )
    }

}
