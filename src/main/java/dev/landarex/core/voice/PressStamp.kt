package dev.landarex.core.voice

/**
 * When a key press happened, where it came from, and when its handler ran.
 */
data class PressStamp(val at: Long, val origin: PressOrigin, val handledAt: Long) {
    /**
     * Example: at 1000 and handledAt 1250 give 250. The value is negative if handledAt is earlier.
     */
    val handlerLagMs: Long get() = handledAt - at
}
