package dev.landarex.core.ai

/** Usage and timing of one turn. Zeros mean the engine reported no
 *  figures, not that they were free. */
data class BrainStats(
    val tokensIn: Int = 0,
    val tokensOut: Int = 0,
    val firstOutputMs: Long = 0,
    val totalMs: Long = 0,
) {
    /** Sums tokens and total time; the time to first output stays this one's. */
    operator fun plus(o: BrainStats) = BrainStats(
        tokensIn + o.tokensIn, tokensOut + o.tokensOut,
        firstOutputMs, totalMs + o.totalMs,
    )
}
