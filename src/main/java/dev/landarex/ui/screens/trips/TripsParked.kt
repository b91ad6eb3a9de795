package dev.landarex.ui.screens.trips

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.present.TripDay
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.ui.components.BADGE_GLYPH
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/**
 * [ParkedSession]s on Trips — muted, clickable timeline rows rather than promoted cards. A tap opens
 * [ParkedSessionDialog] with the full details of the session.
 */

/** Hours in a day — the SoC-loss-rate scaling (%/24 h). */
private const val HOURS_PER_DAY = 24.0

// The parked row's fixed measurements.
private val PARKED_ROW_HEIGHT = 64.dp // minimum height of a parked row
private val PARKED_ROW_INSET = 2.dp // each timeline row insets from its top/bottom edge
private val PARKED_ROW_PAD = 10.dp // the row's own vertical padding
/**
 * This gap is tied to the inset, so changing PARKED_ROW_INSET also changes the spacing between
 * lines.
 */
private val PARKED_LINE_GAP = PARKED_ROW_INSET // gap between a column's own lines
private val PARKED_VALUE_COLUMN = 84.dp // min width of the energy+SoC value column
private val PARKED_BADGE_COLUMN = 72.dp // min width of the badge column
private val PARKED_BADGE_WIDTH = 52.dp // the badge's own width
private val PARKED_DIALOG_ROW = 44.dp // min height of a dialog detail row

@Composable
private fun ParkedBadge(sentry: Boolean) {
    val colors = LocalCarColors.current
    val badgeColor = if (sentry) ink(colors.warning) else colors.textSecondary
    // The car-off string is also the label of the parked-only day total.
    val description = stringResource(if (sentry) R.string.s_parked_sentry else R.string.s_parked_car_off)
    val icon = if (sentry) CarIcons.shield else CarIcons.moon
    // The pill shows only the icon; its meaning lives in the accessibility label.
    ValuePill("", badgeColor, Modifier.width(PARKED_BADGE_WIDTH).semantics { contentDescription = description }, icon, BADGE_GLYPH)
}

/** One parked session's row — muted like the timeline (not a loud promoted card) and clickable. */
@Composable
fun ParkedRow(
    session: ParkedSession,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val duration = durationText(session.durationMillis)
    // A negative energy figure is clamped to zero, so a gain never shows as a negative loss. A
    // null passes through and shows as the em dash below.
    val loss = kwhText(session.energyLostKwh?.coerceAtLeast(0.0))
    val soc = socRangeText(session.socStartPercent, session.socEndPercent)
    // IntrinsicSize.Max gives the row a bounded height set by its tallest child, so the gutter can
    // stretch to match the record box.
    Row(
        modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .padding(end = Space.tight),
        verticalAlignment = Alignment.Top,
    ) {
        TimelineGutter(
            isFirst = isFirst,
            isLast = isLast,
            mark = {
                // the hollow muted ring that marks parked time on the timeline
                drawCircle(color = colors.textMuted, radius = DOT_HOLLOW.toPx(), center = it, style = Stroke(width = DOT_STROKE.toPx()))
            },
        )
        // the clickable record area
        Box(
            Modifier
                .weight(1f)
                .padding(vertical = PARKED_ROW_INSET)
                .clip(RECORD_ROW_SHAPE)
                .clickable(role = Role.Button, onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            // The outer box clips before clickable, so the press ripple keeps RECORD_ROW_SHAPE.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = PARKED_ROW_HEIGHT)
                    .padding(start = Space.gap, top = PARKED_ROW_PAD, end = Space.snug, bottom = PARKED_ROW_PAD),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // time range and duration
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(PARKED_LINE_GAP)) {
                    Text(parkedRangeText(session), style = type.bodyStrong, color = colors.textSecondary, maxLines = 2)
                    Text(duration, style = type.caption, color = colors.textSecondary, maxLines = 2)
                }
                Spacer(Modifier.width(Space.snug))
                Column(
                    Modifier.widthIn(min = PARKED_VALUE_COLUMN),
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(PARKED_LINE_GAP),
                ) {
                    // an em dash when no energy loss is known
                    Text(
                        loss ?: "\u2014",
                        style = type.titleSmall,
                        color = if (loss != null) colors.textPrimary else colors.textMuted,
                        maxLines = 1,
                    )
                    // the SoC range only when it is known
                    soc?.let { ArrowText(it, type.caption, colors.textSecondary) }
                }
                Spacer(Modifier.width(Space.snug))
                // The fixed minimum widths keep the value and badge columns aligned across stacked
                // rows.
                Box(Modifier.widthIn(min = PARKED_BADGE_COLUMN), contentAlignment = Alignment.CenterEnd) {
                    // A null sentryOn shows the car-off badge here, while the dialog reports it as
                    // unknown.
                    ParkedBadge(session.sentryOn == true)
                }
            }
        }
    }
}

