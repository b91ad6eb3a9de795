package dev.landarex.ui.screens

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Lays two items out **side by side** when the second fits beside the first, otherwise **stacked**
 * (first above second). Side by side, both are bottom-aligned and the second is lifted by [drop];
 * the second is never wider than [noteMax] unless that is [Dp.Infinity].
 */
private class BesideOrUnder(
    private val gap: Dp,
    private val drop: Dp,
    private val noteMax: Dp,
) : MeasurePolicy {
    // The width `second` gets beside `first` (unbounded stays unbounded), capped to [noteMax].
    private fun besideWidth(density: Density, available: Int, firstWidth: Int): Int =
        capped(density, if (available != Constraints.Infinity) available - firstWidth - with(density) { gap.roundToPx() } else available)

    // Caps a width to [noteMax] unless that is unbounded.
    private fun capped(density: Density, width: Int): Int = if (noteMax != Dp.Infinity) minOf(width, with(density) { noteMax.roundToPx() }) else width

    // True when the width beside `first` is unbounded, or positive and at least the mean of
    // `second`'s min and max intrinsic widths.
    private fun fitsBeside(
        second: IntrinsicMeasurable,
        besideWidth: Int,
    ): Boolean =
        besideWidth == Constraints.Infinity ||
            besideWidth > 0 &&
            besideWidth.toLong() * 2 >= second.maxIntrinsicWidth(Constraints.Infinity).toLong() +
            second.minIntrinsicWidth(Constraints.Infinity).toLong()

    // Sums the two heights for the stacked case and takes the larger otherwise — one walk shared by
    // the min and max height callbacks.
    private fun height(
        measure: IntrinsicMeasureScope,
        measurables: List<IntrinsicMeasurable>,
        width: Int,
        next: (IntrinsicMeasurable, Int) -> Int,
    ): Int {
        val first = measurables.getOrNull(0) ?: return 0
        // First column at its natural width, no wider than the available width.
        val firstWidth = minOf(first.maxIntrinsicWidth(Constraints.Infinity), width)
        val firstHeight = next(first, firstWidth)
        val second = measurables.getOrNull(1) ?: return firstHeight
        // Negative when the first plus the gap already fill the width; fitsBeside then reports
        // false and the pair stacks.
        val beside = besideWidth(measure, width, firstWidth)
        return if (fitsBeside(second, beside)) {
            // Must match the side-by-side height in measure: the lifted second needs `drop` below
            // it.
            maxOf(firstHeight, with(measure) { drop.roundToPx() } + next(second, beside))
        } else {
            // Stacked, the second gets the full width capped to [noteMax], as in the stacked
            // branch of measure.
            firstHeight + next(second, capped(measure, width))
        }
    }

    /**
     * Needs at least one child, since measurables[0] throws on an empty list; the intrinsic
     * callbacks instead return 0 for no children.
     */
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Zero minimums let each child keep its own size rather than being stretched to the
        // parent's minimum.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val first = measurables[0].measure(looseConstraints)
        val second = measurables.getOrNull(1) ?: return layout(first.width, first.height) { first.place(0, 0) }

        val gapPx = gap.roundToPx()
        // Example: 400 px available, a 250 px first and an 8 px gap leave 142 px. A second with
        // min 60 and max 200 fits, since 142 × 2 = 284 ≥ 260.
        val beside = besideWidth(this, constraints.maxWidth, first.width)
        return if (fitsBeside(second, beside)) {
            // Side by side, both bottom-aligned, with the second lifted by `drop`.
            val dropPx = drop.roundToPx()
            // fitsBeside guarantees `beside` is positive or unbounded here, so it is a valid max
            // width, and with minWidth 0 the second may come out narrower.
            val checked = second.measure(Constraints(maxWidth = beside))
            // Example: a first 40 px tall, a second 20 and a drop of 8 give height 40. The second
            // sits at y 12, its bottom 8 px above the first's.
            val height = maxOf(first.height, checked.height + dropPx)
            layout(first.width + gapPx + checked.width, height) {
                first.placeRelative(0, height - first.height)
                checked.placeRelative(first.width + gapPx, height - dropPx - checked.height)
            }
        } else {
            // Stacked, when the second doesn't fit beside the first.
            val checked = second.measure(looseConstraints.copy(maxWidth = capped(this, looseConstraints.maxWidth)))
            layout(maxOf(first.width, checked.width), first.height + checked.height) {
                first.placeRelative(0, 0)
                checked.placeRelative(0, first.height)
            }
        }
    }

    /**
     * Reports the stacked arrangement, the narrowest the pair can take.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int {
        val firstWidth = measurables.getOrNull(0)?.minIntrinsicWidth(height) ?: return 0
        val second = measurables.getOrNull(1) ?: return firstWidth
        // At least as wide as the wider of the first and the second at its capped min width.
        return maxOf(firstWidth, capped(this, second.minIntrinsicWidth(height)))
    }

    /**
     * Reports the side-by-side arrangement, gap included, as the widest the pair asks for.
     */
    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int {
        val firstWidth = measurables.getOrNull(0)?.maxIntrinsicWidth(height) ?: 0
        val second = measurables.getOrNull(1) ?: return firstWidth
        // Side by side, the second at its natural width capped to [noteMax].
        return firstWidth + gap.roundToPx() + capped(this, second.maxIntrinsicWidth(height))
    }

    /**
     * Both height callbacks go through height(), so they make the same beside-or-stacked choice as
     * measure.
     */
    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int =
        height(this, measurables, width) { m, w -> m.minIntrinsicHeight(w) }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int =
        height(this, measurables, width) { m, h -> m.maxIntrinsicHeight(h) }
}
