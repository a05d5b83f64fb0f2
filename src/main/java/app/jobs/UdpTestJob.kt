/*
 * Runs one UDP send/receive test picked from the stored packet config and reports it through the
 * job listener. execute reads the config and builds a UdpTestRunner. It then drives the runner's
 * setup itself: timing arrays, a repeating timer, and a datagram channel bound locally and
 * connected to the target. Next it starts a sender thread and a receiver thread and waits on the
 * runner's latch. The runner's callback object forwards each sent or received payload to the
 * listener as progress, and its onResult turns the final TestResult into mappedResult. After the
 * threads finish, execute builds that TestResult itself, and mappedResult decides whether the job
 * ends FINISHED or ERROR.
 */
package app.jobs

import android.content.Context
import app.common.util.MonotonicClock
import app.config.ConfigReader
import app.jobs.result.UdpTestResult
import app.jobs.result.UdpPayloadResult
import app.monitor.storage.ConfigStore
import app.monitor.storage.TaskConstants
import app.sdk.holder.test.udp.ReceiveTask
import app.sdk.holder.test.udp.RepeatingTimerProgressListener
import app.sdk.holder.test.udp.SendTask
import app.sdk.holder.test.udp.TestResult
import app.sdk.holder.test.udp.UdpPayload
import app.sdk.holder.test.udp.UdpSender
import app.sdk.holder.test.udp.UdpTestConfig
import app.sdk.holder.test.udp.UdpTestRunner
import app.sdk.holder.util.RepeatingTimer
import app.sdk.model.PacketConfig
import app.sdk.model.TestItem
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.job.JobState
import org.json.JSONObject
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.DatagramChannel
import java.util.Arrays
import java.util.concurrent.CountDownLatch

/**
 * UDP Test Job
 *
 * Executes UDP network tests using the SDK.
 * Sends packets to servers and measures jitter, packet loss, and rate.
 */