/** The full details of one parked session. */
@Composable
fun ParkedSessionDialog(session: ParkedSession, onDismiss: () -> Unit) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    // One zone serves both the start and end moments, so they read consistently.
    val zone = tripZone()
    // This uses the same zero clamp as the row, so the row and the dialog agree on the energy
    // figure.
    val loss = session.energyLostKwh?.coerceAtLeast(0.0)
    // SoC loss per day, only for sessions of at least three hours.
    val dailyPercent = if (session.durationHours >= 3.0) {
        ((session.socStartPercent - session.socEndPercent) / session.durationHours * HOURS_PER_DAY).coerceAtLeast(0.0)
    } else {
        null
    }
    // listOfNotNull drops rows whose value is unknown. This includes battery, energy, rate and
    // outside temperature. The list order is the display order.
    val bookRows = listOfNotNull(
        stringResource(R.string.s_parked_from) to said(Say.Moment(session.startMillis, zone, MomentStyle.DAY_AND_TIME)),
        stringResource(R.string.s_parked_until) to said(Say.Moment(session.endMillis, zone, MomentStyle.DAY_AND_TIME)),
        stringResource(R.string.s_parked_duration) to durationText(session.durationMillis),
        socRangeText(session.socStartPercent, session.socEndPercent)?.let { stringResource(R.string.s_parked_battery) to it },
        kwhText(loss)?.let { stringResource(R.string.s_parked_energy) to it },
        dailyPercent?.let {
            // For example, 80 % down to 77 % over 12 h gives (80 − 77) / 12 × 24 = 6 %/day. A SoC
            // rise is clamped to 0 %/day.
            stringResource(R.string.s_parked_rate) to stringResource(
                R.string.s_parked_percent_per_day,
                Units.number(it, Measure.PERCENT_FINE, sayer.locale),
            )
        },
        // null means the sentry state is unknown
        stringResource(R.string.s_parked_sentry) to stringResource(
            when (session.sentryOn) {
                true -> R.string.s_parked_sentry_on
                false -> R.string.s_parked_sentry_off
                null -> R.string.s_parked_sentry_unknown
            },
        ),
        stringResource(R.string.s_parked_wakes) to session.wakeCount.toString(),
        // no row when there is no outside temperature
        Units.celsius(session.outsideTempAvgC)?.let { stringResource(R.string.s_parked_outside) to said(it) },
    )
    CarDialog(
        title = stringResource(R.string.s_parked_dialog_title),
        onDismissRequest = onDismiss,
        body = stringResource(R.string.s_parked_dialog_body),
        icon = CarIcons.parking,
        actions = { PrimaryButton(stringResource(R.string.s_close), onDismiss) },
    ) {
        // A divider goes before every row but the first, so there are only dividers between rows
        // and none at the edges.
        bookRows.forEachIndexed { index, (label, value) ->
            if (index > 0) HorizontalDivider(thickness = 1.dp, color = colors.divider)
            // quiet label, strong value
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = PARKED_DIALOG_ROW)
                    .padding(vertical = Space.hair),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label takes the leftover width and wraps, so the value keeps its full width.
                Text(label, style = type.body, color = colors.textSecondary, modifier = Modifier.weight(1f), maxLines = 2)
                Spacer(Modifier.width(Space.gap))
                ArrowText(value, type.bodyStrong, colors.textPrimary)
            }
        }
    }
}

/**
 * The parked term of the Trips count line: the total parked time, present only for a day with
 * parked sessions and no trips. Null otherwise.
 */
@Composable
fun parkedOnlyTotals(day: TripDay): String? {
    // Days with any trips return null, as do days with nothing parked. The parked total is only
    // the count-line term for a parked-only day.
    if (day.trips.isNotEmpty() || day.parked.isEmpty()) return null
    // The total sums every session's duration. For example, sessions of 2 h and 30 min give
    // 9,000,000 ms.
    val totalMillis = day.parked.sumOf { it.durationMillis }
    return metaLine(
        stringResource(R.string.s_parked_car_off),
        durationText(totalMillis),
    )
}

/**
 * wrapAtDash lets the clock range break at its dash, which is why the range text allows two lines.
 */
@Composable
private fun parkedRangeText(session: ParkedSession): String = wrapAtDash(
    rememberSayer().clockRange(session.startMillis, session.endMillis, tripZone()),
)
