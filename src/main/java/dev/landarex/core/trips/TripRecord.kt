package dev.landarex.core.trips

import dev.landarex.core.energy.Consumption
import dev.landarex.core.text.Trace

/**
 * Ein Fahrten-Datensatz. Offene Fahrt = endMillis null. Kosten sind optional.
 */
data class TripRecord(
    val id: Long = 0,
    val startMillis: Long,
    val endMillis: Long? = null,
    val distanceKm: Double? = null,
    val energyKwh: Double? = null,
    val energySource: TripEnergySource? = null,
    val kwhPer100: Double? = null,
    val socStartPercent: Double? = null,
    val socEndPercent: Double? = null,
    val outsideTempStartC: Double? = null,
    val outsideTempEndC: Double? = null,
    val avgSpeedKmh: Double? = null,
    val batteryTempMinC: Double? = null,
    val batteryTempAvgC: Double? = null,
    val batteryTempMaxC: Double? = null,
    val cost: Double? = null,
    val costPricePerKwh: Double? = null,
    val costIsEstimate: Boolean = false,
    val source: TripSource,
    val carRecordId: Long? = null,
    val carDurationSeconds: Long? = null,
    val zeroDistanceDrain: Boolean = false,
    val trace: Trace? = null,
) {
    /** Fahrtdauer in Sekunden – bevorzugt die vom Fahrzeug gemeldete Dauer, sonst aus Start und Ende. */
    fun durationSeconds(): Long? =
        carDurationSeconds?.takeIf { it > 0L }
            ?: endMillis?.minus(startMillis)?.takeIf { it > 0 }?.let { it / 1_000 }

    /** Offene Fahrt, solange kein Ende gesetzt ist. */
    val isOpen: Boolean get() = endMillis == null

    /**
     * Berechnet Verbrauch pro 100 km und Durchschnittsgeschwindigkeit neu aus Strecke,
     * Energie und Dauer. Nicht berechenbare Werte werden null.
     */
    fun withDerivedConsumption(): TripRecord = copy(
        kwhPer100 = Consumption.per100(energyKwh, distanceKm),
        avgSpeedKmh = averageSpeed(),
    )

    private fun averageSpeed(): Double? {
        // A zero or negative distance yields null rather than a speed of 0.
        val distance = distanceKm?.takeIf { it > 0.0 } ?: return null
        // Guards the division below: durationSeconds() can return 0 when start and end lie less
        // than one second apart, because the millisecond gap is truncated to whole seconds.
        val seconds = durationSeconds()?.takeIf { it > 0L } ?: return null
        // The 3_600.0 literal keeps the division in floating point, so trips shorter than an hour
        // do not collapse to zero hours. Example: 30 km over 1800 s gives 30 / 0.5 = 60 km/h.
        return distance / (seconds / 3_600.0)
    }

    companion object {
        /** Mindestdauer in Sekunden für importierte Fahrten. */
        const val MINIMUM_IMPORTED_SECONDS: Long = 30L
    }
}
