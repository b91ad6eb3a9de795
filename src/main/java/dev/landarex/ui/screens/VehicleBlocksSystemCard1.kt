package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow

import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/**
 * Header, optional hint and caller content for one system card. The hint parts appear only when
 * hints and hintKey are non-null.
 */
internal class VehicleBlocksSystemCard1(
    private val hints: Hints?,
    private val hintKey: String?,
    private val hintText: String?,
    private val content: @Composable ColumnScope.() -> Unit,
    private val accent: Color,
    private val colors: CarColors,
    private val title: String,
    private val icon: ImageVector
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The start side gets the wider gutter; top, end and bottom use the smaller gap.
        Column(
            modifier = Modifier.padding(
                PaddingValues(
                    start = Space.gutter,
                    top = Space.gap,
                    end = Space.gap,
                    bottom = Space.gap
                )
            )
        ) {
            // The header is never shorter than HINT_TOUCH, even with a one-line title or no badge.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = HINT_TOUCH),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon on a tinted medallion, slightly stronger in dark mode
                Box(
                    modifier = Modifier
                        .size(VEHICLE_MEDALLION)
                        .background(
                            accent.copy(alpha = if (colors.dark) 0.14f else 0.1f),
                            CarShapes.chip
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon has no content description; the title beside it carries the card's
                    // text.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(MEDALLION_GLYPH),
                        tint = accent
                    )
                }
                Spacer(Modifier.width(Space.snug))
                // weight(1f) gives the title the leftover width, so the badge stays at the row's
                // end. Long titles wrap to two lines, then ellipsize.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = LocalCarType.current.titleSmall
                )
                if (hints != null && hintKey != null) {
                    // The badge shows as open only when hints.open equals this card's key.
                    HintBadge(
                        hints.open == hintKey,
                        remember(hints, hintKey) { { hints.onToggle(hintKey) } }
                    )
                }
            }
            // hintText must also be non-null here. A card can show a badge with no hint text below
            // it.
            if (hints != null && hintKey != null && hintText != null) {
                HintText(hints.open == hintKey, hintText)
            }
            Spacer(Modifier.height(Space.tight))
            // Caller content always comes after the header, hint text and spacer.
            content()
        }
    }
}
