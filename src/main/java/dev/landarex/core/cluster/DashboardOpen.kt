package dev.landarex.core.cluster

/**
 * How an attempt to open the dashboard's pipeline came back: up with its pipeline, or which part
 * failed and why.
 */
sealed interface DashboardOpen {
    /** The page is ready and drawn; [pipeline] is its map display or a window-only handle. */
    data class Up(val pipeline: MirrorPipeline) : DashboardOpen

    /** The page came up but no map display could be created for it; the dashboard was discarded. */
    data class MapFailed(val refusal: Priv.Failure) : DashboardOpen

    /** The host that draws the page never started. */
    data class HostFailed(val evidence: String) : DashboardOpen

    /** The page failed; [notReady] when it only missed the wait and goes on loading. */
    data class PageFailed(val evidence: String, val notReady: Boolean) : DashboardOpen
}
