/*
 * Lays out running tokens on a single line within the available width. Each token's one-line width
 * is estimated from its measured label, and the sum decides whether they all fit. If they don't, a
 * count of chip-height slots cuts the list short and folds the remainder into a More chip.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import dev.landarex.core.present.VehicleCard
import dev.landarex.ui.theme.Space

/**
 * Row of running tokens. When they don't fit on one line, only the tokens that fit are
 * shown and the rest collapse into a More chip.
 */
@Composable
private fun TokenRow(
    tokens: List<Token>,
    onShowCard: (VehicleCard) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.labelLarge
    // Cards the grid already displays.
    val gridCards = remember { gridCardOrder() }
    BoxWithConstraints(modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
        // Estimate the width of each token rendered on one line: fixed extras plus the
        // measured label width, in dp.
        val tight = Space.tight.value
        val itemWidth: List<Float> = tokens.map { token ->
            val labelPx = with(density) {
                measurer.measure(token.label, labelStyle).size.width.toDp()
            }.value
            val btnMin = 10.dp.value + 20.dp.value
            (tight + btnMin + labelPx) + Space.snug.value
        }
        // One tight gap is added between each pair of neighbouring tokens.
        val total = itemWidth.sum() + tight * (tokens.size - 1)
        val fits = total <= maxWidth.value
        // Number of chip-height slots across the width; one is kept for the More chip.
        val estRows = ((maxWidth.value + tight) / (ChipHeight.value + tight)).toInt()
        // Truncation needs both conditions: a row that overflows but has no more tokens than slots
        // still shows every token, only non-interactive. For example, maxWidth 300, tight 4 and
        // ChipHeight 36 give 304 / 40 = 7 slots, so 10 tokens become 6 shown plus a More chip for
        // 4.
        val shown = if (!fits && tokens.size > estRows) {
            tokens.take((estRows - 1).coerceAtLeast(0))
        } else {
            tokens
        }
        val overflow = tokens.drop(shown.size)

        Row(
            horizontalArrangement = Arrangement.spacedBy(Space.tight),
            verticalAlignment = Alignment.Top,
        ) {
            // Tokens are clickable only when the whole set fits on one line.
            shown.forEach { t -> RunningToken(t.icon, t.label, interactive = fits) }
            if (overflow.isNotEmpty()) {
                // The More chip opens the first hidden card that the grid displays, if any.
                val scoped = overflow.map { it.card }.firstOrNull { it in gridCards }
                // If no hidden card is in the grid order, the chip gets a null click handler.
                MoreChip(overflow.size, scoped?.let { card -> { onShowCard(card) } })
            }
        }
    }
}
