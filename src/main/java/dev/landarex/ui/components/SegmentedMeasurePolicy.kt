package dev.landarex.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.roundToInt

/**
 * Lays out a selection indicator (the first child) behind equally wide option segments (the remaining children).
 * The segment width is the widest option's max intrinsic width, at least [minSegment] and the minimum width share,
 * and capped to the maximum width share when the width is bounded.
 *
 * The selection indicator is shifted by [position] segments.
 */
internal class SegmentedMeasurePolicy(
    private val height: Dp,
    private val insetPx: Int,
    private val minSegment: Int,
    private val position: State<Float>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // The selection indicator must be the first child; first() throws when there are no
        // children.
        val selection = measurables.first()
        val options = measurables.drop(1)

        // compute sizes, width and positions
        val count = options.size.coerceAtLeast(1)
        val availableHeight = (height.roundToPx() - 2 * insetPx).coerceAtLeast(0)
        val maxIntrinsicWidth = options.maxOfOrNull { it.maxIntrinsicWidth(availableHeight) } ?: 0
        // count is at least 1, so the width divisions never divide by zero. With no options the
        // layout is still one segment wide.
        val unboundedSegmentWidth = maxOf(maxIntrinsicWidth, minSegment, (constraints.minWidth / count))
        val segmentWidth = when {
            // Example: maxWidth 300 with 4 options caps segments at 75. The floor of 1 keeps
            // segments non-empty when maxWidth is below count.
            constraints.hasBoundedWidth -> unboundedSegmentWidth.coerceAtMost((constraints.maxWidth / count).coerceAtLeast(1))
            else -> unboundedSegmentWidth
        }
        val placeables = options.map { it.measure(Constraints.fixed(segmentWidth, availableHeight)) }
        val selectionPlaceable = selection.measure(Constraints.fixed(segmentWidth, availableHeight))

        val layoutWidth = segmentWidth * count
        val layoutHeight = availableHeight

        return layout(layoutWidth, layoutHeight) {
            // place selection
            val factor = position.value
            // Example: position 1.5 with 80 px segments puts the indicator at x 120. Reading the
            // state here re-runs placement only, not measurement.
            val x = (factor * segmentWidth).roundToInt()
            selectionPlaceable.place(x, 0)

            // place options
            placeables.forEachIndexed { index, placeable ->
                placeable.place(index * segmentWidth, 0)
            }
        }
    }
}
