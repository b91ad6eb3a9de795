package dev.landarex.core.trips

/**
 * One stretch of standing drain, kept on its own — deliberately **not** a [TripRecord].
 */
data class StandingDrainRecord(
    val id: Long = 0,
    val startMillis: Long,
    val endMillis: Long,
    /** What it measurably spent, `null` where it could not be measured. */
    val energyKwh: Double?,
    val socStartPercent: Double? = null,
    val socEndPercent: Double? = null,
    val carRecordId: Long? = null,
)
