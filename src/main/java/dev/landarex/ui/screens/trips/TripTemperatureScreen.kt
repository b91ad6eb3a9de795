/*
 * Draws a screen that compares trip energy use with outside temperature: a scatter chart of trips
 * on the left, and a verdict with per-band median rows on the right. TripTemperatureScreen
 * collects the view model's temperature state, asks it to load once, and passes the state to
 * TripTemperatureContent. TripTemperatureContent shows skeleton panes until ui.loaded is true.
 * After that, a null chart from ui.chart.valueOrNull() leads to a progress ring, and a present
 * chart supplies its points, bins and summary to ScatterChart, VerdictHero and RangesCard. Each
 * point and band is colored by passing its consumption and the median over all points to
 * consumptionBand and consumptionTint, and fittedAxes sets the chart bounds from the data.
 */
package dev.landarex.ui.screens.trips

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.TempConsumptionChart
import dev.landarex.core.derived.TempConsumptionPoint
import dev.landarex.core.derived.TempConsumptionSummary
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.ui.Navigator
import dev.landarex.ui.TemperatureUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.MetricRing
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.Skeleton
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.ExperimentalLayoutApi

/**
 * These chart insets are in dp and are multiplied by the density inside the Canvas. BOTTOM_PAD
 * must leave room for the temperature tick labels, drawn 18 dp below the plot, and the unit label,
 * drawn 2 dp above the bottom edge.
 */
private const val BOTTOM_PAD = 40f
/**
 * CHART_SHARE and SIDE_SHARE are Row weights that add up to 1, so after the gutter the scatter
 * pane gets 64% of the width and the side column gets 36%.
 */
private const val CHART_SHARE = 0.64f
/**
 * FROST_DARK and FROST_LIGHT are the alphas of the sub-zero shading for dark and light themes, and
 * FROST_LINE is the alpha of the dashed 0 °C line.
 */
private const val FROST_DARK = 0.08f
private const val FROST_LIGHT = 0.05f
private const val FROST_LINE = 0.45f
/**
 * These are the alphas for the tinted medallion behind each range icon, chosen by whether the
 * theme is dark.
 */
private const val RANGE_TINT_DARK = 0.14f
private const val RANGE_TINT_LIGHT = 0.10f
/**
 * TREND_GLOW is the alpha of the wide stroke under the trend line, and it is multiplied by the
 * reveal progress.
 */
private const val TREND_GLOW = 0.18f
private const val SIDE_SHARE = 0.36f

// Empty-state progress ring.
private val RING_SIZE = 132.dp
private val RING_THICKNESS = 12.dp

// Legend dots and rows.
private val LEGEND_DOT = 10.dp
private val SMALL_DOT = 7.dp
/**
 * The large legend dot reuses the ring thickness (12 dp) next to the 7 dp small dot, so the key
 * shows a size contrast like the one between long and short trips on the chart.
 */
private val BIG_DOT = RING_THICKNESS
private val DOT_GAP = 6.dp
private val LEGEND_ROW = 24.dp

// Trend key shown in the legend.
private val TREND_KEY_WIDTH = 18.dp
private val TREND_KEY_HEIGHT = 3.dp

// Range rows.
private val RANGE_GLYPH = 22.dp
private val RANGE_MEDALLION = 40.dp
private val RANGE_ROW = 72.dp

private val HINT_GLYPH = TREND_KEY_WIDTH
/**
 * HALF_BIN is half of STEP_C. A bin key b becomes x = b * 5 + 2.5, so bin -2 is plotted at -7.5
 * °C, halfway between -10 and -5.
 */
private const val HALF_BIN = 2.5
private const val LEFT_PAD = 36f
/**
 * The temperature axis is widened until it spans at least 20 degrees, and the consumption axis
 * until it spans at least 10 kWh/100 km. Both spans are then positive, so the value-to-pixel
 * mapping never divides by zero.
 */
private const val MIN_SPAN_C = 20.0
private const val MIN_SPAN_KWH = 10.0
/**
 * These margins are added beyond the data extremes before the bounds are snapped to the grid step.
 */
private const val PAD_C = 2.0
private const val PAD_KWH = 1.5
private const val PERCENT = 100.0
/**
 * This is the point alpha reached at the end of the reveal; during the animation it is scaled by
 * the progress.
 */
private const val POINT_ALPHA = 0.85f
/**
 * PROSE_WIDTH caps how wide the empty-state column can grow, so its text doesn't stretch across a
 * wide card.
 */
private val PROSE_WIDTH = 460.dp
private const val REVEAL_MS = 600
private const val RIGHT_PAD = 12f
/**
 * STEP_C is the snapping step for both axes, not only the temperature axis; fittedAxes also rounds
 * the kWh bounds to multiples of it.
 */
