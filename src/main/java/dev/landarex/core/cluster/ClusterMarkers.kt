package dev.landarex.core.cluster

/**
 * Durable facts about things this process has done that would survive it
 * being killed.
 *
 * Each marker records enough to reverse its change.
 */
data class ClusterMarkers(
    /**
     * Whether this process switched projection mode on.
     */
    val projectionModeOn: Boolean = false,

    val parkedTask: ParkedTask? = null,

    val panelFrame: PanelFrameMarker = PanelFrameMarker(),

    val densityOverride: DensityOverrideMarker? = null,

    /**
     * `VirtualDisplay`s this process left behind and still has to release.
     */
    val orphanVirtualDisplays: Set<Int> = emptySet(),

    /**
     * What the BYD map setting held before this process changed it.
     */
    val bydMapSetting: Int? = null,

    /**
     * Whether the full-screen map position was set by this process.
     */
    val bydMapOurFull: Boolean = false,
) {
    /**
     * True only when every marker is at its default. A new marker must be added here too, or its
     * change will not be seen as needing reversal.
     */
    val isClean: Boolean
        get() = !projectionModeOn &&
            parkedTask == null &&
            panelFrame.isEmpty &&
            densityOverride == null &&
            orphanVirtualDisplays.isEmpty() &&
            bydMapSetting == null && !bydMapOurFull
}
