package dev.landarex.ui.screens.trips

/**
 * One cell of an at-a-glance stat grid. [loading] marks a cell whose value is still being read.
 *
 * A null value with loading false marks a stat as unobserved. Such a cell is shown only as a
 * lowercase chip, never in the grid.
 */
internal data class GridCell(
    val label: String,
    val value: String?,
    val unit: String?,
    val loading: Boolean = false,
)