private const val STEP_C = 5.0
private const val TNUM = "tnum"
private const val TOP_PAD = 24f
/**
 * An axis whose span exceeds 30 switches from 5-unit to 10-unit ticks. For example, -15..20 °C
 * spans 35 and gets a step of 10.
 */
private const val WIDE_AXIS = 30.0

/**
 * Progress and median bars are 6 dp tall, and the same value spaces each bar from the label above
 * it.
 */
private val BAR_HEIGHT = DOT_GAP
private val BAR_GAP = BAR_HEIGHT
/**
 * AXIS_EPSILON is the tolerance that keeps the last tick at the axis maximum even after repeated
 * floating-point additions land slightly past it.
 */
private const val AXIS_EPSILON = 0.001
/**
 * Trips of at least 30 km are drawn as 6.5 dp circles; shorter trips are drawn at 4 dp.
 */
private const val BIG_POINT_KM = 30.0

@Composable
private fun Dot(color: Color, size: Dp) {
    Box(Modifier.size(size).background(color, CircleShape))
}

/**
 * Shows a caption with a gauge icon. The icon is top-aligned and nudged down 1 dp so it sits level
 * with the first line of text when the caption wraps. The string is formatted with the literal
 * integers 5 and 30.
 */
@Composable
private fun HowToRead(modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(modifier, verticalAlignment = Alignment.Top) {
        Icon(
            CarIcons.gauge,
            contentDescription = null,
            tint = colors.textSecondary,
            modifier = Modifier.padding(top = 1.dp).size(HINT_GLYPH),
        )
        Spacer(Modifier.width(Space.snug))
        Text(
            stringResource(R.string.s_trips_temperature_how_to_read, 5, 30),
            color = colors.textSecondary,
            style = type.caption,
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Legend(showTrend: Boolean) {
    val colors = LocalCarColors.current
    // FlowRow wraps the legend items onto more lines when the pane is too narrow to fit them on
    // one row.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Space.gutter),
        verticalArrangement = Arrangement.spacedBy(Space.tight),
    ) {
        LegendItem(stringResource(R.string.s_trips_consumption_good)) { Dot(ink(colors.success), LEGEND_DOT) }
        LegendItem(stringResource(R.string.s_trips_consumption_mid)) { Dot(ink(colors.warning), LEGEND_DOT) }
        LegendItem(stringResource(R.string.s_trips_consumption_high)) { Dot(ink(colors.danger), LEGEND_DOT) }
        LegendItem(stringResource(R.string.s_trips_temperature_legend_long)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Dot(colors.textSecondary, SMALL_DOT)
                Spacer(Modifier.width(DOT_GAP))
                Dot(colors.textSecondary, BIG_DOT)
            }
        }
        // The trend key appears only when the chart allows a trend line, which is the same flag
        // the chart checks before drawing one.
        if (showTrend) {
            LegendItem(stringResource(R.string.s_trips_temperature_legend_trend)) {
                Box(Modifier.size(TREND_KEY_WIDTH, TREND_KEY_HEIGHT).background(colors.primaryBright, CircleShape))
            }
        }
    }
}

@Composable
private fun LegendItem(label: String, key: @Composable () -> Unit) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // The 24 dp minimum height keeps rows even whether the key is a small dot or the taller pair
    // of dots; the label is limited to one line.
    Row(Modifier.heightIn(min = LEGEND_ROW), verticalAlignment = Alignment.CenterVertically) {
        key()
        Spacer(Modifier.width(DOT_GAP))
        Text(label, color = colors.textSecondary, style = type.label, maxLines = 1)
    }
}

/**
 * This empty state is shown when the chart is null. The ring is filled to pointCount / 8, so 3
 * points give 0.375. The caption caps the shown count at 8 with minOf, and the ring value is
 * passed without that cap.
 */
