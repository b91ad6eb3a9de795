/*
 * Hands the stored reason, together with true, to the engine's dashboardFailed when execute runs.
 */
package dev.landarex.cluster

internal class ClusterController6_1(
    private val controller: ClusterController,
    private val why: String,
) {
    suspend fun execute() {
        controller.engine.dashboardFailed(why, true)
    }
}
