package dev.landarex.ui

import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.HealthReading
import dev.landarex.core.derived.LifetimeTotals
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.Insight
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording
import dev.landarex.core.trips.CounterTotals
import dev.landarex.trips.SyncReport

/** Everything the trips screen draws. Pure data. */
data class TripsUi(
    val entries: List<HistoryEntry> = emptyList(),
    /** Trip counter A. */
    val counterA: CounterTotals? = null,
    /** Trip counter B. */
    val counterB: CounterTotals? = null,
    /** When counter A was last reset; 0 = never seen. */
    val counterAResetAt: Long = 0,
    /** When counter B was last reset; 0 = never seen. */
    val counterBResetAt: Long = 0,
    /** Lifetime totals since install. */
    val sinceInstall: LifetimeTotals? = null,
    /** Derived consumption baseline; "not worked out yet" until known. */
    val consumptionBaseline: Gated<Double> = NOT_WORKED_OUT_YET,
    /** Derived short-window consumption. */
    val shortConsumption: Gated<Double> = NOT_WORKED_OUT_YET,
    val health: Gated<List<HealthReading>> = NOT_WORKED_OUT_YET,
    /** Chosen pack capacity. */
    val capacity: PackCapacityChoice = PackCapacityChoice.UNSET,
    /** Whether the tariff setup needs attention. */
    val tariffNeedsAttention: Boolean = false,
    val currency: String = "AMD",
    /** Whether the gun reading is unsupported. */
    val gunUnsupported: Boolean = false,
    val insight: Insight = Insight(say(Wording.NOT_WORKED_OUT_YET), false),
    val weekKm: Double? = null,
    val lastSync: SyncReport? = null,
    val busy: Boolean = false,
    val notice: Say? = null,
) {
    /**
     * Computed on each read rather than stored, so it always follows the current capacity,
     * including after copy(). It is not a constructor property, so it takes no part in equals,
     * hashCode or copy.
     */
    val capacityNeedsAttention: Boolean
        get() = capacity.needsAttention

    /**
     * The consumption baseline, short-window consumption and health defaults all point to this one
     * placeholder, so every figure still pending shows the same wording.
     */
    companion object {
        // Shared placeholder for figures not worked out yet, instead of a fabricated zero.
        val NOT_WORKED_OUT_YET = Gated.NotYet(say(Wording.NOT_WORKED_OUT_YET))
    }
}