@Composable
private fun NotEnough(ui: TemperatureUi, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Box(modifier, contentAlignment = Alignment.Center) {
        Column(
            Modifier.widthIn(max = PROSE_WIDTH).padding(Space.section),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Progress text sits in the middle of the ring.
            Box(contentAlignment = Alignment.Center) {
                MetricRing(
                    value = ui.pointCount.toFloat() / 8,
                    ringSize = RING_SIZE,
                    strokeWidth = RING_THICKNESS,
                    color = colors.primary,
                )
                Text(
                    stringResource(
                        R.string.s_trips_temperature_progress,
                        minOf(ui.pointCount, 8),
                        8,
                    ),
                    color = colors.textPrimary,
                    style = type.title,
                )
            }
            Spacer(Modifier.height(Space.gutter))
            Text(
                stringResource(R.string.s_trips_temperature_waiting),
                color = colors.textPrimary,
                style = type.titleSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(Space.tight))
            // A reason is read only when ui.chart is Gated.NotYet; any other state falls back to a
            // Say.Verbatim.
            val reason = (ui.chart as? Gated.NotYet)?.reason ?: Say.Verbatim("")
            Text(
                saidAsSentence(reason),
                color = colors.textSecondary,
                style = type.body,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Shows which bands still lack a median, with per-band progress.
@Composable
private fun PendingVerdict(summary: TempConsumptionSummary?) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val coldEmpty = summary?.coldMedian == null
    val warmEmpty = summary?.warmMedian == null
    Spacer(Modifier.height(Space.tight))
    Text(
        when {
            // The checks run in order: both bands empty, then cold only, otherwise warm.
            coldEmpty && warmEmpty -> stringResource(R.string.s_trips_temperature_needs_both)
            coldEmpty -> stringResource(R.string.s_trips_temperature_needs_cold)
            else -> stringResource(R.string.s_trips_temperature_needs_warm)
        },
        color = colors.textPrimary,
        style = type.titleSmall,
    )
    Spacer(Modifier.height(Space.gap))
    Column(
        verticalArrangement = Arrangement.spacedBy(Space.snug),
        horizontalAlignment = Alignment.Start,
    ) {
        // A progress row is added only for a band that has no median yet.
        if (coldEmpty) {
            RangeProgress(
                accent = colors.primaryBright,
                label = stringResource(R.string.s_trips_temperature_range_cold),
                count = summary?.coldCount ?: 0,
                required = 3,
            )
        }
        if (warmEmpty) {
            RangeProgress(
                accent = ink(colors.warning),
                label = stringResource(R.string.s_trips_temperature_range_warm),
                count = summary?.warmCount ?: 0,
                required = 3,
            )
        }
    }
}

/* ----- range rows -----
 *
 * Bar length is each band's median consumption relative to the largest median. */
@Composable
private fun RangeIcon(icon: ImageVector, accent: Color) {
    val colors = LocalCarColors.current
    Box(
        Modifier.size(RANGE_MEDALLION)
            .background(
                accent.copy(alpha = if (colors.dark) RANGE_TINT_DARK else RANGE_TINT_LIGHT),
                CarShapes.chip,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(RANGE_GLYPH))
    }
}

/**
 * Shows a label and a "count of required" figure above a pill-shaped bar. The figure is capped at
 * required, so 5 of 3 is shown as 3 of 3.
 */
@Composable
private fun RangeProgress(accent: Color, label: String, count: Int, required: Int) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            CarIcons.thermometer,
            contentDescription = null,
            tint = accent,
            modifier = Modifier.size(RANGE_GLYPH),
        )
        Spacer(Modifier.width(Space.snug))
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(BAR_GAP),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    label,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    style = type.label,
                    maxLines = 2,
                )
                Spacer(Modifier.width(Space.tight))
                Text(
                    stringResource(
                        R.string.s_trips_temperature_progress,
                        minOf(count, required),
                        required,
                    ),
                    color = colors.textSecondary,
                    style = type.label,
                    maxLines = 1,
                )
            }
            // Progress bar — track + colored fill, capped at `required`.
            Canvas(Modifier.fillMaxWidth().height(BAR_HEIGHT)) {
                // A corner radius of half the bar height gives the track and the fill round ends.
                val radius = size.height / 2f
                val corner = CornerRadius(radius, radius)
                drawRoundRect(color = colors.surfaceHigh, cornerRadius = corner)
                // The fill fraction is count divided by required, clamped to 0..1. For example, 2
                // of 3 fills 0.667 of the width. The fill is skipped at 0, so only the track is
                // drawn.
                val frac = (count.toFloat() / required).coerceIn(0f, 1f)
                if (frac > 0f) drawRoundRect(color = accent, size = Size(size.width * frac, size.height), cornerRadius = corner)
            }
        }
    }
}

/**
 * Draws one band row: an icon, a label, then either a bar or a progress line, and the median value
 * on the right. The bar width is median / barMax, so a median of 18 against a largest band median
 * of 24 fills 75% and the largest band fills the whole width. The bar and value colors come from
 * comparing the band median with globalMedian, the median over all points.
 */
