package dev.landarex.core.cluster

/**
 * Размещение зоны на холсте: размер панели в пикселях, окно зоны на ней,
 * смещение и масштаб содержимого.
 */
data class CanvasPlacement(
    /** Ширина панели в пикселях. */
    val panelWidthPx: Int,
    val panelHeightPx: Int,
    /** Куда зона встаёт на холсте, в пикселях. */
    val window: PanelRect,
    /** Смещение по обеим осям и масштаб содержимого. */
    val left: Double,
    val top: Double,
    val scale: Double,
) {
    /** Окно зоны в долях от размера панели. */
    fun pageBox(): PageBox = PageBox(
        x = window.left.toDouble() / panelWidthPx,
        y = window.top.toDouble() / panelHeightPx,
        w = window.width.toDouble() / panelWidthPx,
        h = window.height.toDouble() / panelHeightPx,
    )
}
