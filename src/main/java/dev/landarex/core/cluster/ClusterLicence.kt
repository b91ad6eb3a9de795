package dev.landarex.core.cluster

import dev.landarex.core.licence.FeatureAccess

/**
 * What the cluster may *do*, given what the licence buys and what the phase
 * has committed to.
 *
 * When the licence is missing one half
 * **[effective] rewrites the settings themselves**, so everything downstream
 * sees an ordinary configuration.
 */
data class ClusterLicence(
    val dashboards: Boolean,
    val map: Boolean,
) {
    val any: Boolean get() = dashboards || map

    /**
     * Rewrite [settings] to what may actually run.
     */
    fun effective(settings: ClusterSettings): ClusterSettings = when {
        // Checked first: with neither half licensed the cluster is switched off rather than forced
        // onto dashboards.
        !any -> settings.copy(featureOn = false)
        // Since both halves being missing is caught above, each of these branches falls back to
        // the one half still licensed.
        !map -> settings.copy(shows = ClusterShows.DASHBOARD)
        !dashboards -> settings.copy(shows = ClusterShows.APP)
        else -> settings
    }

    /**
     * What the licence demands of a *running* phase, or [LicenceFollow.KEEP]
     * when nothing has to change.
     */
    fun follow(phase: ClusterPhase, projection: ActiveProjection?): LicenceFollow = when {
        // Nothing to follow.
        phase == ClusterPhase.OFF -> LicenceFollow.KEEP
        // A running phase without a projection gives the display back.
        projection == null -> LicenceFollow.GIVE_BACK
        else -> when {
            // A dashboard, still licensed, with no unlicensed app moved onto it.
            projection.dashboard && dashboards && (map || !projection.appMoved) ->
                LicenceFollow.KEEP
            // A licensed dashboard with an app moved over it that the licence
            // no longer covers.
            projection.dashboard && dashboards ->
                LicenceFollow.DASHBOARD_WITHOUT_MAP
            // A projected app that is still licensed.
            !projection.dashboard && map -> LicenceFollow.KEEP
            // Anything else is no longer licensed.
            else -> LicenceFollow.GIVE_BACK
        }
    }

    companion object {
        val ALL = ClusterLicence(dashboards = true, map = true)

        /**
         * The projection licence is what this type calls map.
         */
        fun of(access: FeatureAccess): ClusterLicence =
            ClusterLicence(access.clusterDashboards, access.clusterProjection)
    }
}
