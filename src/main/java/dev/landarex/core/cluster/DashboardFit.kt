package dev.landarex.core.cluster

/**
 * How the look's panel geometry is fitted onto the assigned display.
 *
 * A fit is the **window** the fixed 1920×720 reference canvas is letterboxed into, as percentages
 * of the assigned display: [widthPercent]/[heightPercent] size it, [xPercent]/[yPercent] place it.
 * The canvas is scaled by whichever axis binds (min), so it is padded rather than stretched, and
 * 100/100/50/50 is the full panel.
 *
 * The geometry it feeds, [DashboardGeometry.placement], is the canvas→screen mapping built from it.
 */
data class DashboardFit(
    val widthPercent: Int = FULL,
    val heightPercent: Int = FULL,
    val xPercent: Int = CENTRE,
    val yPercent: Int = CENTRE,
) {
    /** Within the movement envelope, so the whole window stays on the panel. */
    fun clamped(): DashboardFit = DashboardFit(
        widthPercent = widthPercent.coerceIn(MIN_SIZE, FULL),
        heightPercent = heightPercent.coerceIn(MIN_SIZE, FULL),
        xPercent = xPercent.coerceIn(MIN_POSITION, MAX_POSITION),
        yPercent = yPercent.coerceIn(MIN_POSITION, MAX_POSITION),
    )

    /**
     * Compares after clamping, so out-of-range values that clamp to the defaults still count as
     * default: widthPercent 150 clamps to 100.
     */
    fun isDefault(): Boolean = clamped() == DashboardFit()

    /**
     * The window on a panel of [panelWidthPx]×[panelHeightPx] the canvas is placed into
     * ([ClusterGeometry.windowFor] with the clamped fit).
     */
    fun window(panelWidthPx: Int, panelHeightPx: Int): PanelRect {
        // Stored values may be out of range; only the clamped fit reaches windowFor, so the window
        // never leaves the panel.
        val fit = clamped()
        return ClusterGeometry.windowFor(
            panelWidthPx,
            panelHeightPx,
            ClusterCalibration(
                widthPercent = fit.widthPercent,
                heightPercent = fit.heightPercent,
                xPercent = fit.xPercent,
                yPercent = fit.yPercent,
            ),
        )
    }

    companion object {
        const val FULL = 100

        /** Default position for a centred window. */
        const val CENTRE = 50

        /** Smallest window size, in percent. */
        const val MIN_SIZE = 50

        /** Position range, in percent. */
        const val MIN_POSITION = 0
        /**
         * A 100 position with a 100 size is still on the panel, since clamped() keeps the window
         * within the movement envelope.
         */
        const val MAX_POSITION = 100

        /** One adjustment step, in percent. */
        const val STEP = 1
    }
}
