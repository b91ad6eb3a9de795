package dev.landarex.core.licence

/**
 * What the car side of the feature plan knows: whether the car is [parked] (null while the
 * transport does not answer) and the features already applied on the cluster side.
 */
data class FeatureCar(
    val parked: Boolean?,
    val clusterSide: Set<LicenceFeature>,
    /** The app is starting: nothing is shown on the cluster side yet, so the licence applies at once. */
    val atStart: Boolean = false,
) {
    companion object {
        /** At the start of the app, and while the gate is locked. */
        val START = FeatureCar(parked = null, clusterSide = emptySet(), atStart = true)
    }
}
