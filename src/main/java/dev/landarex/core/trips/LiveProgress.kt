package dev.landarex.core.trips

/**
 * Running totals for the open trip, shown while driving.
 *
 * Both [distanceKm] and [energyKwh] are nullable: a `null` value means "no verified basis yet",
 * and the UI shows its pending state rather than a guess.
 *
 * The effective totals are reported only when [coversWholeSession] is true.
 */
data class LiveProgress(
    /** Distance of the open trip so far, or `null` when not known. */
    val distanceKm: Double? = null,
    /** Energy used by the open trip so far, or `null` when not known. */
    val energyKwh: Double? = null,
    val durationMillis: Long = 0L,
    val openTripStartMillis: Long? = null,
    /**
     * Whether the totals cover the WHOLE live session. `false` = the true session start is
     * unknown, so the totals must not be reported as the trip's own.
     */
    val coversWholeSession: Boolean = true,
) {
    // The gate is kept in the model rather than at the call sites: nothing accumulated off a
    // session that does not cover the whole trip ever reads as an accrued value.
    /** Distance off a session fit to report it — `0.0` when the session is partial or unknown. */
    internal val effectiveDistanceKm: Double get() = if (coversWholeSession) distanceKm ?: 0.0 else 0.0

    /** Energy off a session fit to report it — `0.0` when the session is partial or unknown. */
    internal val effectiveEnergyKwh: Double get() = if (coversWholeSession) energyKwh ?: 0.0 else 0.0

    /**
     * Only a start time decides this, so a trip whose totals are still null or zero counts as in
     * progress once opened.
     */
    val inProgress: Boolean get() = openTripStartMillis != null

    companion object {
        /**
         * All defaults: no open trip and null totals, with coversWholeSession true, so both
         * effective totals read 0.0.
         */
        val NONE: LiveProgress = LiveProgress()
    }
}
