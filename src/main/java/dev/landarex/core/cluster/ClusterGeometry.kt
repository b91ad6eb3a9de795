package dev.landarex.core.cluster

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Turns (display size + calibration) into a concrete [GeometryPlan].
 *
 * Pure functions only.
 */
object ClusterGeometry {

    /**
     * Bounds for densityFor: any scaled density is clamped into 72..640 dpi.
     */
    const val MIN_DENSITY_DPI = 72
    const val MAX_DENSITY_DPI = 640

    private const val SCALE_BASE = 100

    /**
     * Where the cluster panel sits within a display of this size.
     *
     * Width and height are percentages of the display. `x%` and `y%` slide
     * the panel across whatever margin is left over: 0% puts it at the
     * left/top edge, 100% at the right/bottom edge.
     */
    fun windowFor(
        displayWidthPx: Int,
        displayHeightPx: Int,
        calibration: ClusterCalibration,
    ): PanelRect {
        val c = calibration.clamped()

        // Integer division truncates: 1920 px at 33% gives 633, not 633.6. max(1) keeps the panel
        // at least one pixel even at 0%.
        val width = max(1, displayWidthPx * c.widthPercent / 100)
        val height = max(1, displayHeightPx * c.heightPercent / 100)

        // Never negative, so left and top stay at 0 when the panel fills or exceeds the display.
        val marginX = max(0, displayWidthPx - width)
        val marginY = max(0, displayHeightPx - height)

        // Example: display 1920, panel 1600, margin 320; at x 50% the left edge is 160 and the
        // right edge is 1760.
        val left = marginX * c.xPercent / 100
        val top = marginY * c.yPercent / 100

        return PanelRect(
            left = left,
            top = top,
            right = left + width,
            bottom = top + height,
        )
    }

    /**
     * Build the complete plan for one display.
     *
     * @param densityDpi the density the plan is based on; defaults to the
     *   display's own.
     * @param overrideDensity whether a scaled density override may be planned
     *   at all.
     */
    fun plan(
        display: DisplayRecord,
        calibration: ClusterCalibration,
        densityDpi: Int = display.densityDpi,
        overrideDensity: Boolean = true,
    ): GeometryPlan {
        val c = calibration.clamped()
        val window = windowFor(display.widthPx, display.heightPx, c)

        // The buffer is the window divided by the content scale. At 100% they
        // are the same size and the overlay needs no scaling at all.
        val bufferWidth = max(1, (window.width * SCALE_BASE / c.contentScalePercent.toDouble()).roundToInt())
        // Example: a 1600 px window at 80% content scale gives a 2000 px buffer (1600 * 100 / 80).
        val bufferHeight = max(1, (window.height * SCALE_BASE / c.contentScalePercent.toDouble()).roundToInt())

        // Density is only overridden when the caller allows it and the
        // calibration is not at native scale.
        val effectiveDensity = if (overrideDensity && !c.isNativeScale) {
            // Example: 320 dpi at 80% gives 256 dpi.
            densityFor(densityDpi, c.contentScalePercent)
        } else {
            null
        }

        // Arguments are positional, so their order must follow GeometryPlan's parameters.
        // densityDpi fills two of them.
        return GeometryPlan(
            display.id,
            display.widthPx,
            display.heightPx,
            densityDpi,
            window,
            bufferWidth,
            bufferHeight,
            densityDpi,
            effectiveDensity,
        )
    }

    /**
     * True when two plans for the same display differ only in the window's
     * place on it: the same buffer size and the same density override.
     */
    fun boundsOnlyChange(from: GeometryPlan, to: GeometryPlan): Boolean =
        from.displayId == to.displayId &&
            from.bufferWidthPx == to.bufferWidthPx &&
            from.bufferHeightPx == to.bufferHeightPx &&
            from.densityOverrideDpi == to.densityOverrideDpi &&
            from.window != to.window

    /** [densityDpi] scaled by [scalePercent], clamped to the supported range. */
    fun densityFor(densityDpi: Int, scalePercent: Int): Int =
        (densityDpi.toDouble() * scalePercent / SCALE_BASE).roundToInt()
            .coerceIn(MIN_DENSITY_DPI, MAX_DENSITY_DPI)
}
