package dev.landarex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import dev.landarex.R
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.HealthReading
import dev.landarex.core.derived.HealthSource
import dev.landarex.core.present.TripsText
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.MetricRing
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import java.time.ZoneId

/**
 * A card header's trailing link: text plus a chevron that read as one tappable unit. The whole row
 * is the click target, at least the theme's touch-target height tall.
 */
@Composable
fun HeaderLink(text: String, onClick: () -> Unit) {
    val colors = LocalCarColors.current
    Row(
        modifier =
            Modifier.heightIn(min = LocalCarDimens.current.touchTarget)
                .clip(CarShapes.chip)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(start = Space.snug, end = Space.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text,
            color = colors.primaryBright,
            maxLines = 1,
            style = LocalCarType.current.label,
        )
        Icon(
            CarIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(LINK_GLYPH),
            tint = colors.primaryBright,
        )
    }
}

/** A secondary caption line under a card's content, ellipsised after [maxLines]. */
@Composable
private fun Footnote(
    text: String,
    maxLines: Int = 2,
) = Text(
    text,
    color = LocalCarColors.current.textSecondary,
    overflow = TextOverflow.Ellipsis,
    maxLines = maxLines,
    style = LocalCarType.current.caption,
)

/**
 * The battery-health card: a ring for the health percentage with a verdict pill and a footnote
 * citing the reading's source. Without a reading the ring shows a dash and the card shows the
 * gate's reason, or a no-data line.
 */
@Composable
private fun HealthCard(
    shown: HealthShown?,
    gated: Gated<List<HealthReading>?>,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    val pct = shown?.percent
    val verdict = healthVerdict(pct)
    // The pill reuses the ring's arc colour so both show the same verdict.
    val arc = verdictColour(verdict)
    BatteryCard(modifier, onClick) {
        CardHeader(CarIcons.health, stringResource(R.string.s_battery_health_title))
        Spacer(Modifier.height(Space.gap))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Converts a percentage to the ring's 0..1 fraction, e.g. 87.5 becomes 0.875f. Without
            // a reading the ring gets null instead of zero.
            val fraction = pct?.let { (it / 100.0).toFloat() }
            Box(modifier = Modifier.size(RING_SIZE), contentAlignment = Alignment.Center) {
                MetricRing(
                    fraction = fraction,
                    size = RING_SIZE,
                    stroke = RING_THICKNESS,
                    arc = arc,
                    track = colors.chartGrid,
                    centred = pct != null,
                    startAngle = 270f,
                )
                if (pct != null) {
                    FigureText(
                        Say.Amount(pct, Measure.PERCENT_FINE),
                        type.headline.copy(fontSize = RING_FIGURE_SIZE, lineHeight = RING_FIGURE_LINE),
                        type.caption,
                    )
                } else Text(
                    stringResource(R.string.s_dash),
                    color = colors.textMuted,
                    style = type.headline.copy(fontSize = RING_FIGURE_SIZE, lineHeight = RING_FIGURE_LINE),
                )
            }
            Spacer(Modifier.width(Space.gap))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Space.tight),
            ) {
                // The pill and citation need both a verdict and a reading. If either is null, the
                // card falls back to the explanation text below.
                if (verdict != null && shown != null) {
                    ValuePill(healthLabel(verdict), arc)
                    // The citation names the source; a reading from the car also says when it was read, if known.
                    val citation =
                        when {
                            // This check comes first, so a reading derived from charges never
                            // shows a car date, even when readOnMillis is set.
                            shown.source == HealthSource.DERIVED_FROM_CHARGES ->
                                saidAsSentence(TripsText.healthSourceLabel(shown.source))
                            // The read date is formatted as a short date in the device's current
                            // system zone, so it can differ across time zones.
                            shown.readOnMillis != null ->
                                stringResource(
                                    R.string.s_battery_health_from_car_on,
                                    sayer.of(
                                        Say.Moment(
                                            shown.readOnMillis,
                                            ZoneId.systemDefault(),
                                            MomentStyle.SHORT_DATE,
                                        )),
                                )
                            else -> stringResource(R.string.s_battery_health_from_car)
                        }
                    // This allows three lines instead of the default two, leaving room for a
                    // source label plus a date.
                    Footnote(citation, maxLines = 3)
                } else {
                    // Only a Gated.NotYet reason is shown. Any other gate state, or a NotYet
                    // without a reason, gets the generic no-data line.
                    val why = (gated as? Gated.NotYet)?.reason
                    Text(
                        if (why != null) saidAsSentence(why)
                        else stringResource(R.string.s_battery_health_none),
                        color = colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4,
                        style = type.label.copy(fontWeight = FontWeight.Normal),
                    )
                }
            }
        }
    }
}