@Composable
private fun RangeRow(acc: Color, label: String, median: Double?, count: Int, barMax: Double?, globalMedian: Double?) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    Row(
        Modifier.fillMaxWidth()
            .heightIn(min = RANGE_ROW)
            .padding(horizontal = Space.gutter, vertical = Space.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RangeIcon(CarIcons.thermometer, acc)
        Spacer(Modifier.width(Space.gap))
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(BAR_GAP),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(label, color = colors.textPrimary, style = type.bodyStrong, maxLines = 2)
            when {
                // A bar needs a median and a positive barMax, since barMax is the divisor;
                // otherwise the row shows progress toward 3 trips.
                median != null && barMax != null && barMax > 0.0 -> {
                    val barColor = consumptionTint(consumptionBand(median, globalMedian))
                    Canvas(Modifier.fillMaxWidth().height(BAR_HEIGHT)) {
                        val radius = size.height / 2f
                        val corner = CornerRadius(radius, radius)
                        drawRoundRect(color = colors.surfaceHigh, cornerRadius = corner)
                        drawRoundRect(
                            color = barColor,
                            size = Size(size.width * (median / barMax).toFloat(), size.height),
                            cornerRadius = corner,
                        )
                    }
                }
                else ->
                    Text(
                        stringResource(R.string.s_trips_temperature_progress, minOf(count, 3), 3),
                        color = colors.textSecondary,
                        style = type.caption,
                        maxLines = 2,
                    )
            }
        }
        Spacer(Modifier.width(Space.gap))
        // The numeric column is omitted for a band without a median, so the label and progress
        // text take the freed width.
        if (median != null) {
            val tint = consumptionTint(consumptionBand(median, globalMedian))
            val measure = Measure.KWH_PER_100KM
            Column(horizontalAlignment = Alignment.End) {
                Text(Units.number(median, measure, sayer.locale), color = tint, style = type.title)
                Text(sayer.unitLabel(measure), color = colors.textSecondary, style = type.caption)
            }
        }
    }
}

/**
 * Lists the cold, mild and warm bands. barMax is the largest non-null band median and is shared by
 * every row, which keeps the bar lengths comparable. When at least one band has a median, all
 * three rows are drawn, and a row without a median falls back to its progress line.
 */
@Composable
private fun RangesCard(chart: TempConsumptionChart?, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val summary = chart?.summary
    // Without any band median the card shows a single waiting state instead of three rows.
    val allMedians = listOfNotNull(summary?.coldMedian, summary?.mildMedian, summary?.warmMedian)
    val barMax = allMedians.maxOrNull()
    BydCard(modifier) {
        Column(Modifier.fillMaxSize().padding(vertical = Space.snug), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                stringResource(R.string.s_trips_temperature_ranges_title),
                modifier = Modifier.padding(horizontal = Space.gutter, vertical = Space.snug),
                color = colors.textPrimary,
                style = type.titleSmall,
            )
            if (allMedians.isEmpty()) {
                // The three accents stand for the cold, mild and warm bands.
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = Space.gutter, vertical = Space.gap),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(Space.snug), verticalAlignment = Alignment.Top) {
                        RangeIcon(CarIcons.thermometer, colors.primaryBright)
                        RangeIcon(CarIcons.thermometer, colors.energy)
                        RangeIcon(CarIcons.thermometer, ink(colors.warning))
                    }
                    Spacer(Modifier.height(Space.gap))
                    Text(
                        stringResource(R.string.s_trips_temperature_medians_pending, 3),
                        color = colors.textSecondary,
                        style = type.body,
                        textAlign = TextAlign.Center,
                    )
                }
            } else {
                // medianOf(chart) is passed as the reference for coloring, so the bars use the
                // same median as the scatter points.
                RangeRow(colors.primaryBright, stringResource(R.string.s_trips_temperature_range_cold), summary?.coldMedian, summary?.coldCount ?: 0, barMax, medianOf(chart))
                HorizontalDivider(thickness = 1.dp, color = colors.divider)
                RangeRow(colors.energy, stringResource(R.string.s_trips_temperature_range_mild), summary?.mildMedian, summary?.mildCount ?: 0, barMax, medianOf(chart))
                HorizontalDivider(thickness = 1.dp, color = colors.divider)
                RangeRow(ink(colors.warning), stringResource(R.string.s_trips_temperature_range_warm), summary?.warmMedian, summary?.warmCount ?: 0, barMax, medianOf(chart))
            }
        }
    }
}

// ----- scatter chart --------------------------------

@Composable
private fun ScatterCard(ui: TemperatureUi, chart: TempConsumptionChart?, modifier: Modifier) {
    BydCard(modifier) {
        Column(Modifier.fillMaxSize().padding(Space.gutter), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (chart == null) {
                NotEnough(ui, Modifier.fillMaxWidth().weight(1f))
            } else {
                Legend(showTrend = chart.trendLineAllowed)
                Spacer(Modifier.height(Space.gap))
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                    ScatterChart(chart, Modifier.fillMaxSize())
                }
                Spacer(Modifier.height(Space.snug))
                HowToRead(Modifier.fillMaxWidth())
            }
        }
    }
}

// ----- axis helpers -----

