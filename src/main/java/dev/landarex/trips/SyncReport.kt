package dev.landarex.trips

import dev.landarex.core.trips.HistoryImportOutcome

/**
 * What one completed run did — every step it tried, and which of them returned a failure.
 */
data class SyncReport(
    val ranSteps: List<String> = emptyList(),
    val failedSteps: List<String> = emptyList(),
    val outcome: HistoryImportOutcome = HistoryImportOutcome.NOT_ATTEMPTED,
    val imported: Int = 0,
    val upgraded: Int = 0,
    val skipped: Int = 0,
    val refused: Int = 0,
    val pricedTrips: Int = 0,
) {
    /** One-line summary of the run. */
    override fun toString(): String =
        "$outcome: imported $imported, upgraded $upgraded, skipped $skipped, refused $refused, " +
            "priced $pricedTrips; steps ${ranSteps.size}${failedSteps.size} failed" +
            if (failedSteps.isEmpty()) "" else " ($failedSteps)"
}