class UdpTestJob(
    private val context: Context,
    private val configStore: ConfigStore,
    private val configReader: ConfigReader,
    private val constants: TaskConstants,
    override val config: JobConfig
) : BaseJob(config) {

    override val name: String = JobType.UDP.name

    /**
     * Both lateinit fields are assigned in execute before the runner is created, so toJobResult,
     * which reads udpConfigItem, can only be reached once they are set; reading either before
     * execute assigns it throws.
     */
    private lateinit var udpConfig: PacketConfig
    private lateinit var udpConfigItem: TestItem
    /**
     * Set only by listener.onResult when given a non-null result; execute reads it after the run
     * to choose between FINISHED and ERROR.
     */
    private var mappedResult: UdpTestResult? = null

    /**
     * Callback handed to the runner: each payload method forwards one payload to the job listener
     * as a progress event, with true marking a sent payload and false a received one, and null
     * payloads are dropped without an event.
     */
    private val listener = object : UdpTestRunner.Callback {
        override fun onStarted() {
        }

        override fun onPayloadSent(payload: UdpPayload?) {
            if (payload == null) return
            val result = payload.toJobResult(true)
            jobListener?.onJobProgress(name, result)
        }

        override fun onPayloadReceived(payload: UdpPayload?) {
            if (payload == null) return
            val result = payload.toJobResult(false)
            jobListener?.onJobProgress(name, result)
        }

        override fun onResult(result: TestResult?) {
            if (result != null) {
                // Copies the runner's counts, loss ratio, jitter, rate, server IP and send/receive
                // timing JSON into the job's result, stamped with the job's start time, network
                // label and device id.
                mappedResult = UdpTestResult(
                    startTime = currentStartTime(),
                    scheduledAt = startTime,
                    networkLabel = networkLabel(),
                    type = JobType.UDP.name,
                    deviceInfo = deviceId,
                    timestamp = System.currentTimeMillis(),
                    numberOfPacketSent = result.packetsSent,
                    numberOfPacketReceived = result.packetsReceived,
                    numberOfPacketLost = result.packetsLost,
                    packetLossPercentage = result.lossRatio,
                    jitterMillis = result.jitterMs,
                    dataRateKbps = result.rateKbps,
                    ipDetectedByServer = result.serverIp,
                    errorCode = result.errorCode,
                    sendCallTimes = result.sendJson,
                    receivedCallTimes = result.receiveJson,
                    testComplete = result.isComplete,
                    detailError = result.status,
                    testName = result.testName
                )
            }
        }
    }

    override fun execute(startTime: Long, id: String, netLabel: String?, isFG: Boolean) {
        super.execute(startTime, id, netLabel, isFG)

        // getDefaultConfig is read twice; with no stored test config, enabled falls back to false
        // and the network type to an empty string, and both are passed to the runner as they are.
        val packetConfig = configStore.getDefaultConfig()?.bundle?.packetConfig
        val testConfig = configStore.getDefaultConfig()?.bundle?.testConfig
        val enabled = testConfig?.enabled ?: false
        val networkTypeConfig = testConfig?.networkType ?: ""
        // Stays empty unless the target host resolves and the channel connects below.
        var serverIp = ""

        // Without a packet config, or one with no test, nothing is sent. The job reports "unknown"
        // and ends in ERROR.
        if (packetConfig == null || packetConfig.tests.isEmpty()) {
            // No config - this is a failure
            jobListener?.onJobCompleted(name, "unknown")
            this.startTime = startTime
            this.jobId = id
            this.state = JobState.ERROR // Mark state as ERROR
            return
        }

        udpConfig = packetConfig
        // One of the tests, at random; there is at least one.
        udpConfigItem = udpConfig.tests.random()

        // The chosen test item is flattened into a JSON object with snake_case keys, the form
        // UdpTestConfig is built from, and the packet config's verbose flag is passed alongside
        // it.
        val jsonObject = JSONObject()
        jsonObject.put("echo_factor", udpConfigItem.echoFactor)
        jsonObject.put("local_port", udpConfigItem.localPort)
        jsonObject.put("number_packets_to_send", udpConfigItem.numberPacketsToSend)
        jsonObject.put("packet_header_size_bytes", udpConfigItem.packetHeaderSizeBytes)
        jsonObject.put("payload_length_bytes", udpConfigItem.payloadLengthBytes)
        jsonObject.put("remote_port", udpConfigItem.remotePort)
        jsonObject.put("target_send_rate_kbps", udpConfigItem.targetSendRateKbps)
        jsonObject.put("test_name", udpConfigItem.testName)
        jsonObject.put("url", udpConfigItem.url)
        val config = UdpTestConfig(jsonObject, udpConfig.verbose)

        val udpTestRunner = UdpTestRunner(
            configReader.context,
            configReader.jobExecutor,
            config, enabled, networkTypeConfig
        )
        udpTestRunner.callback = listener

        // getAndSet claims the runner's running flag in one step; if the flag was already set, the
        // whole run is skipped, mappedResult stays unset and the job ends in ERROR.
        if (!udpTestRunner.running.getAndSet(true)) {
            val runnerConfig = udpTestRunner.config
            val packetCount = runnerConfig.numberPacketsToSend
            // One send slot per packet and packetCount times echoFactor receive slots, e.g. 100
            // packets with an echo factor of 3 give 100 and 300 slots; every slot starts at -1, so
            // any slot never written stays -1 when the arrays are turned into JSON.
            val sendTimes = LongArray(packetCount)
            udpTestRunner.sendTimes = sendTimes
            udpTestRunner.receiveTimes = LongArray(packetCount * runnerConfig.echoFactor)
            Arrays.fill(sendTimes, -1L)
            Arrays.fill(udpTestRunner.receiveTimes, -1L)
            udpTestRunner.eventRecorder.reset()
            udpTestRunner.callback.onStarted()
            udpTestRunner.monitor.start(context)
            udpTestRunner.testComplete = false
            val progressListener = RepeatingTimerProgressListener(udpTestRunner, udpTestRunner.eventRecorder)
            val repeatingTimer = RepeatingTimer(udpTestRunner.jobExecutor, progressListener)
            udpTestRunner.repeatingTimer = repeatingTimer
            repeatingTimer.start()
            // await below blocks until this latch has been counted down twice, and two threads are
            // started against this runner.
            udpTestRunner.latch = CountDownLatch(2)

            try {
                // Any IOException from opening, binding, resolving or connecting is recorded as an
                // event instead of being thrown, and the job goes on; the channel check after this
                // block then decides whether any threads start.
                udpTestRunner.channel = DatagramChannel.open()
                val localAddress = InetSocketAddress(udpTestRunner.config.localPort)
                val socket = udpTestRunner.channel.socket()
                // 524288 bytes is a 512 KiB receive buffer, set before the socket is bound.
                socket.receiveBufferSize = 524288
                // A local port of 0 lets the system pick a free port.
                socket.bind(localAddress)
                val remoteHost = InetAddress.getByName(udpTestRunner.config.url)
                val hostAddress = remoteHost.hostAddress
                val remoteAddress = InetSocketAddress(remoteHost, udpTestRunner.config.remotePort)
                udpTestRunner.channel.connect(remoteAddress)
                // Assigned only after connect succeeds, so a failure at any earlier step leaves
                // serverIp empty.
                serverIp = hostAddress
            } catch (e: IOException) {
                udpTestRunner.eventRecorder.recordError(e, udpTestRunner.elapsedTime())
            }
            udpTestRunner.serverIp = serverIp

            val channel = udpTestRunner.channel
            // A DatagramSocket reports a non-null inetAddress only while connected, so this branch
            // runs only if connect succeeded above.
            if (channel != null && channel.socket().inetAddress != null) {
                // A fresh random 4-byte test id, handed to the receive task only.
                val testId = ByteArray(4)
                java.util.Random().nextBytes(testId)
                udpTestRunner.testStartTime = MonotonicClock.now()
                udpTestRunner.eventRecorder.recordEvent("START", null, udpTestRunner.elapsedTime())
                val sendChannel = udpTestRunner.channel
                // Both tasks receive the same monotonic start time captured above.
                val sendStartTime = udpTestRunner.testStartTime
                val sender = UdpSender(udpTestRunner.config, sendChannel, udpTestRunner.SenderListener())
                Thread(SendTask(udpTestRunner, sender, sendStartTime)).start()
                val receiveChannel = udpTestRunner.channel
                val receiveStartTime = udpTestRunner.testStartTime
                Thread(ReceiveTask(udpTestRunner, receiveChannel, testId, receiveStartTime)).start()
                // Wait for the send and receive threads
                try {
                    udpTestRunner.latch.await()
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag; the job then moves on to cleanup and result
                    // building without waiting any longer.
                    Thread.currentThread().interrupt()
                }
            } else {
                udpTestRunner.eventRecorder.recordEvent("INVALID_DATAGRAM_CHANNEL", null, udpTestRunner.elapsedTime())
            }

            // getAndSet(false) lets the close and stop steps run only while the flag is still set,
            // so they happen at most once.
            if (udpTestRunner.running.getAndSet(false)) {
                try {
                    udpTestRunner.channel.close()
                    udpTestRunner.channel.socket().close()
                } catch (e: IOException) {
                    // Ignored while closing
                }
                udpTestRunner.repeatingTimer?.stop()
                udpTestRunner.monitor.stop()
            }
            // STOP is recorded after cleanup, so the event string built next includes it.
            udpTestRunner.eventRecorder.recordEvent("STOP", null, udpTestRunner.elapsedTime())

            // The TestResult is assembled from the runner's config and recorded times and passed
            // to the callback on this same thread, so mappedResult is already set when it is
            // checked below.
            val builder = TestResult.Builder()
            val events = udpTestRunner.eventRecorder.eventsToString()
            val finishedConfig = udpTestRunner.config
            builder.testName = finishedConfig.testName
            builder.echoFactor = finishedConfig.echoFactor
            builder.payloadLengthBytes = finishedConfig.payloadLengthBytes
            builder.numberPacketsToSend = finishedConfig.numberPacketsToSend
            builder.targetSendRateKbps = finishedConfig.targetSendRateKbps
            builder.url = finishedConfig.url
            builder.serverIp = udpTestRunner.serverIp
            builder.sendTimes = udpTestRunner.timesToJson(udpTestRunner.sendTimes)
            builder.receiveTimes = udpTestRunner.timesToJson(udpTestRunner.receiveTimes)
            builder.testComplete = udpTestRunner.testComplete
            builder.events = events
            udpTestRunner.callback.onResult(TestResult(builder, null))
        }

        // Copied to a local so the null check and the completion call see the same value.
        val resultCompleted = mappedResult
        if (resultCompleted != null) {
            this.startTime = startTime
            this.jobId = id
            this.state = JobState.FINISHED // Mark state as FINISHED
            jobListener?.onJobCompleted(name, resultCompleted)
        } else {
            jobListener?.onJobCompleted(name, "unknown")
            this.startTime = startTime
            this.jobId = id
            this.state = JobState.ERROR
        }
    }

    /**
     * Builds one progress record per payload; the test URL and name come from the randomly chosen
     * udpConfigItem, not from the payload.
     */
    private fun UdpPayload.toJobResult(isSend: Boolean): UdpPayloadResult {
        val currentStartTime = currentStartTime()

        return UdpPayloadResult(
            startTime = currentStartTime,
            scheduledAt = this@UdpTestJob.startTime,
            networkLabel = networkLabel(),
            type = JobType.UDP.name,
            deviceInfo = deviceId,
            timestamp = System.currentTimeMillis(),
            isSendPayload = isSend,
            index = this.index,
            localPort = this.localPort,
            packetCount = this.packetCount,
            headerSize = this.headerSize,
            sentTimeNs = this.sentTimeNs,
            recvTimeNs = this.recvTimeNs,
            echoNs = this.echoNs,
            testId = this.testId,
            testUrl = udpConfigItem.url,
            testName = udpConfigItem.testName
        )
    }
}
