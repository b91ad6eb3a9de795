package dev.landarex.ui.components

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight

/**
 * Lays out a `(label, value)` pair so the value sits beside its label whenever the row is wide
 * enough, and stacks it underneath the label otherwise.
 *
 * When the two don't fit side by side at their natural widths, the value may still stay beside the
 * label if it wraps to no more than about [VALUE_LINES] lines.
 */
internal class LabelBesideValuePolicy(
    private val gap: Dp,
    private val rowGap: Dp,
) : MeasurePolicy {
    /**
     * Both intrinsic heights and measure go through the same plan, so the size reported in advance
     * matches the real layout.
     */
    sealed interface Plan {
        data class Beside(val labelWidth: Int, val valueWidth: Int) : Plan

        data object Stacked : Plan
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int = measurables.maxOfOrNull { it.minIntrinsicWidth(height) } ?: 0

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int = height(this, measurables, width) { m, w -> m.minIntrinsicHeight(w) }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int = measurables.sumOf { it.maxIntrinsicWidth(height) } + gap.roundToPx() * (measurables.size - 1)

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int = height(this, measurables, width) { m, w -> m.maxIntrinsicHeight(w) }

    /** Decides whether the value goes beside the label (and at which widths) or under it. */
    private fun IntrinsicMeasureScope.plan(label: IntrinsicMeasurable, value: IntrinsicMeasurable, width: Int): Plan {
        val gapPx = gap.roundToPx()
        val labelNatural = label.maxIntrinsicWidth(Constraints.Infinity)
        val valueNatural = value.maxIntrinsicWidth(Constraints.Infinity)
        // An unbounded width always goes beside, with the label at its natural width.
        if (width == Constraints.Infinity || labelNatural + gapPx + valueNatural <= width) {
            // Everything fits on one line, so pin the value column to its own natural width and give
            // the label the rest.
            val labelWidth = if (width == Constraints.Infinity) labelNatural else width - gapPx - valueNatural
            return Plan.Beside(labelWidth = labelWidth, valueWidth = valueNatural)
        }

        // Too narrow for both at their natural widths. Keep the value at its natural width if the
        // label can still be given at least its minimum width.
        val labelMin = label.minIntrinsicWidth(Constraints.Infinity)
        val spare = width - gapPx
        val labelRoom = spare - valueNatural
        // With width 300, gap 8, a natural value width of 120 and a minimum label width of 100,
        // labelRoom is 172, so both stay beside each other.
        if (labelRoom >= labelMin) return Plan.Beside(labelWidth = labelRoom, valueWidth = valueNatural)

        // Otherwise let the value wrap beside a label at its natural, then minimum width, as long as
        // the value stays within about VALUE_LINES and a half of its single-line height.
        val valueMin = value.minIntrinsicWidth(Constraints.Infinity)
        val oneLine = value.minIntrinsicHeight(Constraints.Infinity)
        // The natural label width is tried first so the label avoids wrapping when it can; its
        // minimum width is the fallback.
        for (labelWidth in listOf(labelNatural, labelMin)) {
            val valueWidth = spare - labelWidth
            // The value may be at most two and a half single-line heights tall. With a one-line
            // height of 20 px, the limit is 10 + 40 = 50 px.
            if (valueWidth >= valueMin && value.minIntrinsicHeight(valueWidth) <= oneLine / 2 + oneLine * VALUE_LINES) {
                return Plan.Beside(labelWidth = labelWidth, valueWidth = valueWidth)
            }
        }
        return Plan.Stacked
    }

    private fun height(
        scope: IntrinsicMeasureScope,
        measurables: List<IntrinsicMeasurable>,
        width: Int,
        intrinsic: (IntrinsicMeasurable, Int) -> Int,
    ): Int {
        // Destructuring needs at least two children; fewer throws IndexOutOfBoundsException, and
        // any child after the value is neither measured nor placed.
        val (label, value) = measurables
        return when (val plan = scope.plan(label, value, width)) {
            is Plan.Beside ->
                maxOf(intrinsic(label, plan.labelWidth), intrinsic(value, plan.valueWidth))

            // Stacked children are asked about the full width, matching how measure lays them out.
            Plan.Stacked ->
                intrinsic(label, width) + with(scope) { rowGap.roundToPx() } + intrinsic(value, width)
        }
    }

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Measure the children without this layout's minimums.
        val flexible = constraints.copy(minWidth = 0, minHeight = 0)
        val (label, value) = measurables
        val availableWidth = constraints.maxWidth
        return when (val plan = plan(label, value, availableWidth)) {
            is Plan.Beside -> {
                val labelPlaceable = label.measure(flexible.copy(maxWidth = plan.labelWidth))
                val valuePlaceable = value.measure(flexible.copy(maxWidth = plan.valueWidth))
                // Children were measured with no minimum height, so if this height is larger, the
                // centring spreads the extra space evenly.
                val height = constraints.constrainHeight(maxOf(labelPlaceable.height, valuePlaceable.height))
                // With a bounded width the layout fills it, which pushes the value to the end
                // edge.
                val width = if (constraints.hasBoundedWidth) availableWidth else labelPlaceable.width + gap.roundToPx() + valuePlaceable.width
                layout(width, height) {
                    // Label at the start, value against the end, both centred vertically.
                    labelPlaceable.placeRelative(0, (height - labelPlaceable.height) / 2)
                    // placeRelative mirrors x in right-to-left layouts, so "end" follows the
                    // layout direction.
                    valuePlaceable.placeRelative(width - valuePlaceable.width, (height - valuePlaceable.height) / 2)
                }
            }

            Plan.Stacked -> {
                val labelPlaceable = label.measure(flexible)
                val valuePlaceable = value.measure(flexible)
                val gapPx = rowGap.roundToPx()
                layout(
                    width = availableWidth,
                    height = constraints.constrainHeight(labelPlaceable.height + gapPx + valuePlaceable.height),
                ) {
                    labelPlaceable.placeRelative(0, 0)
                    // Under the label, aligned to the end.
                    valuePlaceable.placeRelative(
                        x = availableWidth - valuePlaceable.width,
                        y = labelPlaceable.height + gapPx,
                    )
                }
            }
        }
    }

    private companion object {
        /** How many lines (plus half a line) a wrapped value may take beside its label before stacking. */
        const val VALUE_LINES = 2
    }
}
