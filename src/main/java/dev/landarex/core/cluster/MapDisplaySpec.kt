package dev.landarex.core.cluster

import kotlin.math.roundToInt

/**
 * The dimensions the client virtual display must be created with: pixel size and density,
 * plus the derived sizes in dp.
 */
data class MapDisplaySpec(
    val widthPx: Int,
    val heightPx: Int,
    val densityDpi: Int,
) {
    /** Width expressed in the density the map is told it is rendered at. */
    val widthDp: Int get() = toDp(widthPx)

    /**
     * Same rounding as width, so both dp sizes can each be off by up to half a dp.
     */
    val heightDp: Int get() = toDp(heightPx)

    /** The smaller of the two dp dimensions. */
    val smallestWidthDp: Int get() = minOf(widthDp, heightDp)

    /**
     * dp = px × 160 / dpi, rounded; 1920 px at 240 dpi gives 1280 dp. densityDpi must be positive:
     * zero makes 0 px throw and other sizes overflow.
     */
    private fun toDp(px: Int): Int = (px * 160.0 / densityDpi).roundToInt()

    /** Pixel size, density and dp sizes as one log line. */
    fun describe(): String =
        "${widthPx}x$heightPx px at $densityDpi dpi (${widthDp}x$heightDp dp, " +
            "smallest width $smallestWidthDp dp)"

    companion object {
        /**
         * Derive the spec from the layer the map has to fill, sized through
         * [DashboardGeometry] and with density from [DashboardMapScale].
         */
        fun of(region: PanelRect, scale: Int): MapDisplaySpec {
            // Size comes from nestedSize, not the raw region, and density is derived from that
            // same width and height.
            val (width, height) = DashboardGeometry.nestedSize(region)
            return MapDisplaySpec(
                widthPx = width,
                heightPx = height,
                densityDpi = DashboardMapScale.densityDpi(width, height, scale),
            )
        }
    }
}
