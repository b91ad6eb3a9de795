package dev.landarex.core.cluster

/**
 * One mirror pipeline: its handle, the VirtualDisplay id, the flags in force, and its
 * [GeometryPlan].
 *
 * [virtualDisplayId] is [NO_DISPLAY] (-1) when there is no display.
 */
data class MirrorPipeline(
    val handleId: Int,
    val virtualDisplayId: Int,
    val flags: VirtualDisplayFlags,
    val plan: GeometryPlan,
) {
    /**
     * Any negative id counts as no display, not only NO_DISPLAY.
     */
    val hasDisplay: Boolean get() = virtualDisplayId >= 0

    companion object {
        const val NO_DISPLAY = -1
    }
}
