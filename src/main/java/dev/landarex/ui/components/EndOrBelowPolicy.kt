/*
 * Measures one or two children and puts the second on the same row as the first when it fits, or
 * else below the first, separated by rowGap. On a row, atEnd pushes the second to the end edge
 * with both children centred vertically; otherwise the second follows the first after the gap,
 * with their first baselines aligned. The intrinsic height methods repeat the measure pass's fit
 * test. Only the first two children take part in measuring.
 */
package dev.landarex.ui.components

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

internal class EndOrBelowPolicy(
    private val gap: Dp,
    private val rowGap: Dp,
    private val atEnd: Boolean,
) : MeasurePolicy {
    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int = intrinsicHeight(measurables, height) { m, h -> m.maxIntrinsicHeight(h) }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int = intrinsicHeight(measurables, height) { m, h -> m.minIntrinsicHeight(h) }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int {
        // Sums every child's max width plus one gap between each pair of neighbours. For example,
        // widths 40 and 60 with an 8 px gap give 108.
        val left = measurables.fold(0) { acc, m -> acc + m.maxIntrinsicWidth(height) }
        val gapInt = gap.roundToPx()
        return left + gapInt * (measurables.size - 1)
    }

    /**
     * Takes the widest child's minimum, as when the children are stacked.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int = measurables.maxOfOrNull { it.minIntrinsicWidth(height) } ?: 0

    private fun IntrinsicMeasureScope.intrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
        calculateIntrinsicHeight: (IntrinsicMeasurable, Int) -> Int,
    ): Int {
        // Indexing the list requires at least one child.
        val first = measurables[0]
        val second = measurables.getOrNull(1) ?: return calculateIntrinsicHeight(first, height)
        // The height parameter is the width on offer here; the first child's width is capped to
        // it.
        val firstWidth = first.maxIntrinsicWidth(Constraints.Infinity).let { if (it > height) height else it }
        val gap = gap.roundToPx()
        // The same fit test as measure: with no width limit both share a row, and the taller child
        // sets the height.
        return if (height == Constraints.Infinity) {
            maxOf(calculateIntrinsicHeight(first, height), calculateIntrinsicHeight(second, height))
        } else if (firstWidth + gap + second.maxIntrinsicWidth(Constraints.Infinity) <= height) {
            // On a row, the second child is asked for its height at the width left after the first
            // child and the gap.
            maxOf(
                calculateIntrinsicHeight(first, firstWidth),
                calculateIntrinsicHeight(second, height - firstWidth - gap),
            )
        } else {
            // Stacked, the heights add up with rowGap between them.
            calculateIntrinsicHeight(first, height) + rowGap.roundToPx() + calculateIntrinsicHeight(second, height)
        }
    }

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val first = measurables[0]
        val second = measurables.getOrNull(1)
        // Children are measured without minimums so they keep their natural size; only the
        // container's own size is coerced into the constraints.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val firstPlaceable = first.measure(looseConstraints)
        if (second == null) {
            val width = constraints.constrainWidth(firstPlaceable.width)
            val height = constraints.constrainHeight(firstPlaceable.height)
            return layout(width, height) {
                firstPlaceable.placeRelative(0, 0)
            }
        }
        val gap = gap.roundToPx()
        // With unbounded width both children always go on one row, centred vertically, and the
        // width is their sum plus the gap.
        if (!constraints.hasBoundedWidth) {
            val secondPlaceable = second.measure(looseConstraints)
            val height = maxOf(firstPlaceable.height, secondPlaceable.height)
            return layout(firstPlaceable.width + gap + secondPlaceable.width, height) {
                firstPlaceable.placeRelative(0, (height - firstPlaceable.height) / 2)
                secondPlaceable.placeRelative(firstPlaceable.width + gap, (height - secondPlaceable.height) / 2)
            }
        }
        val width = constraints.maxWidth
        // Fits when the first's measured width, the gap and the second's widest natural width fit
        // in maxWidth. For example, with maxWidth 200, first 120 and gap 8, a second child of 70
        // fits (198) and is capped at 72.
        return if (firstPlaceable.width + gap + second.maxIntrinsicWidth(Constraints.Infinity) <= width) {
            val secondPlaceable = second.measure(
                looseConstraints.copy(maxWidth = width - firstPlaceable.width - gap),
            )
            if (atEnd) {
                val height = constraints.constrainHeight(
                    maxOf(
                        firstPlaceable.height,
                        secondPlaceable.height,
                    ),
                )
                // The layout takes the full maxWidth, so the second child sits flush against the
                // end edge.
                layout(width, height) {
                    firstPlaceable.placeRelative(0, (height - firstPlaceable.height) / 2)
                    secondPlaceable.placeRelative(width - secondPlaceable.width, (height - secondPlaceable.height) / 2)
                }
            } else {
                // A child with no first baseline is aligned by its bottom edge instead.
                val firstBaseline = firstPlaceable[FirstBaseline].takeIf { it != AlignmentLine.Unspecified }
                    ?: firstPlaceable.height
                val secondBaseline = secondPlaceable[FirstBaseline].takeIf { it != AlignmentLine.Unspecified }
                    ?: secondPlaceable.height
                // firstOffset is the second child's top relative to the first's. For example,
                // baselines 20 and 30 give -10, so offset is -10, the first moves down 10 and the
                // second sits at 0.
                val firstOffset = firstBaseline - secondBaseline
                val offset = minOf(0, firstOffset)
                val secondOffset = firstOffset - offset
                val height = constraints.constrainHeight(
                    maxOf(firstPlaceable.height, secondPlaceable.height + firstOffset) - offset,
                )
                // The width covers only the content, not maxWidth.
                val width = constraints.constrainWidth(firstPlaceable.width + gap + secondPlaceable.width)
                layout(width, height) {
                    firstPlaceable.placeRelative(0, -offset)
                    secondPlaceable.placeRelative(firstPlaceable.width + gap, secondOffset)
                }
            }
        } else {
            // Stacked, the second child gets the full width and starts at the start edge under the
            // first.
            val secondPlaceable = second.measure(looseConstraints.copy(maxWidth = width))
            val rowGap = rowGap.roundToPx()
            layout(
                width,
                constraints.constrainHeight(firstPlaceable.height + rowGap + secondPlaceable.height),
            ) {
                firstPlaceable.placeRelative(0, 0)
                secondPlaceable.placeRelative(0, firstPlaceable.height + rowGap)
            }
        }
    }
}
