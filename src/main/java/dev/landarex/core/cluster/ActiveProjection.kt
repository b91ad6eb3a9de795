package dev.landarex.core.cluster

/**
 * A projection currently alive on the cluster: the app's band, the geometry plan, and the live
 * pipeline to stop.
 */
data class ActiveProjection(
    val packageName: String,
    val transport: ClusterTransport,
    val displayId: Int,
    val band: PanelBand,
    val plan: GeometryPlan,
    val pipeline: MirrorPipeline?,
    val startedAtMillis: Long,
    val dashboard: Boolean = false,
    /** Whether the projection moved an app window. */
    val appMoved: Boolean = true,
    /** The direct-fullscreen path. */
    val directFullscreen: Boolean = false,
    /** The app was hosted in an Activity of ours. */
    val hostedInActivity: Boolean = false,
)
