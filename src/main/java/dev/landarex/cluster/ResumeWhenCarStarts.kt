package dev.landarex.cluster

import dev.landarex.core.cluster.ClusterResume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Re-arms the cluster projection when the car starts: the vehicle flow is reduced to a
 * "car started" flag, de-duplicated, and each change is handed to [wired].
 */
internal suspend fun resumeWhenCarStarts(vehicle: Flow<Map<DeviceType, DeviceSnapshot>>, wired: ClusterResume) {
    // distinctUntilChanged drops repeated snapshots with the same flag, so armCarStart runs once
    // per change to started, including an initial started emission.
    vehicle
        .map { it.carStart() == StateValue.ON }
        .distinctUntilChanged()
        .collect { started ->
            // Only the OFF -> ON (the car started) edge
            if (started) wired.armCarStart()
        }
}
