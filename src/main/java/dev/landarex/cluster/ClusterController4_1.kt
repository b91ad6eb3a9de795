/*
 * Collects cluster status updates. It tells the dashboards whether the navigator is inside, and it
 * copies the projection's band into prefs and a flow.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.ClusterStatus

import kotlinx.coroutines.flow.FlowCollector

/** The surface's view of the navigator and the shown band. */
internal class ClusterController4_1(
    private val controller: ClusterController,
) : FlowCollector<ClusterStatus> {
    override suspend fun emit(status: ClusterStatus) {
        val projection = status.projection
        // This is false whenever the projection or its pipeline is null.
        controller.dashboards.setNavigatorInside(projection?.dashboard == true && projection.appMoved && projection.pipeline?.hasDisplay == true)
        projection?.band?.let { band ->
            if (band != controller.prefs.lastObservedBand) controller.prefs.lastObservedBand = band
            controller.observedBandFlow.value = band
        }
    }
}
