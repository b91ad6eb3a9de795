/*
 * Display resolution either names the chosen candidate among all candidates, or gives a reason
 * with an optional suggestion; both outcomes keep the rejections.
 */
package dev.landarex.core.cluster

sealed interface ClusterResolution {
    data class Resolved(
        val chosen: ClusterCandidate,
        val candidates: List<ClusterCandidate>,
        val rejected: List<DisplayRejection>,
    ) : ClusterResolution

    data class Unresolved(
        val why: String,
        val suggestion: ClusterCandidate?,
        val rejected: List<DisplayRejection>,
    ) : ClusterResolution
}