private fun medianOf(chart: TempConsumptionChart?): Double? {
    val values = chart?.points.orEmpty().map { it.kwhPer100 }.sorted()
    return if (values.isEmpty()) null else values[values.size / 2]
}

/**
 * Returns the temperature axis and then the consumption axis. With no points, the defaults are
 * -20..0 °C and 10..30 kWh, both with a step of 5. Example: temperatures 3..14 give floor(1 / 5) *
 * 5 = 0 and ceil(16 / 5) * 5 = 20, a span of 20, so no widening is needed.
 */
private fun fittedAxes(points: List<TempConsumptionPoint>): Pair<PlotAxis, PlotAxis> {
    if (points.isEmpty()) return PlotAxis(-20.0, 0.0, STEP_C) to PlotAxis(10.0, 30.0, STEP_C)
    // Temperature bounds are padded by PAD_C and snapped to STEP_C lines; they stay on
    // one side of zero when all data does. A span below MIN_SPAN_C grows warmer when all
    // data is at or above zero, otherwise colder, alternating with warmer when data
    // reaches above zero.
    val tMin0 = points.minOf { it.temperatureC }
    val tMax0 = points.maxOf { it.temperatureC }
    var tMin = floor((tMin0 - PAD_C) / STEP_C) * STEP_C
    var tMax = ceil((tMax0 + PAD_C) / STEP_C) * STEP_C
    // These clamps stop the padding from pushing an all-positive range below zero or an
    // all-negative range above zero.
    if (tMin0 >= 0) tMin = maxOf(tMin, 0.0)
    if (tMax0 <= 0) tMax = minOf(tMax, 0.0)
    var warmer = tMin0 >= 0
    // Example: temperatures -4..1 give -10..5, a span of 15. Because warmer starts false and the
    // data isn't all at or above zero, the loop first lowers tMin to -15, reaching a span of 20
    // and stopping.
    while (tMax - tMin < MIN_SPAN_C) {
        if (tMin0 >= 0 || tMax0 > 0 && warmer) tMax += STEP_C else tMin -= STEP_C
        warmer = !warmer
    }
    val kMin0 = points.minOf { it.kwhPer100 }
    val kMax0 = points.maxOf { it.kwhPer100 }
    // The consumption floor is never below 0. Example: 14..22 kWh gives floor(12.5 / 5) * 5 = 10
    // and ceil(23.5 / 5) * 5 = 25. If the span were under 10, only the top would be raised.
    val kLo = maxOf(0.0, floor((kMin0 - PAD_KWH) / STEP_C) * STEP_C)
    var kHi = ceil((kMax0 + PAD_KWH) / STEP_C) * STEP_C
    if (kHi - kLo < MIN_SPAN_KWH) kHi = kLo + MIN_SPAN_KWH
    val tStep = if (tMax - tMin > WIDE_AXIS) 10.0 else STEP_C
    val kStep = if (kHi - kLo > WIDE_AXIS) 10.0 else STEP_C
    return PlotAxis(tMin, tMax, tStep) to PlotAxis(kLo, kHi, kStep)
}

/**
 * Lists tick values from min upward by step, including max within AXIS_EPSILON. For example, 0..20
 * with step 5 gives 0, 5, 10, 15, 20. Ticks always start at the minimum.
 */
private fun axisValues(axis: PlotAxis): List<Double> = buildList {
    var v = axis.min
    while (v <= axis.max + AXIS_EPSILON) {
        add(v)
        v += axis.step
    }
}

// "tnum" keeps axis tick digits fixed-width.

