package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.landarex.ui.theme.Space

private const val PREVIEW_RATIO = 2.8f
/**
 * Fixed order: false comes first, then true.
 */
internal val MODES = listOf(false, true)

// Column of explained chips under a card; nothing is laid out for an empty list.
@Composable
internal fun CardChips(list: List<ChipSpec>) {
    if (list.isEmpty()) return
    Column(
        modifier = Modifier.padding(start = Space.gutter, top = Space.tight, end = Space.gutter),
    ) {
        // One chip per spec, in list order, so a duplicate spec shows twice.
        for (spec in list) {
            ExplainedChip(spec)
        }
    }
}

/**
 * Card ids run 0 to 4 without gaps. A new card should take 5 so that every id stays distinct.
 */
private const val CARD_WIDGET = 0
private const val CARD_CLUSTER = 1
private const val CARD_HUD = 2
private const val CARD_VOICE = 3
private const val CARD_SOUND = 4
private val PREVIEW_MAX_WIDTH = 420.dp
private val PREVIEW_RADIUS = 18.dp
private val PREVIEW_INSET = 6.dp
private val PANEL_STROKE = 1.5.dp
private val MIN_WINDOW_RADIUS = 4.dp
private val GRID_STEP = 22.dp
private val GRID_STROKE = 1.dp
private val ROUTE_STROKE = 3.dp
private val WINDOW_STROKE = 2.dp
private const val GRID_ALPHA = 0.22f
private const val WINDOW_FILL = 0.16f
private const val GEOMETRY_STEP = 2
private val PAGE_WIDTH = Space.section * 2 + 880.dp
private const val PERCENT = 100f
private const val CALIBRATION_SETTLE_MS = 250L
