package dev.landarex.core.derived

import dev.landarex.core.energy.PackCapacity

/**
 * Sizes the energy counted as carry‑over within a charging session.
 *
 * State is an anchor: session, SOC and cumulative energy. While the session and the SOC stay the same
 * as at the anchor, growth of the cumulative energy beyond the anchor is returned as carry‑over. A new
 * session or a changed SOC moves the anchor and counts nothing.
 *
 * [PackCapacity.accept] turns an implausible capacity into no estimate at all, and then nothing is
 * counted either.
 */
class CarryOverTracker {
    /**
     * A session is identified by its start time.
     */
    private var anchorSessionId: Long? = null
    private var anchorSoc: Double? = null
    private var anchorEnergyKwh: Double? = null

    // Growth above this fraction of the pack capacity without a SOC change is treated as a glitch,
    // not as carry-over.
    private val glitchFractionOfCapacity = 0.03

    fun reset() {
        anchorSoc = null
        anchorEnergyKwh = null
        anchorSessionId = null
    }

    /**
     * Returns the energy counted as carry-over for this poll: the growth of [totalEnergyKwh] since the
     * anchor while session and SOC are unchanged, otherwise 0.0.
     */
    fun update(soc: Double?, totalEnergyKwh: Double?, sessionStartedAtMillis: Long, capacityKwh: Double?): Double {
        // Missing readings leave the anchor as it is.
        if (soc == null || totalEnergyKwh == null) return 0.0

        val sameSession = anchorSessionId == sessionStartedAtMillis
        // SOC is compared exactly, so any change, however small, moves the anchor.
        if (!sameSession || anchorSoc != soc || anchorEnergyKwh == null) {
            // A new session or a changed SOC moves the anchor.
            anchorSessionId = sessionStartedAtMillis
            anchorSoc = soc
            anchorEnergyKwh = totalEnergyKwh
            return 0.0
        }

        // The anchor is not moved when growth is counted, so each poll returns the whole growth
        // since the anchor, not the step since the previous poll.
        val anchor = anchorEnergyKwh ?: return 0.0
        val growth = totalEnergyKwh - anchor
        // A drop in energy counts nothing and keeps the anchor.
        if (growth <= 0.0) return 0.0

        // Without a plausible capacity, or with growth too large for an unchanged SOC, count nothing.
        val capacity = PackCapacity.accept(capacityKwh) ?: return 0.0
        // With a 60 kWh pack, growth above 1.8 kWh counts nothing.
        if (growth > capacity * glitchFractionOfCapacity) return 0.0

        return growth
    }
}
