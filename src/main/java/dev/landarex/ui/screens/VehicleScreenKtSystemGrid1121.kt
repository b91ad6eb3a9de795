package dev.landarex.ui.screens

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import dev.landarex.core.present.VehicleCard
import dev.landarex.ui.theme.Space

internal class `VehicleScreenKt$SystemGrid$1$2$1`(
    private val columns: Int,
    private val masonry: MasonryColumns,
    private val cards: List<VehicleCard>,
) : MeasurePolicy {

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val gutter = Space.gutter.roundToPx()
        // Example: maxWidth 1000, 3 columns and gutter 20 give (1000 − 40) / 3 = 320 px. Integer
        // division drops any remainder.
        val columnWidth = (constraints.maxWidth - (columns - 1) * gutter) / columns
        val placeables = measurables.map { it.measure(Constraints.fixedWidth(columnWidth)) }
        val heights = placeables.map { it.height }
        val assignment = masonry.assign(cards, columns, heights, gutter)
        val columnHeights = IntArray(columns)
        // (column, top offset) of each placeable, stacking cards in their assigned column
        val positions = placeables.mapIndexed { index, placeable ->
            val column = assignment.getOrElse(index) { 0 }
            val top = columnHeights[column]
            columnHeights[column] = placeable.height + gutter + top
            Pair(column, top)
        }
        // Every column height ends with a trailing gutter, removed once here. With no cards the
        // height is clamped to 0.
        val height = ((columnHeights.maxOrNull() ?: 0) - gutter).coerceAtLeast(0)
        return layout(constraints.maxWidth, height) {
            placeables.forEachIndexed { index, placeable ->
                val (column, top) = positions[index]
                // Example: with a 320 px column and a 20 px gutter, column 2 starts at x = 680.
                placeable.place((columnWidth + gutter) * column, top)
            }
        }
    }
}
