package dev.landarex.core.cluster

/**
 * Immutable settings; every field has a default, so ClusterSettings() yields a full configuration
 * with the feature switched off.
 */
data class ClusterSettings(
    /** Package shown on the cluster display. */
    val targetPackage: String = DEFAULT_TARGET_PACKAGE,

    /** Resolved transport, or null when not yet detected/configured. */
    val transport: ClusterTransport? = null,

    /** Where the mirror's band sits inside the cluster panel. */
    val band: PanelBand = PanelBand.KEEPS_NATIVE_STRIP,

    /** Measured, per-model cluster calibration values. */
    val calibration: ClusterCalibration = ClusterCalibration(),

    /** Whether the content-to-layout mapping is driven through the compositor. On by default. */
    val driveCompositor: Boolean = true,

    /** Pause the mirror while the rear-view camera is on top of the cluster. Off by default. */
    val pauseMirrorWhileCameraUp: Boolean = false,

    /** Accept a cluster display detected only by a weak marker. Off by default. */
    val acceptWeakMarker: Boolean = false,

    /** Accept the fallback cluster display id as a candidate. Off by default. */
    val acceptFallbackDisplayId: Boolean = false,

    /** Keycode the trigger listens for. */
    val triggerKeyCode: Int = 351,

    /** Master switch for the cluster feature. Off by default. */
    val featureOn: Boolean = false,

    /** What the cluster shows. Defaults to [ClusterShows.APP]. */
    val shows: ClusterShows = ClusterShows.APP,

    /** Cluster dashboard settings. */
    val dashboard: DashboardSettings = DashboardSettings(),

    /** Per-widget scale boosts for the dashboard. */
    val dashboardScales: DashboardScales = DashboardScales(),

    /** Card fit for the car-rows dashboard surface. */
    val dashboardFit: DashboardFit = DashboardFit(),

    /** Separate card fit for the full-cluster dashboard surface. */
    val dashboardFitFullCluster: DashboardFit = DashboardFit(),

    /** Navigation map capture scale, in percent. */
    val dashboardMapScalePercent: Int = 100,

    /** Whether the map is shown on the cluster. On by default. */
    val mapOnCluster: Boolean = true,

    /** Whether content is returned at start. On by default. */
    val returnAtStart: Boolean = true,
) {
    /**
     * The when is exhaustive with no else branch, so adding a DashboardSurface value fails to
     * compile until it is mapped here and in withDashboardFit.
     */
    fun dashboardFitFor(surface: DashboardSurface): DashboardFit = when (surface) {
        DashboardSurface.WITH_CAR_ROWS -> dashboardFit
        DashboardSurface.FULL_CLUSTER -> dashboardFitFullCluster
    }

    /**
     * Stores the fit for one surface after clamping and returns a new instance, leaving this one
     * unchanged. Clamping happens only on this path; a fit passed to the constructor or to copy
     * directly is stored as given.
     */
    fun withDashboardFit(surface: DashboardSurface, fit: DashboardFit): ClusterSettings =
        when (surface) {
            DashboardSurface.WITH_CAR_ROWS -> copy(dashboardFit = fit.clamped())
            DashboardSurface.FULL_CLUSTER -> copy(dashboardFitFullCluster = fit.clamped())
        }

    companion object {
        /**
         * Default for targetPackage.
         */
        const val DEFAULT_TARGET_PACKAGE = "ru.yandex.yandexnavi"
    }
}
