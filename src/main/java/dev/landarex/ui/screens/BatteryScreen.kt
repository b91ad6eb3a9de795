package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.landarex.R
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.present.Units
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.components.AuxGauge
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space

private const val CHILDREN_PER_FIGURE = 4
private const val DAY_BUCKETS = 49
private const val EIGHTY = 80.0
private const val FULL = 100.0
private const val FULL_PERCENT = 100.0
private const val HALF = 0.5
private const val HEALTH_LIKE_NEW = 90.0
private const val HEALTH_NORMAL = 80.0
/**
 * 7,200,000 ms is two hours.
 */
private const val HISTORY_GAP_MS = 7_200_000L
private const val HOURS_PER_TICK = 6
private const val HOUR_MS = 3_600_000.0
private const val LEGEND_TINT_DARK = 0.14f
private const val LEGEND_TINT_LIGHT = 0.1f
private const val MINUTE_MS = 60_000L
/**
 * 86,400,000 ms is one day, held as Float.
 */
private const val MIN_AGGREGATE_MS = 86_400_000f
private const val PACK_RATIO = 2.6f
private const val RATE_WEIGHT = 1.15f
private const val RING_SWEEP = 270f
private const val TEMP_OPTIMAL_MAX = 35.0
private const val TEMP_OPTIMAL_MIN = 15.0
private const val TEMP_WARM_MAX = 45.0
private const val WEEK_BUCKETS = 85

private val HERO_COLUMN = 272.dp
private val HERO_UNIT_GAP = 6.dp
private val HERO_UNIT_LIFT = 12.dp
internal val HAIRLINE = 1.dp
internal val STAT_GAP = 2.dp
private val TITLE_SLOT = 48.dp
private val INFO_SLOT = 30.dp
private val INFO_GLYPH = 22.dp
private val INLINE_GAP = HERO_UNIT_GAP
private val RING_SIZE = 124.dp
private val RING_THICKNESS = 10.dp
private val RING_FIGURE_SIZE = 26.sp
private val RING_FIGURE_LINE = 30.sp
internal val THERMOMETER_HEIGHT = 64.dp
private val CELL_TRACK_HEIGHT = 40.dp
private val AUX_DIAL_MIN = 104.dp
private val CHART_MIN = 170.dp
private val MEDALLION = 56.dp
private val MEDALLION_GLYPH = 28.dp
private val EMPTY_TEXT_WIDTH = 420.dp
private val COLLECTING_TEXT_WIDTH = 720.dp
private val SENTRY_GLYPH = 16.dp
private val RATE_BAR_HEIGHT = RING_THICKNESS
private val PROGRESS_HEIGHT = 8.dp
private val LINK_GLYPH = 20.dp
private val CHEVRON = 24.dp
private val CHARGE_ROW = 76.dp
/**
 * Tied to the charge row height of 76 dp, so the two change together.
 */
private val BADGE_COLUMN = CHARGE_ROW
private val DATE_COLUMN = 220.dp
private val KWH_COLUMN = 92.dp
private val SPAN_TRACK_HEIGHT = PROGRESS_HEIGHT

// Row text starts after the badge column, the gutter and one gap.
internal val ROW_TEXT_START = Space.gap + (Space.gutter + BADGE_COLUMN)
private val LEGEND_ROW = 44.dp
/**
 * Follows the rate bar, which follows the ring thickness, giving 10 dp.
 */
private val LEGEND_DOT = RATE_BAR_HEIGHT

@Composable
private fun BatteryCard(
    modifier: Modifier,
    onClick: () -> Unit,
    contentPadding: PaddingValues? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With padding null the column is left unpadded so content can reach the card edges. Either
    // way the whole card stays the click target.
    val card: @Composable () -> Unit = {
        if (contentPadding != null) {
            ElevatedCard(onClick = onClick, modifier = modifier) {
                Column(modifier = Modifier.padding(contentPadding), content = content)
            }
        } else {
            ElevatedCard(onClick = onClick, modifier = modifier) {
                Column(content = content)
            }
        }
    }
    card()
}

