package dev.landarex.core.voice

import kotlin.math.max

/**
 * Timing estimates for spoken alerts.
 *
 * These are *estimates*, not contracts.
 */
internal object SpeechTiming {

    /** The floor of every estimate. */
    const val MIN_ESTIMATE_MS = 800L

    /** Estimated milliseconds of speech per character. */
    const val MS_PER_CHAR = 75L

    /** Length of the earcon. */
    const val EARCON_MS = 150L

    /** How much longer than the estimate the timeout backstop waits. */
    const val SAFETY_MARGIN_MS = 2000L

    /** Predicted clip length for [text], floored at [MIN_ESTIMATE_MS]. */
    fun estimatedMs(text: String): Long =
        max(MIN_ESTIMATE_MS, text.length * MS_PER_CHAR)

    /** The deterministic advance deadline: predicted speech plus headroom. */
    fun safetyTimeoutMs(text: String): Long =
        estimatedMs(text) + SAFETY_MARGIN_MS
}
