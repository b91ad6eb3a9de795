/*
 * Composes the vehicle screen body inside a column, with a section spacer between the hero and
 * what follows. The header and drag grid appear only when the board has visible cards, while the
 * footnote is always composed. Highlighting a field in the hero launches a coroutine that scrolls
 * the matching card into view through the requesters map shared with the grid.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard
import dev.landarex.ui.car.TopDownShape
import dev.landarex.ui.components.staggeredEnter
import dev.landarex.ui.theme.Space
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Hero, then the grid of visible cards and the footnote. */
private class VehicleBodyContent(
    private val board: VehicleBoard,
    private val stale: Boolean,
    private val updatedAtMillis: Long?,
    private val now: Long,
    private val hints: Hints,
    private val shape: TopDownShape,
    private val scope: CoroutineScope,
    private val requesters: Map<VehicleCard, BringIntoViewRequester>,
    private val showOrderHint: Boolean,
    private val onMoveCard: (VehicleCard, VehicleCard) -> Unit,
) {

    /**
     * As an extension on ColumnScope, this must be called from inside a Column.
     */
    @Composable
    fun ColumnScope.invoke() {
        // The highlight callback is remembered on scope and requesters, so the hero keeps the same
        // lambda until either one changes.
        VehicleHero(
            board = board,
            stale = stale,
            updatedAtMillis = updatedAtMillis,
            now = now,
            hints = hints,
            shape = shape,
            onHighlightField = remember(scope, requesters) {
                { card -> scope.launch { bringCardIntoView(requesters, card) } }
            },
            modifier = Modifier.staggeredEnter(0, true),
        )

        Spacer(Modifier.height(Space.section))

        // ---- Card grid ------------------------------------------------------
        // One grid of all visible cards.
        if (board.visibleCards.isNotEmpty()) {
            // With no visible cards the header and its spacer are skipped with the grid, leaving
            // only the hero, the section spacer and the footnote.
            SystemsHeader(showOrderHint)
            Spacer(Modifier.height(Space.snug))
            // ---- Drag-to-reorder grid -------------------------------------
            // The hero stays outside this grid.
            SystemGrid(
                board = board,
                hints = hints,
                onMoveCard = onMoveCard,
                requesters = requesters,
            )
        }

        // ---- Footnote -------------------------------------------------------
        // Hidden cards and fields.
        NotReportedFooter(board.hiddenCards, board.hiddenFields)
    }
}
