/*
 * Lays out children in a Compose layout as alternating parts (even indices) and separators (odd
 * indices), wrapping onto new lines when the next separator plus part would exceed the maximum
 * width. breakLines turns child widths into lines of indices with x offsets. Both measuring and
 * the intrinsic heights use it, so they agree on where lines break. Each line is as tall as its
 * tallest item, and lines stack from the top.
 */
package dev.landarex.ui.components

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

object PartsOnLines : MeasurePolicy {

    class Placed(val index: Int, val x: Int)

    /**
     * A line's first part always sits at x 0, even if it is wider than maxWidth. The separator
     * before a wrapped part is left out of every line.
     */
    private fun breakLines(widths: List<Int>, maxWidth: Int): List<List<Placed>> {
        val lines = mutableListOf<MutableList<Placed>>()
        var line = mutableListOf<Placed>()
        var x = 0
        for (i in widths.indices step 2) {
            if (i == 0 || line.isEmpty()) {
                line.add(Placed(i, 0))
                x = widths[i]
                continue
            }
            // The separator sits just before part i and is only placed together with it.
            val sep = i - 1
            // Example: x 40, separator 10, part 30, maxWidth 80 gives 80, which fits. The
            // separator goes at 40, the part at 50, and x becomes 80.
            if (x + widths[sep] + widths[i] <= maxWidth) {
                val sepX = x
                line.add(Placed(sep, sepX))
                val partX = sepX + widths[sep]
                line.add(Placed(i, partX))
                x = partX + widths[i]
            } else {
                lines.add(line)
                line = mutableListOf(Placed(i, 0))
                x = widths[i]
            }
        }
        if (line.isNotEmpty()) lines.add(line)
        /**
         * Returns one empty line for empty input, so maxOf in measure has a line to read.
         */
        return lines.ifEmpty { listOf(emptyList()) }
    }

    private fun height(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, maxWidth: Int): Int {
        if (measurables.isEmpty()) return 0
        val widths = measurables.map { it.maxIntrinsicWidth(Constraints.Infinity) }
        return breakLines(widths, maxWidth).sumOf { line ->
            line.maxOfOrNull { measurables[it.index].minIntrinsicHeight(Constraints.Infinity) } ?: 0
        }
    }

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Zero minimums let each child keep its own size instead of being stretched.
        val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
        val lines = breakLines(placeables.map { it.width }, constraints.maxWidth)
        val lineHeights = lines.map { line -> line.maxOfOrNull { placeables[it.index].height } ?: 0 }
        // Width is the right edge of the widest line.
        val width = lines.maxOf { line -> line.lastOrNull()?.let { it.x + placeables[it.index].width } ?: 0 }
        val height = lineHeights.sum()
        return layout(width, height) {
            var y = 0
            lines.forEachIndexed { i, line ->
                line.forEach { p -> placeables[p.index].placeRelative(p.x, y) }
                y += lineHeights[i]
            }
        }
    }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int) = height(this, measurables, width)

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int = measurables.sumOf { it.maxIntrinsicWidth(height) }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int) = height(this, measurables, width)

    /**
     * The narrowest layout puts each part on its own line, so separators are not counted.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int) = measurables.filterIndexed { index, _ -> index % 2 == 0 }.maxOfOrNull { it.maxIntrinsicWidth(height) } ?: 0
}
