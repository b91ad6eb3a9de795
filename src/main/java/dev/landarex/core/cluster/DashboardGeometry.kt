package dev.landarex.core.cluster

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Reference-canvas → display geometry.
 *
 * The dashboard is composed onto a fixed [CANVAS_WIDTH]×[CANVAS_HEIGHT] reference canvas and
 * uniformly scaled onto the panel ([placement]); [onPanel] maps a layout rect to panel pixels.
 */
object DashboardGeometry {
    /** The fixed reference canvas the composition is authored against; placed onto the panel. */
    const val CANVAS_WIDTH: Int = 1_920
    const val CANVAS_HEIGHT: Int = 720

    /** Smallest dimension a nested picture is rendered at ([nestedSize]). */
    private const val MIN_SIDE = 64

    /** The nested render size for [region]: its own pixels, each side floored at [MIN_SIDE]. */
    fun nestedSize(region: PanelRect): Pair<Int, Int> =
        Pair(
            max(MIN_SIDE, region.width),
            max(MIN_SIDE, region.height),
        )

    /**
     * Cover fit of content of [srcW]×[srcH] into a [dstW]×[dstH] destination: the content is scaled
     * by the larger axis ratio, and the returned (X, Y) values are the scaled content's size relative
     * to the destination on each axis (at least 1; the overflow axis is cropped). Degenerate sizes
     * fall back to `1f`.
     */
    fun coverScale(srcW: Int, srcH: Int, dstW: Int, dstH: Int): Pair<Float, Float> {
        // Any zero or negative side returns (1, 1) rather than dividing by zero.
        if (srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0) return Pair(1f, 1f)
        // 100×50 into 200×200: scale = max(2, 4) = 4, giving (2.0, 1.0). X is twice the
        // destination and cropped.
        val scale = maxOf(dstW.toDouble() / srcW, dstH.toDouble() / srcH)
        return Pair((srcW * scale / dstW).toFloat(), (srcH * scale / dstH).toFloat())
    }

    /**
     * The letterbox placement of the [CANVAS_WIDTH]×[CANVAS_HEIGHT] reference canvas into the
     * [fit] window on a [panelWidthPx]×[panelHeightPx] panel, uniformly scaled by the axis that binds
     * and centred. The scale is kept fractional; rects are rounded once, in [onPanel].
     */
    fun placement(panelWidthPx: Int, panelHeightPx: Int, fit: DashboardFit = DashboardFit()): CanvasPlacement {
        val window = fit.window(panelWidthPx, panelHeightPx)
        // The smaller ratio keeps the whole canvas inside the window. A 1920×1080 window gives
        // scale min(1.0, 1.5) = 1.0 and top = window.top + 180.
        val scale = minOf(
            window.width.toDouble() / CANVAS_WIDTH,
            window.height.toDouble() / CANVAS_HEIGHT,
        )
        return CanvasPlacement(
            panelWidthPx = panelWidthPx,
            panelHeightPx = panelHeightPx,
            window = window,
            left = window.left + (window.width - CANVAS_WIDTH * scale) / 2,
            top = window.top + (window.height - CANVAS_HEIGHT * scale) / 2,
            scale = scale,
        )
    }

    /**
     * Map a reference-canvas rect onto the panel and round to whole pixels. Coordinates are clamped
     * into the panel so a rect overhanging an edge keeps only its visible part.
     */
    fun onPanel(rect: MapRect, at: CanvasPlacement): PanelRect {
        // Each edge is rounded on its own rather than as x plus rounded width, so adjacent rects
        // share their boundary pixel.
        val x0 = (at.left + rect.x * at.scale).roundToInt().coerceIn(0, at.panelWidthPx)
        val y0 = (at.top + rect.y * at.scale).roundToInt().coerceIn(0, at.panelHeightPx)
        // The far edge is clamped to at least the near edge, so the width is never negative. A
        // rect wholly off the panel collapses to zero size.
        val x1 = (at.left + (rect.x + rect.w) * at.scale).roundToInt().coerceIn(x0, at.panelWidthPx)
        val y1 = (at.top + (rect.y + rect.h) * at.scale).roundToInt().coerceIn(y0, at.panelHeightPx)
        return PanelRect(x0, y0, x1, y1)
    }

    /**
     * Uses the default fit, the full panel.
     */
    fun onPanel(rect: MapRect, panelWidthPx: Int, panelHeightPx: Int): PanelRect =
        onPanel(rect, placement(panelWidthPx, panelHeightPx))
}
