package dev.landarex.core.present

/**
 * One calendar month inside the trip history: its totals and its days.
 *
 * [anyMillis] is a timestamp on the month for identity comparisons.
 */
data class TripMonth(
    val startOfMonthMillis: Long,
    val totalKm: Double,
    val totalKwh: Double,
    val avgConsumption: Double,
    val totalCost: Double,
    val days: List<TripDay>,
) {
    /** A timestamp on the month: its first day's, else the month key. */
    val anyMillis: Long
        get() = days.firstOrNull()?.anyMillis ?: startOfMonthMillis
}
