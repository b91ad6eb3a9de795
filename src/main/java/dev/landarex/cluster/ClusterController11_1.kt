package dev.landarex.cluster

internal class ClusterController11_1(
    private val controller: ClusterController,
) {
    /**
     * Asks the engine to refit the dashboard map; keeps no state itself.
     */
    suspend fun execute() {
        controller.engine.refitDashboardMap()
    }
}
