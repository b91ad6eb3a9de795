package dev.landarex.core.start

/** One launch of this process: what started it, and both clocks at that moment. */
data class StartRecord(
    val signal: StartSignal,
    /** Wall clock at the launch. */
    val atWallClockMillis: Long,
    /** Uptime at the launch. */
    val atSinceBootMillis: Long,
    /** Boot count at the launch — null where it could not be read. */
    val bootCount: Int?
)
