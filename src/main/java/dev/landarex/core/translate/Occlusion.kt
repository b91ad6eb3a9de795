package dev.landarex.core.translate

/**
 * The pure rule that decides which visible windows hide a label.
 *
 * - A window counts as above the label's window when it is on a higher
 * layer; when the label's window is not in the list, every window that is
 * not an application window counts.
 * - This app's own windows never count, except its accessibility overlay.
 * - Windows with empty bounds never count.
 *
 * Kept free of Android so the rule can be pinned down by a test.
 */
object Occlusion {
    /**
     * The occluders above the window `viewId` was read from, with the
     * exemption for this app's own windows applied.
     */
    fun above(windows: List<ScreenWindow>, viewId: Int): List<Occluder> {
        // When the label's window is missing from the list, source is null and layers cannot be
        // compared, so the fallback below applies.
        val source = windows.firstOrNull { it.id == viewId }
        return windows
            .filter {
                it.id != viewId &&
                    // our own windows are skipped, but not our accessibility overlay
                    (!it.ours || it.kind == WindowKind.ACCESSIBILITY_OVERLAY) &&
                    !it.bounds.isEmpty &&
                    // with the source window known, a higher layer is above;
                    // without it, any window that is not an application window
                    when (source) {
                        // With no source layer to compare, every window other than an application
                        // window is treated as above.
                        null -> it.kind != WindowKind.APPLICATION
                        else -> it.layer > source.layer
                    }
            }
            .map { Occluder(it.kind, it.bounds) }
    }

    /** The first occluder whose bounds touch the label, or null. */
    fun blocks(box: PxRect, occluders: List<Occluder>): Occluder? =
        occluders.firstOrNull { it.bounds.intersects(box) }

    /**
     * The occluder bounds that touch the label's bounds expanded by 16 px,
     * or the sample's stored room expanded by 1 px when there is one.
     */
    fun limiting(bounds: PxRect, sample: LabelSample?, occluders: List<PxRect>): List<PxRect> {
        // No occluders means nothing can limit the label, so the expanded boxes are never built.
        if (occluders.isEmpty()) return emptyList()
        val spot = bounds.expand(16)
        val reach = sample?.room?.expand(1)
        // && binds tighter than ||, so the stored room is tested only when the sample has one.
        return occluders.filter { o -> o.intersects(spot) || reach != null && o.intersects(reach) }
    }

    /**
     * The reading still holds: either all `limiting` bounds are still
     * present in `now`, or there were none to begin with.
     */
    fun stillHolds(limiting: List<PxRect>, now: List<PxRect>): Boolean =
        limiting.isEmpty() || limiting.all { it in now }
}
