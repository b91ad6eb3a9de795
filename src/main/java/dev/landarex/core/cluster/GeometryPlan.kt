package dev.landarex.core.cluster

/**
 * The resolved geometry plan: the target display, its panel, the window on it
 * and the virtual display that backs it.
 */
data class GeometryPlan(
    val displayId: Int,
    /** Panel dimensions in px. */
    val panelWidthPx: Int,
    val panelHeightPx: Int,
    /** Native panel density. */
    val nativeDensityDpi: Int,
    val window: PanelRect,
    /** Size of the backing buffer in px. */
    val bufferWidthPx: Int,
    val bufferHeightPx: Int,
    /** Density the virtual display presents at. */
    val virtualDisplayDensityDpi: Int,
    /** `null`: no density override for this window. */
    val densityOverrideDpi: Int?,
)