@Composable
private fun ScatterChart(chart: TempConsumptionChart, modifier: Modifier) {
    val colors = LocalCarColors.current
    val sayer = rememberSayer()
    val density = LocalDensity.current
    // Point tints are resolved in composition; the draw lambda isn't composable.
    val pointTints = chart.points.map { consumptionTint(consumptionBand(it.kwhPer100, medianOf(chart))) }
    // distLbl holds the Celsius unit label, which is drawn under the horizontal axis.
    val distLbl = sayer.unitLabel(Measure.CELSIUS)
    val consLbl = sayer.unitLabel(Measure.KWH_PER_100KM)
    // Axes are derived from the data and re-fitted when the chart changes.
    val axes = remember(chart) { fittedAxes(chart.points) }
    val xs = axes.first // °C = x
    val ys = axes.second // kWh = y
    // Bins are sorted by key so the trend path runs from left to right. Each bin becomes a pair of
    // its temperature x (key * 5 + 2.5) and its value as a Double for y.
    val binList = remember(chart) { chart.bins.entries.sortedBy { it.key }.map { (b, t) -> (b * STEP_C + HALF_BIN) to t.toDouble() } }
    // A new Animatable starts at 0 for each chart, and the effect keyed on the same chart animates
    // it to 1 over 600 ms.
    val reveal = remember(chart) { Animatable(0f) }
    LaunchedEffect(chart) {
        reveal.animateTo(1f, tween(REVEAL_MS, easing = FastOutSlowInEasing))
    }

    // The paint is remembered so drawing doesn't allocate one per frame.
    val textPaint = remember(colors, density) {
        Paint().apply {
            color = colors.textSecondary.toArgb()
            textSize = with(density) { 12.dp.toPx() }
            isAntiAlias = true
            fontFeatureSettings = TNUM
        }
    }
    // Tick strings are built from the same axes that the draw code passes to axisValues, so index
    // i of each list matches tick i.
    val tempTicks = axisValues(axes.first).map { Units.number(it, Measure.CELSIUS_SIGNED, sayer.locale) }
    val consTicks = axisValues(axes.second).map { Units.fixed(it, 0, sayer.locale) }
    Canvas(modifier) {
        // Insets are in dp; scale them to px.
        val dp = density.density
        val leftPx = LEFT_PAD * dp
        val topPx = TOP_PAD * dp
        val rightPx = RIGHT_PAD * dp
        val plotW = size.width - leftPx - rightPx
        val plotH = size.height - BOTTOM_PAD * dp - topPx
        // Drawing stops when the insets leave no positive plot area, such as on a very small card.
        if (plotW <= 0f || plotH <= 0f) return@Canvas
        val yCanvasTop = topPx
        // Text is drawn through the platform canvas because it uses the android.graphics.Paint
        // above.
        val nc = drawContext.canvas.nativeCanvas

        // xOf maps a temperature linearly across the plot width. On a -10..10 axis with a 400 px
        // plot, 0 °C lands 200 px right of the left inset. yOf is flipped so that higher
        // consumption appears higher up.
        fun xOf(v: Double) = leftPx + ((v - xs.min) / (xs.max - xs.min) * plotW).toFloat()

        fun yOf(v: Double) = topPx + plotH - ((v - ys.min) / (ys.max - ys.min) * plotH).toFloat()
        // Shade the sub-zero band and mark 0 °C with a dashed line.
        if (xs.min < 0) {
            // x0 is clamped to the axis maximum, so when the whole axis is below zero the entire
            // plot is shaded. The dashed line is drawn only when the axis also reaches above zero.
            val x0 = xOf(min(0.0, xs.max))
            drawRect(
                colors.primary.copy(alpha = if (colors.dark) FROST_DARK else FROST_LIGHT),
                topLeft = Offset(leftPx, yCanvasTop),
                size = Size(x0 - leftPx, plotH),
            )
            if (xs.max > 0) {
                val dash = 6f * dp
                drawLine(
                    colors.primary.copy(alpha = FROST_LINE),
                    Offset(x0, yCanvasTop),
                    Offset(x0, yCanvasTop + plotH),
                    strokeWidth = 1.5f * dp,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash)),
                )
            }
        }
        // kWh unit label at the top-left.
        textPaint.textAlign = android.graphics.Paint.Align.LEFT
        // The label's baseline sits rightPx (12 dp) below the top edge, inside the 24 dp top
        // inset.
        nc.drawText(consLbl, 0f, rightPx, textPaint)
        textPaint.textAlign = android.graphics.Paint.Align.RIGHT
        // Each consumption tick gets a full-width grid line and a right-aligned label 8 dp left of
        // the plot, lowered 4 dp to sit near the line. Temperature ticks get labels only, with no
        // grid lines.
        axisValues(axes.second).forEachIndexed { i, v ->
            val y = yOf(v)
            drawLine(colors.chartGrid, Offset(leftPx, y), Offset(leftPx + plotW, y), strokeWidth = 1f * dp)
            nc.drawText(consTicks[i], leftPx - 8f * dp, y + 4f * dp, textPaint)
        }
        textPaint.textAlign = android.graphics.Paint.Align.CENTER
        axisValues(axes.first).forEachIndexed { i, v ->
            val x = xOf(v)
            nc.drawText(tempTicks[i], x, topPx + plotH + 18f * dp, textPaint)
        }
        // Temperature unit label at the bottom-right corner.
        textPaint.textAlign = android.graphics.Paint.Align.RIGHT
        nc.drawText(distLbl, leftPx + plotW, size.height - 2f * dp, textPaint)

        // Points grow and fade in with the reveal.
        val anim = reveal.value
        chart.points.forEachIndexed { i, p ->
            val tint = pointTints[i]
            drawCircle(
                tint.copy(alpha = POINT_ALPHA * anim),
                radius = (anim * 0.6f + 0.4f) * ((if (p.distanceKm >= BIG_POINT_KM) 6.5f else 4f) * dp),
                center = Offset(xOf(p.temperatureC), yOf(p.kwhPer100)),
            )
        }
        // Trend line through the bin averages.
        if (chart.trendLineAllowed && binList.size >= 2) {
            val path = Path().apply {
                val first = binList.first()
                moveTo(xOf(first.first), yOf(first.second))
                binList.drop(1).forEach { (x, y) -> lineTo(xOf(x), yOf(y)) }
            }
            drawPath(path, colors.primaryBright.copy(alpha = TREND_GLOW * anim), style = Stroke(width = 9f * dp, cap = StrokeCap.Round, join = StrokeJoin.Round))
            drawPath(path, colors.primaryBright.copy(alpha = anim), style = Stroke(width = 3f * dp, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

// ----- right-hand summary -----

/**
 * Verdict hero on top of the ranges card, stacked in the right pane.
 */
@Composable
private fun SideColumn(chart: TempConsumptionChart?, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Space.gap), horizontalAlignment = Alignment.Start) {
        VerdictHero(chart, Modifier.fillMaxWidth())
        RangesCard(chart, Modifier.fillMaxWidth().weight(1f))
    }
}

@Composable
private fun VerdictHero(chart: TempConsumptionChart?, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val summary = chart?.summary
    // The percent needs both medians and a positive warm median.
    val coldMedian = summary?.coldMedian
    val warmMedian = summary?.warmMedian
    val medians = if (coldMedian != null && warmMedian != null && warmMedian > 0.0) coldMedian to warmMedian else null
    val pct = medians?.let { (cold, warm) -> ((cold - warm) / warm * PERCENT).roundToInt() }
    HeroCard(modifier) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                stringResource(R.string.s_trips_temperature_hero_label),
                color = colors.textSecondary,
                style = type.label,
            )
            // The extra medians check lets the compiler treat medians as non-null for the insight
            // text below.
            if (pct != null && medians != null) {
                val tint = if (pct > 0) ink(colors.warning) else ink(colors.success)
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(
                        Units.number(pct.toDouble(), Measure.PERCENT_SIGNED, rememberSayer().locale),
                        modifier = Modifier.alignBy(FirstBaseline),
                        color = tint,
                        style = type.display,
                    )
                    // 'alignBy(FirstBaseline)' puts the small unit on the same baseline.
                    Spacer(Modifier.width(Space.hair))
                    Text(
                        rememberSayer().unitLabel(Measure.PERCENT),
                        modifier = Modifier.alignBy(FirstBaseline),
                        color = colors.textSecondary,
                        style = type.title,
                    )
                }
                Text(
                    stringResource(if (pct > 0) R.string.s_trips_temperature_hero_more else R.string.s_trips_temperature_hero_less),
                    color = tint,
                    style = type.bodyStrong,
                )
                Spacer(Modifier.height(Space.snug))
                // The insight sentence gets the cold median first and the warm median second, both
                // as kWh per 100 km amounts.
                Text(
                    said(
                        say(
                            Wording.INSIGHT_COLD_COSTS_MORE,
                            Say.Amount(medians.first, Measure.KWH_PER_100KM),
                            Say.Amount(medians.second, Measure.KWH_PER_100KM),
                        ),
                    ),
                    color = colors.textSecondary,
                    style = type.body,
                )
            } else {
                // One or both bands are still empty.
                PendingVerdict(summary)
            }
        }
    }
}

