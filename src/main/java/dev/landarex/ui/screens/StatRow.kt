package dev.landarex.ui.screens

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import dev.landarex.ui.theme.Space

/**
 * Lays out [count] equal-width cells side by side. Measurables come in groups of four:
 * the three items of a cell, then the divider before the next cell.
 */
private class StatRow(private val count: Int) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val gutterPx = Space.gutter.roundToPx()
        // At least one pixel, so the divider still shows when the hairline rounds to zero.
        val dividerPx = HAIRLINE.roundToPx().coerceAtLeast(1)
        val dividerSlot = gutterPx * 2 + dividerPx
        val width = constraints.maxWidth
        // Integer division leaves the remainder pixels empty at the right. With width 360, count
        // 3, gutter 16 and hairline 1, the slot is 33 and each cell is (360 - 66) / 3 = 98. count
        // must be at least 1.
        val cellWidth = ((width - (count - 1) * dividerSlot) / count).coerceAtLeast(0)
        val cellConstraints = Constraints(maxWidth = cellWidth)
        val cells = List(count) { cellIndex ->
            val base = cellIndex * 4
            listOf(
                measurables[base],
                measurables[base + 1],
                measurables[base + 2],
            ).map { it.measure(cellConstraints) }
        }
        val labelGap = STAT_GAP.roundToPx()
        // Graphs bottom-align on a shared line, and numbers and captions share a top across cells.
        val graphBottom = cells.maxOf { it[0].height }
        val numberTop = graphBottom + labelGap
        val captionTop = numberTop + cells.maxOf { it[1].height } + labelGap
        val totalHeight = captionTop + cells.maxOf { it[2].height }
        // Dividers are measured once totalHeight is known, so each spans the full row. The divider
        // before cell i is at index 4i - 1.
        val dividers = (1 until count).map { cellIndex ->
            measurables[cellIndex * 4 - 1].measure(
                Constraints.fixed(
                    width = dividerPx,
                    height = totalHeight,
                ),
            )
        }
        return layout(width, totalHeight) {
            cells.forEachIndexed { cellIndex, members ->
                val graph = members[0]
                val number = members[1]
                val caption = members[2]
                val left = cellIndex * (cellWidth + dividerSlot)
                graph.placeRelative(left, graphBottom - graph.height)
                number.placeRelative(left, numberTop)
                caption.placeRelative(left, captionTop)
                // This centres the divider in its slot, one gutter from each neighbouring cell.
                if (cellIndex > 0) dividers[cellIndex - 1].placeRelative(left - gutterPx - dividerPx, 0)
            }
        }
    }
}
