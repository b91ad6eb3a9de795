package dev.landarex.ui

import dev.landarex.trips.TripsStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Folds the scan's status (the two tariff "pause" signals and the last sync) into
 * [TripsViewModel]'s view state by copy.
 */
internal class TripsStatusCollector(
    private val model: TripsViewModel,
) : FlowCollector<TripsStatus> {
    override suspend fun emit(status: TripsStatus) {
        // Replaces only these three fields; every other view-state field keeps its current value.
        model._ui.value =
            model._ui.value.copy(
                lastSync = status.lastSync,
                tariffNeedsAttention = status.tariffNeedsAttention,
                gunUnsupported = status.gunUnsupported,
            )
    }
}
