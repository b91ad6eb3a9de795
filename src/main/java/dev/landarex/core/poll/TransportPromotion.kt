package dev.landarex.core.poll

import kotlin.math.abs

/**
 * The promotion rule. This is the whole of the "is the fast lane safe" decision.
 *
 * It works like this:
 *
 *  - [MATCHES_TO_PROMOTE] clean comparisons promote the fast lane.
 *  - [MISMATCHES_TO_DISABLE] mismatches disable it. Nothing here turns a disabled verdict back.
 *  - A comparison with no data is not a mismatch, and it is not a match either. [NULLS_TO_PAUSE]
 *    of those in a row stop the fast lane for this session; any other result starts the count over.
 */
object TransportPromotion {

    /** Clean comparisons required before the fast lane is trusted. */
    const val MATCHES_TO_PROMOTE = 5

    /** Bad comparisons that disable the fast lane. */
    const val MISMATCHES_TO_DISABLE = 3

    /** Consecutive comparisons with nothing measured, after which the fast lane stops for this session. */
    const val NULLS_TO_PAUSE = 5

    /** What two readings of the same thing may differ by and still agree. */
    const val SOC_TOLERANCE = 1.0
    /**
     * In km; the soc tolerance is in whatever units the soc reading uses.
     */
    const val ODOMETER_TOLERANCE_KM = 1.0

    /**
     * Compare what the two lanes said. MATCH / MISMATCH judge ONLY the values BOTH lanes returned,
     * each within its tolerance. A parameter one lane could not answer is not a reason to disable
     * the fast lane.
     */
    fun compare(slow: VehicleSnapshot, fast: VehicleSnapshot?): ComparisonResult {
        // A missing fast snapshot is counted as no data, never as a mismatch, so a silent fast
        // lane cannot disable itself.
        if (fast == null) return ComparisonResult.FAST_ANSWERED_NOTHING
        var measured = 0

        /**
         * null = at least one lane did not return this, cannot judge.
         * true = judged and within tolerance.
         * false = judged and differed beyond tolerance.
         */
        fun agrees(name: String, tolerance: Double): Boolean? {
            val slowValue = slow.get(name) ?: return null
            val fastValue = fast.get(name) ?: return null
            // Counted only when both lanes returned the value, so measured tells apart "agreed"
            // and "nothing to judge".
            measured += 1
            return abs(slowValue - fastValue) <= tolerance
        }

        // Both checks run before the measured test, so measured covers soc and odometer alike.
        val soc = agrees("soc", SOC_TOLERANCE)
        val odometer = agrees("odometer", ODOMETER_TOLERANCE_KM)

        // Nothing to measure is not an agreement and is not a mismatch either.
        if (measured == 0) return ComparisonResult.FAST_ANSWERED_NOTHING
        // An unjudged value (null) does not block a match. For example, soc 80.0 against 80.5 is
        // within 1.0, so with the odometer missing on one side the result is MATCH. Soc 80.0
        // against 81.5 is a MISMATCH.
        return if (soc != false && odometer != false) ComparisonResult.MATCH
        else ComparisonResult.MISMATCH
    }

    /**
     * Is it safe to USE the fast lane this cycle? Only once it is promoted, and only while it has
     * not been stopped in this process. While VALIDATING this is false.
     */
    fun fastLaneAllowed(state: PromotionState, session: PromotionSession): Boolean =
        state.verdict == TransportVerdict.PROMOTED && !session.stoppedForThisProcess

    /**
     * Must the slow DP loop run THIS cycle? Always, unless the fast lane is promoted and has not
     * been stopped in this process.
     */
    fun mustRunSlow(state: PromotionState, session: PromotionSession): Boolean =
        state.verdict != TransportVerdict.PROMOTED || session.stoppedForThisProcess

    /** Advance the verdict by one comparison. A disabled verdict stays as it is. */
    fun onComparison(state: PromotionState, result: ComparisonResult): PromotionState {
        return when (result) {
            // Nothing was measured, which is not evidence for promotion and is not against it either.
            ComparisonResult.FAST_ANSWERED_NOTHING -> state
            ComparisonResult.MATCH -> {
                // DISABLED is final here; neither a match nor a mismatch moves it.
                if (state.verdict == TransportVerdict.DISABLED) return state
                val matches = state.cleanMatches + 1
                // The count keeps rising past promotion. A mismatch does not clear it, so five
                // matches in total promote, even with a mismatch between them.
                if (matches >= MATCHES_TO_PROMOTE) {
                    state.copy(verdict = TransportVerdict.PROMOTED, cleanMatches = matches)
                } else {
                    state.copy(cleanMatches = matches)
                }
            }

            ComparisonResult.MISMATCH -> {
                if (state.verdict == TransportVerdict.DISABLED) return state
                // A match does not clear this count either, so three mismatches in total disable,
                // not three in a row. This applies from PROMOTED too.
                val mismatches = state.mismatches + 1
                if (mismatches >= MISMATCHES_TO_DISABLE) {
                    state.copy(verdict = TransportVerdict.DISABLED, mismatches = mismatches)
                } else {
                    state.copy(mismatches = mismatches)
                }
            }
        }
    }

    /**
     * Count the comparisons where nothing was measured; any other result starts the count over.
     * Reaching [NULLS_TO_PAUSE] stops the fast lane for this session.
     *
     * This is session state rather than verdict state: an absence is not evidence against
     * promotion, so it is counted here instead of in [onComparison].
     */
    fun onSession(session: PromotionSession, result: ComparisonResult): PromotionSession =
        when (result) {
            ComparisonResult.FAST_ANSWERED_NOTHING -> {
                // For example, five no-data results in a row give a count of 5 and set the stop.
                val count = session.consecutiveNulls + 1
                // A fresh session object is built each time. On a MATCH or MISMATCH the else
                // branch clears both the count and the stop.
                PromotionSession(
                    consecutiveNulls = count,
                    stoppedForThisProcess = count >= NULLS_TO_PAUSE
                )
            }
            else -> PromotionSession(0, false)
        }

    /**
     * Gate the fast lane's FAST READ: it is tried unless the lane is disabled or has been stopped
     * for this process.
     */
    fun shouldTryFast(state: PromotionState, session: PromotionSession): Boolean =
        state.verdict != TransportVerdict.DISABLED && !session.stoppedForThisProcess
}
