package app.sdk.model

/** A video player test's buffering, length, threading and parser version, and its tests, as the back config gives them. */
data class PlayerConfig(
    @JvmField val bufferForPlaybackAfterRebufferMs: Int,
    @JvmField val bufferForPlaybackMs: Int,
    @JvmField val maxBufferMs: Int,
    @JvmField val minBufferMs: Int,
    @JvmField val testLength: Long,
    @JvmField val useExoplayerThreading: Boolean,
    @JvmField val youtubeParserVersion: Int,
    @JvmField val tests: List<PlayerTestItem>
)

/** One player test; its converter is handed to PlayerConfigJsonMapper. */
class PlayerTestItem
