/*
 * Turns a vehicle-state flow into a nullable snapshot flow; every collect starts a fresh upstream
 * collection through VehicleSnapshotCollector, sharing no state.
 */
package dev.landarex.trips

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VehicleSnapshotFlow(
    private val upstream: Flow<VehicleState>,
) : Flow<VehicleSnapshot?> {
    override suspend fun collect(collector: FlowCollector<VehicleSnapshot?>) {
        upstream.collect(VehicleSnapshotCollector(collector))
    }
}
