package dev.landarex.core.charging

import kotlin.math.abs

/**
 * Decides which live samples are worth persisting into a charging session:
 * a sample is kept when the SOC changed, the power moved by at least
 * [powerStepKw], or [maxGapMillis] passed since the last kept sample.
 *
 * [shouldKeep] remembers every sample it accepts as the new reference.
 */
class CurveThinner(
    private val powerStepKw: Double = 1.0,
    private val maxGapMillis: Long = 30_000L,
) {
    private var lastKept: CurvePoint? = null

    fun reset() {
        lastKept = null
    }

    fun shouldKeep(point: CurvePoint): Boolean {
        val prev = lastKept
        // The first sample after construction or reset is always kept.
        if (prev == null) {
            lastKept = point
            return true
        }
        // A null SOC on either side never counts as a change, so readings without SOC are kept
        // only on a power step or heartbeat.
        val socChanged = point.socPercent != null && prev.socPercent != null && point.socPercent != prev.socPercent
        val powerChanged = abs(point.powerKw - prev.powerKw) >= powerStepKw
        val heartbeatDue = point.atMillis - prev.atMillis >= maxGapMillis
        if (!socChanged && !powerChanged && !heartbeatDue) return false
        lastKept = point
        return true
    }
}
