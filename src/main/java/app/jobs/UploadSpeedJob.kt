/*
 * Runs an HTTP upload speed test and reports it to the job listener as SignalData records. execute
 * resolves a server configuration from the stored default config, builds an UploadTest, wires and
 * starts its traffic and connection monitors, picks a server and an uploader, starts the worker
 * threads, then blocks on doneLatch. The test calls back into this object as its listener:
 * onSpeedResult turns intermediate results into progress records and onTestFinished releases
 * execute. execute then records the job state and reports either the final record or an error
 * message. The result and uploadTest fields carry state between execute and those callbacks.
 */
package app.jobs

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.job.JobState

import app.sdk.model.DownloadConfig
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig
import app.sdk.parser.ConfigParser
import app.sdk.core.domain.mapper.ResultConverter
import app.monitor.storage.ConfigStore
import app.monitor.storage.ConnectionInfo
import app.monitor.storage.ResultStore
import app.monitor.storage.TaskConstants
import app.sdk.core.measurement.job.result.SignalData
import app.jobs.SpeedTestData
import app.sdk.core.measurement.settings.UploadTestSettings
import app.telephony.CellInfoReader
import app.sdk.core.speedtest.network.HttpUtils
import app.sdk.core.speedtest.server.Endpoint
import app.sdk.core.speedtest.server.ServerConfig
import app.sdk.core.speedtest.test.http.ServerResolver
import app.sdk.core.speedtest.test.http.Uploader
import app.sdk.core.speedtest.test.http.upload.AkamaiHttpUploader
import app.sdk.core.speedtest.test.http.upload.AkamaiHttpsUploader
import app.sdk.core.speedtest.test.http.upload.HttpUploader
import app.sdk.core.speedtest.test.http.upload.HttpsUploader
import app.sdk.core.speedtest.test.http.upload.UploadCompletionListener
import app.sdk.core.speedtest.test.http.upload.UploadConnectionCallback
import app.sdk.core.speedtest.test.http.upload.UploadTest
import app.sdk.core.speedtest.test.http.upload.UploadTrafficCallback
import app.sdk.core.speedtest.test.http.upload.UploadWorker

import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier

/**
 * Runs one upload speed test per execute call. It acts as the test's listener, forwarding progress
 * and releasing the wait when the test finishes.
 */
