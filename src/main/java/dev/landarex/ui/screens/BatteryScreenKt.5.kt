package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlin.math.roundToInt

private val INLINE_GAP = 0.dp

/**
 * Caption and reading sit side by side on one row, each limited to a single line.
 */
@Composable
private fun InlineStat(label: String, reading: Say?) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Vertical centring lines up the caption and the value, which use different text styles.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = colors.textSecondary, maxLines = 1, style = type.caption)
        Spacer(Modifier.width(INLINE_GAP))
        // A missing reading shows a muted dash.
        Text(
            reading?.said() ?: stringResource(R.string.s_dash),
            color = if (reading != null) colors.textPrimary else colors.textMuted,
            maxLines = 1,
            style = type.label,
        )
    }
}

/** Card showing the insulation resistance under its header. */
@Composable
private fun InsulationCard(
    kohm: Double,
    modifier: Modifier,
    trace: () -> Unit,
) {
    // Tapping anywhere on the card calls trace.
    BatteryCard(modifier = modifier, onClick = trace) {
        CardHeader(CarIcons.insulation, stringResource(R.string.s_battery_insulation))
        Spacer(Modifier.height(Space.gap))
        ValueRow(Units.insulation(kohm))
    }
}

@Composable
private fun Medallion(icon: ImageVector) {
    val colors = LocalCarColors.current
    Box(
        modifier = Modifier.size(MEDALLION).background(colors.primaryContainer, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // A null content description leaves the icon out of accessibility reading, since it sits
        // beside a text header.
        Icon(icon, null, modifier = Modifier.size(MEDALLION_GLYPH), tint = colors.primaryBright)
    }
}

private val MEDALLION = 0.dp
private val MEDALLION_GLYPH = 0.dp

/** One battery figure: a small caption over its rounded percentage. */
@Composable
private fun MiniStat(label: String, percent: Double, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the caption ellipsises when space runs short; the value below keeps the default
        // clipping.
        Text(
            label,
            color = colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = type.caption,
        )
        // roundToInt rounds halves up, so 87.5 shows as 88 and 87.4 as 87; a NaN percent throws
        // instead of showing a value.
        Text(
            Say.Amount(percent.roundToInt(), Measure.PERCENT).said(),
            color = colors.textPrimary,
            maxLines = 1,
            style = type.bodyStrong,
        )
    }
}
