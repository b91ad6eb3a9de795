package dev.landarex.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * On every upstream tick, re-reads the pack capacity choice off the main thread and
 * folds it into the view state.
 */
internal class PackCapacityCollector(
    private val model: TripsViewModel,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // The tick's value is unused; each emission just triggers a fresh settings read on the IO
        // dispatcher.
        val preferred = withContext(Dispatchers.IO) { model.trips.settings.packCapacity }
        model._ui.update { it.copy(packCapacity = preferred) }
    }
}
