package dev.landarex.core.voice

/**
 * Near wakes held back and journalled as one line per [windowMs], so a listener that keeps
 * nearly hearing the wake word does not write a line for every window.
 *
 * Not thread-safe: the listener guards it with its own lock.
 */
class NearWakeTally(private val windowMs: Long = WINDOW_MS) {

    private var alone = 0
    private var belowBar = 0
    private var highestConfidence = 0.0
    private var bar = 0.0

    /** When the first near wake still held was recorded; null when nothing is held. */
    private var firstAtMs: Long? = null

    /** Counts [near] and returns the journal line when the window is over, else null. */
    fun record(near: WakeDecision.NearWake, nowMs: Long): String? {
        if (firstAtMs == null) firstAtMs = nowMs
        when (near.reason) {
            NearWakeReason.NOT_ALONE -> alone++
            NearWakeReason.BELOW_THE_BAR -> belowBar++
        }
        highestConfidence = maxOf(highestConfidence, near.confidence)
        bar = near.bar
        return due(nowMs)
    }

    /** The journal line when near wakes are held and the window since the first is over. */
    fun due(nowMs: Long): String? {
        val first = firstAtMs ?: return null
        return if (nowMs - first >= windowMs) flush() else null
    }

    /** The journal line for every near wake held, or null when none is; the tally starts over. */
    fun flush(): String? {
        if (firstAtMs == null) return null
        val line = WakeJournal.nearWakes(alone, belowBar, highestConfidence, bar)
        alone = 0
        belowBar = 0
        highestConfidence = 0.0
        bar = 0.0
        firstAtMs = null
        return line
    }

    companion object {
        /** One journal line per minute of near wakes at most. */
        const val WINDOW_MS: Long = 60_000L
    }
}
