package dev.landarex.core.derived

/**
 * Consumption trend of a recent average against a baseline average, with hysteresis + debounce.
 * Enter at ±10%, return within ±5% (asymmetric hysteresis), and a candidate state must persist
 * [debounceMillis] before it takes effect.
 */
class TrendIndicator(
    private val enterFraction: Double = 0.10,
    private val returnFraction: Double = 0.05,
    private val debounceMillis: Long = 30_000L,
) {
    var state: ConsumptionTrend = ConsumptionTrend.FLAT
        private set
    private var candidate: ConsumptionTrend = ConsumptionTrend.FLAT
    private var candidateSinceMillis: Long? = null

    fun reset() {
        state = ConsumptionTrend.FLAT
        candidate = ConsumptionTrend.FLAT
        candidateSinceMillis = null
    }

    /** Feed the recent and baseline comparables (null/≤0 baseline holds the state). Returns the current state. */
    fun update(recent: Double?, baseline: Double?, nowMillis: Long): ConsumptionTrend {
        // Unusable input leaves the state, the candidate and its timer untouched.
        if (recent == null || baseline == null || baseline <= 0.0) return state
        val diff = (recent - baseline) / baseline
        val raw = when {
            diff <= -enterFraction -> ConsumptionTrend.IMPROVING
            diff >= enterFraction -> ConsumptionTrend.WORSENING
            // Between 5% and 10% the previous state holds: with a baseline of 20, a recent 21.4 is
            // +7% and changes nothing.
            kotlin.math.abs(diff) <= returnFraction -> ConsumptionTrend.FLAT
            else -> state // hysteresis band — keep the current state
        }
        // The debounce timer restarts only when the raw reading changes, so a reading that keeps
        // flipping keeps restarting it.
        if (raw != candidate) {
            candidate = raw
            candidateSinceMillis = nowMillis
        }
        val since = candidateSinceMillis
        if (candidate != state && since != null && nowMillis - since >= debounceMillis) {
            state = candidate
        }
        return state
    }
}
