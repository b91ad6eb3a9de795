/*
 * Hands the stored reason, together with true, to the engine's dashboardFailedLate when execute
 * runs.
 */
package dev.landarex.cluster

internal class ClusterController10_1(
    private val controller: ClusterController,
    private val why: String,
) {
    suspend fun execute() {
        controller.engine.dashboardFailedLate(why, true)
    }
}
