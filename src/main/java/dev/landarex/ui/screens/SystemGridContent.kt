/*
 * Lays the vehicle cards out as a drag-reorderable masonry grid. Each card becomes a keyed
 * CardSlot that writes to shared drag state: starting a drag records the card, and ending one
 * clears the dragged card, last target and offset. The measure policy stacks the slots column by
 * column, tracking each column's running height, and lowers cards listed in masonry.span below
 * every column in their range.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard

/** Card grid: one slot per card, in two or three columns depending on the width. */
private class SystemGridContent(
    private val masonry: MasonryColumns,
    private val cards: List<VehicleCard>,
    private val dragging: MutableState<VehicleCard?>,
    private val offset: MutableState<Offset>,
    private val requesters: Map<VehicleCard, BringIntoViewRequester>,
    private val onDrag: (Offset) -> Unit,
    private val onBounds: (VehicleCard, Rect) -> Unit,
    private val lastTarget: MutableState<VehicleCard?>,
    private val board: VehicleBoard,
    private val hints: Hints,
) {

    @Composable
    fun BoxWithConstraintsScope.invoke() {
        // At or above ThreeColumnMinWidth the grid uses three columns, otherwise two.
        val columns = if (maxWidth >= ThreeColumnMinWidth) 3 else 2
        Layout(
            content = {
                cards.forEachIndexed { index, card ->
                    key(card) {
                        // Keying by card keeps each slot's remembered callbacks with its card
                        // across reorders. requesters.getValue throws for a card without a
                        // requester.
                        CardSlot(
                            index,
                            dragging.value == card,
                            offset.value,
                            Modifier.bringIntoViewRequester(requesters.getValue(card)),
                            remember(card) { { rect: Rect -> onBounds(card, rect) } },
                            remember(card) {
                                {
                                    // Starting a drag marks this card and zeros the offset so the
                                    // new drag starts from nothing.
                                    dragging.value = card
                                    offset.value = Offset.Zero
                                }
                            },
                            onDrag,
                            remember {
                                {
                                    // This lambda captures only state holders, so it needs no
                                    // remember key.
                                    dragging.value = null
                                    lastTarget.value = null
                                    offset.value = Offset.Zero
                                }
                            },
                        ) {
                            VehicleCardSurface(
                                card = card,
                                board = board,
                                metrics = hints.values,
                            )
                        }
                    }
                }
            },
            measurePolicy = remember(columns, masonry, cards) {
                // The policy is rebuilt when columns, masonry or cards change. cards[index]
                // assumes the measurables line up one-to-one with cards.
                MeasurePolicy { measurables, constraints ->
                    val columnGap = masonry.columnGap.roundToPx()
                    val rowGap = masonry.rowGap.roundToPx()
                    // Example: maxWidth 1000, gap 20 and three columns give (1000 - 40) / 3 = 320.
                    val columnWidth = (constraints.maxWidth - columnGap * (columns - 1)) / columns
                    // This holds the next free y per column, including the gap after that column's
                    // last card.
                    val heights = IntArray(columns)
                    // Cards are dealt round-robin across the columns, so the
                    // render order reads left to right, then rows down.
                    val placed = measurables.mapIndexed { index, measurable ->
                        val placeable = measurable.measure(Constraints.fixedWidth(columnWidth))
                        val col = index % columns
                        val x = col * (columnWidth + columnGap)
                        val y = heights[col]
                        // A spanned card starts below the tallest of the columns first until end,
                        // and all of those columns advance. Example: heights [100, 250, 80], span
                        // (0, 2), height 50 and rowGap 10 give top 250 and heights [310, 310, 80].
                        masonry.span[cards[index]]?.let { (first, end) ->
                            var top = 0
                            for (c in first until end) if (heights[c] > top) top = heights[c]
                            for (c in first until end) {
                                heights[c] = top + placeable.height + rowGap
                            }
                            return@mapIndexed Triple(placeable, x, top)
                        }
                        heights[col] += placeable.height + rowGap
                        Triple(placeable, x, y)
                    }
                    // This drops the trailing gap; with no cards the height is clamped to 0 rather
                    // than -rowGap.
                    val height = (heights.max() - rowGap).coerceAtLeast(0)
                    layout(constraints.maxWidth, height) {
                        placed.forEach { (placeable, x, y) -> placeable.place(x, y) }
                    }
                }
            },
        )
    }
}
