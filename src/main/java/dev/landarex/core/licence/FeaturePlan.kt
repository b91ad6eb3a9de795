package dev.landarex.core.licence

/**
 * The features in force from what the licence claims and what the car allows.
 *
 * The claimed features apply at once, except on the cluster side ([LicenceFeature.CLUSTER_SIDE]):
 * there a change, in either direction, waits for P or the next start (spec 17 R-F8), and until
 * then the applied set is kept.
 */
object FeaturePlan {

    /** The plan for a verified claim; no claim opens nothing. */
    fun of(claim: FeatureClaim?, car: FeatureCar): FeatureAccess = of(claim?.features ?: emptySet(), car)

    /** The plan for the claimed [features]. */
    fun of(features: Set<LicenceFeature>, car: FeatureCar): FeatureAccess {
        val licensedSide = features.intersect(LicenceFeature.CLUSTER_SIDE)
        // Unknown parking (null) keeps the applied set, like driving does.
        val clusterSide = if (car.atStart || car.parked == true) licensedSide else car.clusterSide
        return FeatureAccess(features, clusterSide)
    }
}
