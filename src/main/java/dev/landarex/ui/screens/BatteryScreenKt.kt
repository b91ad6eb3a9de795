package dev.landarex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.TripsText
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.SocSpanTrack
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.localCarColors
import dev.landarex.ui.theme.localCarType
import java.time.ZoneId
import kotlin.math.roundToInt

private val SPAN_TRACK_HEIGHT = 6.dp
private val CHARGE_ROW = 56.dp
private val BADGE_COLUMN = 40.dp
private val DATE_COLUMN = 76.dp
private val KWH_COLUMN = 52.dp
private val CHEVRON = 20.dp
private val INLINE_GAP = 2.dp

@Composable
private fun ChargeRow(session: ChargingSession, onClick: () -> Unit) {
    val c = localCarColors.current
    val t = localCarType.current
    val sayer = rememberSayer()
    // Remembered without keys, so a change of system zone while this row is shown is not picked
    // up.
    val zone = remember { ZoneId.systemDefault() }
    // One hue tints both the pill and the SoC track; a session with no type falls back to the
    // muted text colour.
    val hue = session.type?.let(c::chargeTypeColour) ?: c.textMuted
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = CHARGE_ROW)
            .clickable(onClick = onClick)
            .padding(start = Space.gutter, top = Space.snug, end = Space.snug, bottom = Space.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed column widths keep badges and dates aligned from row to row.
        Box(Modifier.width(BADGE_COLUMN)) {
            ValuePill(
                session.type?.let { TripsText.chargeTypeLabel(it).said() } ?: stringResource(R.string.s_dash),
                hue,
                icon = if (session.type == ChargeType.DC) {
                    CarIcons.bolt
                } else {
                    CarIcons.plug
                },
            )
        }
        Spacer(Modifier.width(Space.gap))
        Column(Modifier.width(DATE_COLUMN)) {
            Text(
                chargeWhen(session.startMillis, zone),
                color = c.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = t.bodyStrong,
            )
            // Whole minutes by integer division, so a session under one minute (e.g. 59_999 ms
            // gives 0), or one whose end precedes its start, shows no duration line.
            val mins = (session.endMillis - session.startMillis) / 60_000
            if (mins >= 1) Text(
                sayer.of(Say.Span(session.endMillis - session.startMillis)),
                color = c.textSecondary,
                maxLines = 1,
                style = t.caption,
            )
        }
        Spacer(Modifier.width(Space.section))
        Column(Modifier.weight(1f)) {
            // Rounded to whole percent, e.g. 23.6 becomes 24; the span text needs both ends,
            // otherwise a dash.
            val s = session.socStartPercent?.roundToInt()
            val e = session.socEndPercent?.roundToInt()
            Text(
                if (s != null && e != null) {
                    stringResource(R.string.s_battery_soc_span, s, sayer.of(Say.Amount(e, Measure.PERCENT)))
                } else {
                    stringResource(R.string.s_dash)
                },
                color = if (s != null) c.textSecondary else c.textMuted,
                maxLines = 1,
                style = t.caption,
            )
            Spacer(Modifier.height(INLINE_GAP))
            SocSpanTrack(s, e, hue, Modifier.fillMaxWidth().height(SPAN_TRACK_HEIGHT))
        }
        Spacer(Modifier.width(Space.wide))
        // A minimum rather than a fixed width lets a long figure grow, taking space from the
        // weighted SoC column.
        Box(Modifier.widthIn(min = KWH_COLUMN), contentAlignment = Alignment.CenterEnd) {
            session.energyKwh?.let {
                FigureText(Say.Amount(it, Measure.KWH), t.titleSmall, t.caption)
            } ?: Text(stringResource(R.string.s_dash), color = c.textMuted, style = t.titleSmall)
        }
        Spacer(Modifier.width(Space.tight))
        Icon(CarIcons.chevronRight, null, Modifier.size(CHEVRON), tint = c.textSecondary)
    }
}
