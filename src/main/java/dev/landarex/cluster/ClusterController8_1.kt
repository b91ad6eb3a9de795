package dev.landarex.cluster

internal class ClusterController8_1(
    private val controller: ClusterController,
) {
    /**
     * Tells the engine the dashboard became ready late.
     */
    suspend fun execute() {
        controller.engine.dashboardReadyLate()
    }
}
