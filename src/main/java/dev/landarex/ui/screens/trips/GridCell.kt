package dev.landarex.ui.screens.trips

/**
 * One cell of an at-a-glance stat grid. [loading] marks a cell whose value is still being read.
 */
internal data class GridCell(
    val label: String,
    val value: String?,
    val unit: String?,
    val loading: Boolean = false,
)