@Composable
internal fun CardHeader(
    icon: ImageVector,
    title: String,
    highlighted: Boolean = false,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val tint =
        if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.CenterVertically) {
        // No content description, because the title beside the icon carries the meaning.
        Icon(icon, null, Modifier.size(ValueRowMarkSize), tint = tint)
        Spacer(Modifier.width(Space.gap))
        // Weighted so a long title ellipsizes instead of pushing the trailing slot out of the row.
        Text(
            title,
            style = MaterialTheme.typography.labelLarge,
            color = tint,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // Called with the row scope so trailing content can use weight or alignment.
        trailing?.invoke(this)
    }
}

@Composable
internal fun ValueRow(amount: Say, detail: (@Composable () -> Unit)? = null) {
    val sayer = rememberSayer()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weighted so the detail keeps its full width and the value truncates first.
        Text(
            sayer.of(amount),
            style = MaterialTheme.typography.headlineSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        if (detail != null) {
            Spacer(Modifier.width(Space.snug))
            detail()
        }
    }
}

@Composable
internal fun AuxCard(live: BatteryLiveUi, modifier: Modifier, onClick: () -> Unit) {
    val sayer = rememberSayer()
    val volts = live.auxVoltageV
    val verdict = auxVerdict(volts)
    val colour = verdictColour(verdict)
    BatteryCard(modifier, onClick) {
        CardHeader(CarIcons.TwelveVolt, stringResource(R.string.s_battery_twelve_volt))
        Spacer(Modifier.height(Space.gap))
        // The volts check is needed for the smart cast to Double. With no reading the row shows
        // only the value, without verdict text.
        ValueRow(
            Units.volts(volts),
            if (volts != null && verdict != null) {
                { AuxCardDetail(verdict, volts, colour) }
            } else {
                null
            },
        )
        Spacer(Modifier.height(Space.snug))
        // Weight makes the gauge take whatever height the card has left after the text rows, but
        // never less than 104 dp.
        AuxGauge(volts, Modifier.fillMaxWidth().weight(1f).heightIn(min = AUX_DIAL_MIN))
        Spacer(Modifier.height(Space.snug))
        // Healthy 12 V band, from resting to charging voltage.
        Footnote(
            stringResource(
                R.string.s_battery_12v_band,
                sayer.of(Say.Amount(12.5, Measure.VOLT)),
                sayer.of(Say.Amount(14.7, Measure.VOLT)),
            ),
        )
    }
}

@Composable
private fun AuxCardDetail(verdict: Verdict, volts: Double, colour: Color) {
    val sayer = rememberSayer()
    val number = sayer.of(Say.Amount(volts, Measure.VOLT))
    Text(
        "${sayer.of(verdict)} · $number",
        style = MaterialTheme.typography.labelLarge,
        color = colour,
    )
}

/**
 * Checks run top-down, so a reading equal to a threshold takes the higher band, and the Amber band
 * exists only while lowToWell is not below wellToOk. A null reading gives a null verdict.
 */
private fun auxVerdict(volts: Double?): Verdict? =
    when {
        volts == null -> null
        volts >= AUX_WIDE.lowToWell  -> Verdict.Normal
        volts >= AUX_WIDE.wellToOk -> Verdict.Amber
        else -> Verdict.Critical
    }

@Composable
private fun verdictColour(verdict: Verdict?): Color =
    when (verdict) {
        Verdict.Critical -> MaterialTheme.colorScheme.error
        Verdict.Amber -> MaterialTheme.colorScheme.tertiary
        Verdict.Normal -> MaterialTheme.colorScheme.primary
        // No reading falls back to the muted colour used by the footnote.
        null -> MaterialTheme.colorScheme.onSurfaceVariant
    }

@Composable
private fun Footnote(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
