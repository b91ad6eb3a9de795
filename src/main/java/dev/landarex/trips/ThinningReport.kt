/*
 * Counts what one ThinningJob pass removed; each count starts at zero and the job fills them in
 * through successive copy calls.
 */
package dev.landarex.trips

/** What one thinning pass removed, for the decision journal. */
data class ThinningReport(
    val routePointsRemoved: Int = 0,
    val curvePointsRemoved: Int = 0,
    val consumptionSamplesRemoved: Int = 0,
    val curveBuffersRemoved: Int = 0,
    val unattachedRoutePointsRemoved: Int = 0,
) {
    /**
     * Adds four of the five counts; curveBuffersRemoved is not included.
     */
    val total get() = routePointsRemoved + curvePointsRemoved + consumptionSamplesRemoved + unattachedRoutePointsRemoved

    /**
     * This text is what ThinningJob.run stores in the journal.
     */
    override fun toString() =
        "$routePointsRemoved route points, $curvePointsRemoved curve points, " +
            "$unattachedRoutePointsRemoved orphan route points, " +
            "$consumptionSamplesRemoved consumption samples, $curveBuffersRemoved stale buffers"
}