class UploadSpeedJob(
    val context: Context,
    val settings: UploadTestSettings,
    val configStore: ConfigStore,
    val downloadConfigParser: ConfigParser<in DownloadConfig?, out ServerConfig?>,
    val converter: ResultConverter<out SpeedMeasurementResult.Measurement?, in SpeedTestData>,
    val measurements: ResultStore,
    val telephony: CellInfoReader,
    val network: ConnectionInfo,
    val constants: TaskConstants,
    jobConfig: JobConfig
): BaseJob(jobConfig), BaseSpeedTest.TestListener {

    /**
     * Set by execute before the test starts and read again after the latch opens to build the
     * final record.
     */
    var result: SpeedMeasurementResult? = null

    /**
     * Stays null when the server configuration cannot be parsed; in that case the null-safe calls
     * after the wait treat the test as having no error.
     */
    var uploadTest: UploadTest? = null

    /**
     * Count of one: a single onTestFinished call releases execute.
     */
    val doneLatch = CountDownLatch(1)

    /**
     * The job's name is the enum constant's name, reported with every progress and completion
     * call.
     */
    val JOB_NAME = JobType.UPLOAD_SPEED.name

    override val name: String get() {
        return JOB_NAME
    }

    /**
     * Nothing is retried: a null server configuration ends the job at once with ERROR, and every
     * other path waits for the test to finish before reporting.
     */
    override fun execute(startTime: Long, id: String, netLabel: String?, isFG: Boolean) {
        super.execute(startTime, id, netLabel, isFG)
        var downloadConfig: DownloadConfig?=null
        val defaultConfig = configStore.getDefaultConfig()
        // With no default config or no bundle, downloadConfig stays null and the parser alone
        // decides whether a server configuration can still be produced.
        if(defaultConfig!=null && defaultConfig.bundle!=null){
            val configBundle = defaultConfig.bundle
            downloadConfig = configBundle?.downloadConfig
        }
        val serverConfig=  downloadConfigParser.parse(downloadConfig)
        if(serverConfig==null){
            // This path reports "unknown" without waiting, because no test is created.
            this.startTime = startTime
            this.jobId = id
            this.state = JobState.ERROR
            jobListener?.onJobCompleted(JOB_NAME,"unknown")
        }
        else{
            val connectionType = network.networkType
            val telephonyNetworkType = telephony.getNetworkType()
            val previousMeasurements =
                measurements.getMeasurements(this.startTime)?.map(converter::decode) ?: emptyList()
            val speedResult = SpeedMeasurementResult(connectionType, telephonyNetworkType, previousMeasurements)
            result = speedResult

            // Foreground runs use uploadDurationFg and background runs use
            // uploadDurationBg. The last argument is the inverse of isFG.
            uploadTest = UploadTest(
                if (isFG) serverConfig.uploadDurationFg else serverConfig.uploadDurationBg,
                serverConfig.uploadThreads,
                serverConfig,
                settings.testLogger,
                settings.payload,
                settings.serverLookup,
                settings.testStatesFactory.create(settings.getChargingState(), settings.getLocationState()),
                !isFG
            )
            // Registering this object is what lets onTestFinished open doneLatch.
            uploadTest?.registerListener(this)
            val test = uploadTest
            if (test != null) {
                val trafficMonitor = test.trafficMonitor
                if (trafficMonitor != null) {
                    // Callbacks are attached before the monitors are reset and started below, so
                    // the first events already reach the test.
                    trafficMonitor.callback = UploadTrafficCallback(test, test.testLogger)
                }
                val connectionMonitor = test.connectionMonitor
                if (connectionMonitor != null) {
                    connectionMonitor.callback = UploadConnectionCallback(test, test.testLogger)
                }
                // Elapsed realtime is monotonic, so later duration measurements are not affected
                // by changes to the wall clock.
                test.startElapsedTime = SystemClock.elapsedRealtime()
                test.testLogger.reset()
                test.testLogger.logEvent("START", null, test.getEventData())
                if (test.trafficMonitor != null) {
                    test.trafficMonitor.reset()
                    test.trafficMonitor.start()
                }
                if (test.connectionMonitor != null) {
                    test.connectionMonitor.reset()
                    test.connectionMonitor.start(context)
                }
                test.prepareTest(BaseSpeedTest.TestType.UPLOAD, speedResult)
                // One party per upload thread, one for this thread and one for the OS traffic thread if used
                val parties = test.threadCount + 1
                // For example, with 4 upload threads and the OS method active, the barrier trips
                // only after 6 threads arrive.
                test.startBarrier = CyclicBarrier((if (test.isOsMethodActive()) 1 else 0) + parties)

                val serverLookup = test.serverLookup
                val testServerConfig = test.serverConfig
                val testMeasurements = test.testResult.measurements
                val resolver = ServerResolver(
                    serverLookup.context,
                    serverLookup.network,
                    serverLookup.telephony,
                    testServerConfig,
                    testMeasurements
                )
                serverLookup.resolver = resolver
                // A server name of "invalid-server-name" means no usable server was chosen, so the
                // fallback selection replaces it before the URL is built.
                val selectedServer: String = resolver.selectServer(resolver.servers)
                resolver.serverName = selectedServer
                if (selectedServer == "invalid-server-name") {
                    resolver.serverName = resolver.selectFallbackServer(resolver.servers)
                }
                val uploadUrl = resolver.getServerUrl(resolver.serverName, BaseSpeedTest.TestType.UPLOAD)
                val endpoint = Endpoint(resolver.serverName, uploadUrl)
                val endpointName = endpoint.name
                val isSecure = HttpUtils.isSecureUrl(endpoint.url)
                // An empty endpoint name yields no uploader and sends the test to the failure
                // branch below. A name starting with "akamai" picks an Akamai uploader, and the
                // URL scheme chooses between the secure and plain variants, which gives four
                // possible uploader types.
                val uploader: Uploader? = if (!TextUtils.isEmpty(endpointName)) {
                    if (endpointName.startsWith("akamai")) {
                        // Akamai servers need the server time; fall back to the local clock in seconds
                        val serverTime = HttpUtils.httpGet("https://time.akamai.com")?.toLongOrNull()
                            ?: System.currentTimeMillis() / 1000L
                        if (isSecure) AkamaiHttpsUploader(endpoint, serverTime) else AkamaiHttpUploader(endpoint, serverTime)
                    } else if (isSecure) {
                        HttpsUploader(endpoint)
                    } else {
                        HttpUploader(endpoint)
                    }
                } else {
                    null
                }

                if (uploader != null) {
                    speedResult.uploadCdnName = uploader.getCdnName()
                    // The monitor type chosen here decides which byte counts, speeds and times
                    // toResultRecord reads later.
                    test.testResult.monitorType = if (test.isOsMethodActive())
                        SpeedMeasurementResult.MonitorType.OS_TRAFFIC
                    else
                        SpeedMeasurementResult.MonitorType.SENT_TO_BUFFER_OR_REC_FROM_BUFFER
                    var index = 0
                    while (index < test.threadCount) {
                        val worker = UploadWorker(test, uploader, test.testResult)
                        val thread = Thread(worker)
                        thread.name = "UPLOAD-THREAD-$index"
                        // Each thread is registered with the test before it starts.
                        test.registerThread(thread)
                        thread.start()
                        index++
                    }
                    if (test.isOsMethodActive()) {
                        val thread = Thread(test.dataTrafficRunnable)
                        thread.name = "UPLOAD-DATATRAFFIC-THREAD"
                        test.registerThread(thread)
                        thread.start()
                    }
                    // Wait until all upload threads are ready; failures here are ignored
                    try {
                        test.startBarrier.await()
                    } catch (e: InterruptedException) {
                    } catch (e: BrokenBarrierException) {
                    }
                    // The upload begins only after the barrier has released or failed, so the
                    // workers are started before any target is sent.
                    test.runUpload(uploader.getUploadTarget(), UploadCompletionListener(test))
                } else {
                    // No uploader is available here: the test is flagged as failed, monitoring
                    // stops, the listener gets onTestFinished with the current result, which
                    // releases the wait below, and the test is cleaned up.
                    test.hasError = true
                    test.stopMonitoring()
                    test.uploadTestListener?.onTestFinished(test.testResult)
                    test.cleanup()
                }
            }
            // The wait has no timeout: execute returns only after onTestFinished counts the latch
            // down.
            doneLatch.await()
            this.startTime = startTime
            this.jobId = id
            this.state = JobState.FINISHED
            // Detaching the listener after the wait stops further callbacks from reaching this
            // job.
            uploadTest?.uploadTestListener = null
            val finalResult = result
            // The success record needs both a result and a test that is not flagged as failed; a
            // null uploadTest counts as not failed.
            if (finalResult != null && uploadTest?.hasError != true) {
                val resultRecord = toResultRecord(finalResult)
                jobListener?.onJobCompleted(JOB_NAME, resultRecord)
            } else {
                // A test flagged as failed ends the job without a result.
                jobListener?.onJobCompleted(JOB_NAME, if (finalResult == null) "Speed measurement result is null" else "upload failed")
            }
        }
    }

    /**
     * A null result is ignored; otherwise it is reported as progress in the same way as
     * onSpeedResult.
     */
    override fun reportResult(result: SpeedMeasurementResult?) {
        result?.let {
            val resultRecord = toResultRecord(result)
            jobListener?.onJobProgress(JOB_NAME, resultRecord)
        }
    }

    /**
     * Reads the job's current startTime and jobId fields, so a record built during a progress
     * callback carries whatever those fields hold at that moment.
     */
    fun toResultRecord(result: SpeedMeasurementResult): SignalData {
        val downsampledStartDate = getDownsampledStartDate()
        val startDate = startTime
        val id = jobId
        val sessionId = networkLabel()
        val insertDate = System.currentTimeMillis()
        // Gives -1 unless the OS traffic method was used and its duration is non-zero. For
        // example, 1,000,000 bytes over a duration of 2000 gives round(8000000 / 2000) = 4000.
        val speedBps = if (result.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC && result.osTrafficDuration != 0L) Math.round(
            (8 * result.osTrafficBytes).toFloat() / result.osTrafficDuration
        ).toLong() else -1L
        // The OS counters are used under OS_TRAFFIC; every other monitor type uses the buffer
        // counters.
        val bytesSent = if (result.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC) result.getOsBytesSent() else result.getBufferBytesSent()
        val bytesReceived = if (result.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC) result.osTrafficBytes else result.bufferBytes
        val osTrafficTimes = result.osTrafficTimes
        // The duration is always the last OS traffic time, whatever the monitor type, and is null
        // when that list is null or empty.
        val duration = if (osTrafficTimes == null || osTrafficTimes.size == 0) null else osTrafficTimes[osTrafficTimes.size - 1]
        val concurrentSpeedResults = SpeedMeasurementResult.joinValues(if (result.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC) result.osTrafficSpeeds else result.bufferSpeeds)
        val chartSpeedResults = SpeedMeasurementResult.joinValues(if (result.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC) result.osTrafficTimes else result.bufferTimes)
        // The second-to-last argument applies the same rule to the buffer figures: 8 times
        // bufferBytes divided by bufferDuration, rounded, or -1 when bufferDuration is zero. The
        // last argument always uses the buffer count of bytes sent.
        return SignalData(
            downsampledStartDate,
            startDate,
            id,
            JOB_NAME,
            sessionId,
            insertDate,
            result.uploadTimestamp,
            speedBps,
            bytesSent,
            bytesReceived,
            duration,
            concurrentSpeedResults,
            chartSpeedResults,
            result.uploadIp,
            result.uploadHost,
            result.uploadPort,
            result.uploadCdnName,
            0,
            result.uploadEvents,
            result.monitorType.value,
            if (result.bufferDuration == 0L) -1L else Math.round((8 * result.bufferBytes).toFloat() / result.bufferDuration).toLong(),
            result.getBufferBytesSent()
        )
    }

    // BaseSpeedTest.TestListener
    override fun onTestStarted(result: SpeedMeasurementResult?) {}

    // BaseSpeedTest.TestListener
    override fun onTestFinished(result: SpeedMeasurementResult?) {
        // The latch counts down only once, so any later finish call on this job leaves it
        // unchanged.
        doneLatch.countDown()
    }

    // BaseSpeedTest.TestListener
    override fun onSpeedResult(result: SpeedMeasurementResult?) {
        // A null result sends no progress to the job listener.
        result?.let {
            val resultRecord = toResultRecord(result)
            jobListener?.onJobProgress(JOB_NAME, resultRecord)
        }
    }

}
