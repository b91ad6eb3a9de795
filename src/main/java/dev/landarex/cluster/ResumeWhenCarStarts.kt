package dev.landarex.cluster

import dev.landarex.core.cluster.ClusterResume
import dev.landarex.core.poll.Ignition
import dev.landarex.core.poll.VehicleState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Feeds the wait at the car's start: each vehicle state is read as an ignition reading and handed
 * to [wired], whose [dev.landarex.core.cluster.CarStartWatch] sees the car start.
 */
internal suspend fun resumeWhenCarStarts(vehicle: Flow<VehicleState>, wired: ClusterResume) {
    // Each state is mapped as it arrives, and the next reading is not delivered until onReading
    // returns, so readings keep their order.
    vehicle
        .map { Ignition.read(it) }
        .collect { wired.onReading(it) }
}
