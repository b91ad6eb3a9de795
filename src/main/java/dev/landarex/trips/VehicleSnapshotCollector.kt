/*
 * Forwards each vehicle state's snapshot downstream unchanged, nulls included; no filtering
 * happens here.
 */
package dev.landarex.trips

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState

import kotlinx.coroutines.flow.FlowCollector

internal class VehicleSnapshotCollector(
    private val collector: FlowCollector<VehicleSnapshot?>,
) : FlowCollector<VehicleState> {
    override suspend fun emit(value: VehicleState) {
        collector.emit(value.snapshot)
    }
}
