package dev.landarex.core.trips

/**
 * A trip's consumption and the measurement it was taken from.
 *
 * [kwh] is null when no usable measurement bracketed the trip, and [source] travels with it.
 */
data class TripEnergyResult(val kwh: Double?, val source: TripEnergySource?) {
    companion object {
        /**
         * The shared result for an unmeasured trip, with kwh and source both null.
         */
        val UNKNOWN: TripEnergyResult = TripEnergyResult(kwh = null, source = null)
    }
}
