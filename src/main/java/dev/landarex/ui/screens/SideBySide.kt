/*
 * Sets the size and position of four children for Compose. It places them in two columns, with the
 * first two children on the left and the last two on the right, or stacks all of them in one
 * column when the columns cannot fit. `firstWidth` picks the left column's width and also decides
 * whether the columns fit. `measure` and `stackedHeight` both use it, so the reported intrinsic
 * heights follow the same layout choice that is measured. The first four measurables are read by
 * position, so at least four must be supplied.
 */
package dev.landarex.ui.screens

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.max

/**
 * Lays out measurables [a, b, cLabel, cBody] as a 2×2 grid where possible:
 * the first column holds a over b, the second cLabel over cBody, and the top
 * row is bottom-aligned. If the columns don't fit the bounded width, stacks
 * all four vertically (a, b, cLabel, cBody).
 */
private class SideBySide(private val gap: Dp, private val rowGap: Dp, private val labelGap: Dp) : MeasurePolicy {
    /**
     * Returns null when the widest minimum of each column, plus the gap, exceeds maxWidth.
     * Otherwise it returns the left column's natural width, clamped to the space that remains.
     * Example: gap 8, left minimum 40, right minimum 60, maxWidth 200: 108 fits, and a natural
     * width of 150 is clamped to the range 40 to 132, giving 132.
     */
    private fun IntrinsicMeasureScope.firstWidth(measurables: List<IntrinsicMeasurable>, maxWidth: Int): Int? {
        val g = gap.roundToPx()
        val left = max(measurables[0].minIntrinsicWidth(Constraints.Infinity), measurables[1].minIntrinsicWidth(Constraints.Infinity))
        val right = max(measurables[2].minIntrinsicWidth(Constraints.Infinity), measurables[3].minIntrinsicWidth(Constraints.Infinity))
        if (left + g + right > maxWidth) return null
        val natural = max(measurables[0].maxIntrinsicWidth(Constraints.Infinity), measurables[1].maxIntrinsicWidth(Constraints.Infinity))
        // The fit check above guarantees left ≤ maxWidth - g - right, so the range passed to
        // coerceIn is never empty.
        return natural.coerceIn(left, maxWidth - g - right)
    }

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Children get zero minimums, so each one can take its own natural size below the parent's
        // minimum.
        val child = constraints.copy(minWidth = 0, minHeight = 0)
        val g = gap.roundToPx()
        val lg = labelGap.roundToPx()
        val (a, b, cLabel, cBody) = measurables
        // With unbounded width there is no fit test, and the left column simply takes its natural
        // width.
        val fw = if (constraints.hasBoundedWidth) firstWidth(measurables, constraints.maxWidth)
                 else max(a.maxIntrinsicWidth(Constraints.Infinity), b.maxIntrinsicWidth(Constraints.Infinity))
        if (fw == null) {
            // One column: a and b, then cLabel and cBody; each pair is split by labelGap, the pairs by rowGap.
            val ms = measurables.map { it.measure(child) }
            val rg = rowGap.roundToPx()
            // topH is where cLabel starts, just below a, the labelGap, b and the rowGap.
            val topH = ms[0].height + lg + ms[1].height + rg
            return layout(ms.maxOf { it.width }, topH + ms[2].height + lg + ms[3].height) {
                ms[0].placeRelative(0, 0)
                ms[1].placeRelative(0, ms[0].height + lg)
                ms[2].placeRelative(0, topH)
                ms[3].placeRelative(0, topH + ms[2].height + lg)
            }
        }
        val aligned = child.copy(maxWidth = fw)
        // The right column gets whatever width the gap and left column leave; when the width is
        // unbounded it stays unconstrained.
        val right = if (constraints.hasBoundedWidth) child.copy(maxWidth = constraints.maxWidth - g - fw) else child
        val pa = a.measure(aligned); val pb = b.measure(aligned); val pcl = cLabel.measure(right); val pcb = cBody.measure(right)
        val topH = max(pa.height, pcl.height); val bottomH = max(pb.height, pcb.height)
        val leftW = max(pa.width, pb.width)
        return layout(leftW + g + max(pcl.width, pcb.width), topH + lg + bottomH) {
            // Both top items share one bottom edge at topH. Example: if pa is 20 tall and pcl is
            // 30, topH is 30 and pa is placed at y 10.
            pa.placeRelative(0, topH - pa.height)
            // The bottom row starts at the same y in both columns, so b and cBody are top-aligned.
            pb.placeRelative(0, topH + lg)
            pcl.placeRelative(leftW + g, topH - pcl.height)
            pcb.placeRelative(leftW + g, topH + lg)
        }
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int {
        // Stacked mode needs only the widest single child, so that is the narrowest usable width.
        return measurables.maxOfOrNull { it.minIntrinsicWidth(height) } ?: 0
    }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int {
        val l = max(measurables[0].maxIntrinsicWidth(Constraints.Infinity), measurables[1].maxIntrinsicWidth(Constraints.Infinity))
        val r = max(measurables[2].maxIntrinsicWidth(Constraints.Infinity), measurables[3].maxIntrinsicWidth(Constraints.Infinity))
        // The natural side-by-side width: each column's widest child plus the gap.
        return l + gap.roundToPx() + r
    }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int = stackedHeight(measurables, width) { m, w -> m.minIntrinsicHeight(w) }
    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int = stackedHeight(measurables, width) { m, w -> m.maxIntrinsicHeight(w) }

    /**
     * Follows measure's layout choice: in columns, each row's height is its taller cell and the
     * rows are joined by labelGap; when stacked, all heights are summed with one rowGap and two
     * labelGaps.
     */
    private fun IntrinsicMeasureScope.stackedHeight(measurables: List<IntrinsicMeasurable>, width: Int, h: (IntrinsicMeasurable, Int) -> Int): Int {
        val (a, b, cLabel, cBody) = measurables
        val lg = labelGap.roundToPx()
        val sideBySide = if (width == Constraints.Infinity) max(a.maxIntrinsicWidth(Constraints.Infinity), b.maxIntrinsicWidth(Constraints.Infinity)) else firstWidth(measurables, width)
        return if (sideBySide != null) {
            // Infinity is passed through unchanged, matching the unconstrained right column in
            // measure.
            val right = if (width == Constraints.Infinity) width else width - gap.roundToPx() - sideBySide
            max(h(a, sideBySide), h(cLabel, right)) + lg + max(h(b, sideBySide), h(cBody, right))
        } else rowGap.roundToPx() + measurables.sumOf { h(it, width) } + 2 * lg
    }
}
