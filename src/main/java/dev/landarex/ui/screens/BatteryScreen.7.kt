package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.derived.DrainRate
import dev.landarex.core.present.ParkedDrainVerdict
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.RateBarTrack
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

private val STAT_GAP = 8.dp
private val INLINE_GAP = 6.dp
private val RATE_BAR_HEIGHT = 7.dp
private val HAIRLINE = 1.dp


/**
 * This is one labelled rate with a bar scaled against a shared peak, so several bars can be
 * compared by length.
 */
@Composable
private fun RateBar(
    label: String,
    fraction: Double?,
    peak: Double,
    tone: Color,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current

    Column(verticalArrangement = Arrangement.spacedBy(INLINE_GAP)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the label give way and ellipsize, so the figure on the right keeps
            // its full width.
            Text(
                label,
                style = type.bodyStrong,
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(Space.tight))
            // A null fraction means there is no rate to show, so the "not enough" caption takes
            // the figure's place. The track below is then left unfilled.
            if (fraction != null) {
                Text(
                    Say.Amount(fraction, Measure.PERCENT_PER_DAY).said(),
                    style = type.label,
                    color = colors.textPrimary,
                    maxLines = 1,
                )
            } else {
                Text(
                    stringResource(R.string.s_battery_parked_not_enough),
                    style = type.caption,
                    color = colors.textMuted,
                    maxLines = 1,
                )
            }
        }
        // The fill is the rate over peak, so a rate of 1.2 against a peak of 2.4 fills half the
        // track. No rate, or a peak of zero or below, gives a null fill, which also avoids
        // dividing by zero.
        RateBarTrack(
            fillFraction = fraction?.let { if (peak > 0) (it / peak).toFloat() else null },
            fillColour = tone,
            modifier = Modifier
                .fillMaxWidth()
                .height(RATE_BAR_HEIGHT),
        )
    }
}

/**
 * The parked drain rate beside the sentry-mode comparison, with the basis of the figure beneath.
 */
@Composable
private fun RateContent(rate: DrainRate, ui: BatteryUi) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // The verdict may be null, and then no pill is drawn beside the figure.
    val verdict = ParkedDrainVerdict.of(rate.pointsPerDay)

    Row(
        // Intrinsic height, so the divider and the figures can fill the row's height.
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        // ── LEFT: the parked drain rate ────────────────────────────────────────────────────
        Column(Modifier.weight(1.15f)) {
            // The caption leads, so the eye knows what it’s about to read…
            Text(
                stringResource(R.string.s_battery_parked_rate),
                style = type.label,
                color = colors.textSecondary,
                maxLines = 2,
            )
            Spacer(Modifier.height(STAT_GAP))
            // …then the figure, with the verdict chip beside it.
            Row(verticalAlignment = Alignment.CenterVertically) {
                FigureText(
                    Say.Amount(rate.pointsPerDay, Measure.PERCENT_PER_DAY),
                    primaryStyle = type.headline,
                    secondaryStyle = type.caption,
                )
                if (verdict != null) {
                    Spacer(Modifier.width(Space.gap))
                    ValuePill(verdict.label.said(), drainColour(verdict.tone))
                }
            }
            Spacer(Modifier.height(Space.gutter))
            // Energy per day and range lost per week, side by side.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Space.section),
                verticalAlignment = Alignment.Top,
            ) {
                // A null kWh-per-day passes through as a null figure rather than being shown as
                // zero.
                SmallFigure(
                    stringResource(R.string.s_battery_drain_energy_per_day),
                    rate.kwhPerDay?.toDouble()?.let { Say.Amount(it, Measure.KWH_PER_DAY) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                // Range lost per week comes from the UI state, not from the drain rate, and may
                // likewise be null.
                SmallFigure(
                    stringResource(R.string.s_battery_drain_range_week),
                    ui.rangeLostPerWeekKm?.toDouble()?.let { Say.Amount(it, Measure.KM_PER_WEEK) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
            }
        }

        // ── A hairline divider between the two columns ─────────────────────────────────────
        Box(
            Modifier
                .padding(horizontal = Space.section)
                .width(HAIRLINE)
                .fillMaxHeight()
                .background(colors.divider, RectangleShape),
        )

        // ── RIGHT: the sentry-mode comparison ──────────────────────────────────────────────
        SentryComparison(ui, Modifier.weight(1f))
    }

    // The basis footnote turns totalHours into milliseconds for Say.Span. For example, 2.5 hours
    // is 2.5 × 3,600,000 = 9,000,000 ms, and toLong() drops any fraction of a millisecond.
    Spacer(Modifier.height(Space.gap))
    // What the figure is built from: the parked time, in milliseconds.
    Footnote(
        stringResource(
            R.string.s_battery_parked_basis,
            Say.Span((rate.totalHours * 3.6e6).toLong()).said(),
        ),
    )
}

/**
 * The card pads only vertically and leaves the horizontal inset to the content.
 */
@Composable
internal fun RecentChargesCard(
    visits: List<ChargingSession>,
    model: TripsViewModel,
    navigator: Navigator,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current

    BatteryCard(
        Modifier.fillMaxWidth(),
        padding = PaddingValues(vertical = Space.tight),
    ) {
        RecentChargesCardContent(visits, navigator, type, colors, model)
    }
}
