package app.sdk.model

/** A task's UDP packet test, as the back config gives it: the tests to pick from and how packets go out. */
data class PacketConfig(
    @JvmField val accountForPacketDuplication: Boolean,
    @JvmField val usePacketHeaderSizeInTimeoutCalculation: Boolean,
    @JvmField val useSchedulerToSendPackets: Boolean,
    @JvmField val tests: List<TestItem>,
    @JvmField val packetSendingOffsetEnabled: Boolean
) {
    /** Handed to UdpTestConfig, which does not keep it; the config has no key for it, so it stays off. */
    val verbose: Boolean get() = false
}

/** One UDP test: the echo server (url, remote_port) and the packets sent to it. */
data class TestItem(
    val echoFactor: Int,
    val localPort: Int,
    val numberPacketsToSend: Int,
    val packetHeaderSizeBytes: Int,
    val payloadLengthBytes: Int,
    val remotePort: Int,
    val targetSendRateKbps: Int,
    val testName: String,
    val url: String
)

/** Whether the packet test notes the network it runs on, and the network type it is meant for. */
data class TestConfig(val enabled: Boolean, val networkType: String)