// ----- skeletons while loading -----

@Composable
private fun ScatterSkeleton(modifier: Modifier) {
    val colors = LocalCarColors.current
    // Scatter placeholder: key chips + chart grid + dot cloud.
    BydCard(modifier) {
    Column(
        modifier = Modifier.fillMaxSize().padding(Space.gutter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(Space.gutter), verticalAlignment = Alignment.Top) {
            repeat(4) {
                Skeleton(
                    Modifier
                        .width(76.dp)
                        .height(16.dp)
                        .outlined(colors, CircleShape),
                    shape = CircleShape,
                )
            }
        }
        Spacer(Modifier.height(Space.gap))
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            Canvas(Modifier.fillMaxSize()) {
                val padL = 36.dp.toPx()
                val padB = 40.dp.toPx()
                val padT = 24.dp.toPx()
                val plotL = padL
                val plotH = size.height - padB - padT
                val steps = 4
                for (s in 0..steps) {
                    val y = padT + plotH * s / steps.toFloat()
                    drawLine(colors.chartGrid, Offset(plotL, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
                }
                val n = 28
                for (i in 0 until n) {
                    // Deterministic pseudo-random spread along a falling curve
                    val us01 = (i * 37 % n) / n.toFloat()
                    val t = 1f - us01
                    val k = 0.35f + 0.35f * t * t
                    val jitter = ((i * 53 % 11) - 5) * 0.02f
                    val wN = k + jitter
                    val x = plotL + (0.04f + 0.92f * us01) * (size.width - plotL)
                    val y = padT + (1f - wN) * plotH
                    // Every fourth dot is drawn larger. The radius is multiplied by the draw
                    // scope's density, so the values are in dp.
                    val r = if (i % 4 == 0) 6.5f else 4.5f
                    drawCircle(color = colors.surfaceHigh, radius = r * density, center = Offset(x, y))
                    if (!colors.dark) {
                        drawCircle(
                            color = colors.border,
                            radius = r * density,
                            center = Offset(x, y),
                            style = Stroke(width = 1.dp.toPx()),
                        )
                    }
                }
            }
        }
    }
    }
}

@Composable
private fun SideSkeleton(modifier: Modifier) {
    val colors = LocalCarColors.current
    val shape = CarShapes.chip
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Space.gap), horizontalAlignment = Alignment.Start) {
        HeroCard(Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(Space.snug), horizontalAlignment = Alignment.Start) {
                Skeleton(Modifier.width(110.dp).height(14.dp).outlined(colors, shape), shape = shape)
                Skeleton(Modifier.width(150.dp).height(56.dp).outlined(colors, shape), shape = shape)
                Skeleton(Modifier.width(180.dp).height(14.dp).outlined(colors, shape), shape = shape)
                Skeleton(Modifier.fillMaxWidth().height(12.dp).outlined(colors, shape), shape = shape)
                Skeleton(Modifier.fillMaxWidth(0.7f).height(12.dp).outlined(colors, shape), shape = shape)
            }
        }
        BydCard(Modifier.fillMaxWidth().weight(1f)) {
            Column(Modifier.fillMaxSize().padding(Space.gutter), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Skeleton(Modifier.width(170.dp).height(18.dp).outlined(colors, shape), shape = shape)
                Column(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.Start) {
                    repeat(3) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Skeleton(Modifier.size(40.dp).outlined(colors, shape), shape = shape)
                            Spacer(Modifier.width(Space.gap))
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Space.tight), horizontalAlignment = Alignment.Start) {
                                Skeleton(Modifier.width(100.dp).height(14.dp).outlined(colors, shape), shape = shape)
                                Skeleton(Modifier.fillMaxWidth(0.8f).height(6.dp).outlined(colors, shape), shape = shape)
                            }
                            Spacer(Modifier.width(Space.gap))
                            Skeleton(Modifier.width(52.dp).height(24.dp).outlined(colors, shape), shape = shape)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Adds a 1 dp border only in the light theme, where placeholders would otherwise blend into the
 * card. In the dark theme the modifier is returned unchanged.
 */
private fun Modifier.outlined(colors: CarColors, shape: Shape): Modifier = if (!colors.dark) border(1.dp, colors.border, shape) else this

/**
 * Temperature insight: scatter chart on the left, verdict and ranges on the right.
 */
@Composable
fun TripTemperatureContent(ui: TemperatureUi, onBack: () -> Unit, modifier: Modifier = Modifier) {
    val dimens = LocalCarDimens.current
    val chart = ui.chart.valueOrNull()
    Column(modifier.fillMaxSize().padding(horizontal = dimens.screenPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val titleRes = stringResource(R.string.s_trips_temperature_title)
        // The point-count subtitle appears only once loading has finished. pointCount selects the
        // plural form and also fills the number in the text.
        val subCoverage: String? = if (ui.loaded) {
            pluralStringResource(R.plurals.q_trips_temperature_points, ui.pointCount, ui.pointCount)
        } else {
            null
        }
        ScreenHeader(
            title = titleRes,
            detail = subCoverage,
            leading = { IconAction(CarIcons.back, stringResource(R.string.s_back), onBack) },
        )
        Row(
            Modifier.fillMaxSize().padding(bottom = dimens.screenPadding),
            horizontalArrangement = Arrangement.spacedBy(dimens.gutter),
            verticalAlignment = Alignment.Top,
        ) {
            // Skeletons stand in for both panes while loading.
            if (!ui.loaded) {
                ScatterSkeleton(Modifier.weight(CHART_SHARE).fillMaxHeight())
                SideSkeleton(Modifier.weight(SIDE_SHARE).fillMaxHeight())
            } else {
                ScatterCard(ui, chart, Modifier.weight(CHART_SHARE).fillMaxHeight())
                SideColumn(chart, Modifier.weight(SIDE_SHARE).fillMaxHeight())
            }
        }
    }
}

@Composable
fun TripTemperatureScreen(trips: TripsViewModel, navigator: Navigator) {
    val ui by trips.temperature.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { trips.loadTemperature() }
    TripTemperatureContent(ui, onBack = navigator::back)
}
