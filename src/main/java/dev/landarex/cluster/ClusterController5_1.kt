/*
 * Hands the stored reason to the engine's dashboardFailed when execute runs.
 */
package dev.landarex.cluster

internal class ClusterController5_1(
    private val controller: ClusterController,
    private val why: String,
) {
    suspend fun execute() {
        controller.engine.dashboardFailed(why)
    }
}
