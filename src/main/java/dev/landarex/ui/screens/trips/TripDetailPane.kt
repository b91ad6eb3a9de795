package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import dev.landarex.ui.theme.Space
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarDimens
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.style.TextAlign
import dev.landarex.core.trips.RoutePoint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.components.countingUp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.LocalCarMotion
import kotlinx.coroutines.delay
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import dev.landarex.core.text.Say
import dev.landarex.ui.theme.CarType
import java.time.Instant
import kotlin.math.max
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Brush
import kotlin.math.sin

/** Padding for one card. */
internal val CARD_INSET = PaddingValues(Space.section, Space.gutter, Space.section, Space.gutter)

private const val WORTH_SAYING = -3.0
private const val FULL = 100.0
private const val STRIP_MS = 400
private const val SKETCH_MS = 400
private const val HERO_SHARE = 1.25f
private const val SPEED_SAMPLES = 60
/**
 * Floor for the route card, so the weighted share can't shrink it to nothing when the figures and
 * grid take most of the column.
 */
private val ROUTE_MIN = 140.dp
// Minimum width of the item in the header's actions menu.
private val MENU_WIDTH = 240.dp
// Shadow elevation of the header's actions menu.
private val MENU_ELEVATION = 8.dp
// Column gap between the date row and the meta line stacked in the header.
private val HEADER_LINE_GAP = 2.dp
private val STOP_MEDALLION = 56.dp
private val STOP_GLYPH = 30.dp
private val GAUGE_HEIGHT = 14.dp
private val GAUGE_MIN_SLICE = 4.dp // smallest width a gauge slice is drawn at
private val GAUGE_OVERLAP = HEADER_LINE_GAP
internal val TIMELINE_HEIGHT = STOP_GLYPH
private const val HOURS_IN_DAY = 24f
internal val TIMELINE_INSET = 5.dp
internal val TIMELINE_RADIUS = 6.dp
/**
 * This and TIMELINE_MIN both follow GAUGE_MIN_SLICE (4.dp), so resizing the gauge slice resizes
 * both.
 */
internal val TIMELINE_BAR_RADIUS = GAUGE_MIN_SLICE
internal val TIMELINE_MIN = TIMELINE_BAR_RADIUS
private val NO_ROUTE_MEDALLION = STOP_MEDALLION
private val NO_ROUTE_GLYPH = 28.dp
private val LEGEND_DOT = MENU_ELEVATION
/**
 * Follows NO_ROUTE_GLYPH, giving 28.dp.
 */
private val STRIP_HEIGHT = NO_ROUTE_GLYPH
private val STRIP_GAP = TIMELINE_RADIUS
private const val SPEED_STRIP_MIN = 4
/**
 * 10 × 60,000 = 600,000 ms.
 */
private const val RATE_FLOOR_MS = 10 * 60_000L // ten minutes
private const val LIST_JOIN = ", "
private const val SWEEP_MS = 1_400
private const val SKETCH_EPSILON = 1e-9
private const val MILLIS_PER_HOUR = 3_600_000.0
/**
 * Computed as 1,440 × 60,000f = 86,400,000, which a Float holds exactly.
 */
private const val DAY_MS = 24 * 60 * 60_000f // a full day in milliseconds
/**
 * Follows STOP_MEDALLION through NO_ROUTE_MEDALLION, giving 56.dp.
 */
private val SKETCH_STREET_STEP = NO_ROUTE_MEDALLION
private val SKETCH_PAD = 40.dp
private const val GROUND_DOT_ALPHA = 0.6f
private val GROUND_STEP = 24.dp
private val GROUND_DOT = 1.2.dp
private const val PULSE_UP_MS = 140
private const val PULSE_DOWN_MS = 220
private const val PULSE_DELAY_MS = 200L
private const val PULSE_SCALE = 1.1f
private const val TRACK_SHADOW_LIGHT = 0.25f
private const val TRACK_SHADOW_DARK = 0.55f
private const val STOP_TINT_LIGHT = 0.10f
private const val STOP_TINT_DARK = 0.16f
private const val TIMELINE_DIM = 0.55f
private const val GAUGE_FILL_ALPHA = 0.85f
private const val GAUGE_GAIN_ALPHA = 0.9f
private const val GAUGE_LOSS_ALPHA = 0.55f
/**
 * Long copy of MILLIS_PER_HOUR; keep the two at 3,600,000.
 */
private const val MILLIS_PER_HOUR_LONG = 3_600_000L
internal val NARROW_GRID = 360.dp


/**
 * hideAverageSpeed drops the average speed, max speed and charge level cells together. Dropped
 * cells do not appear as chips either.
 */
@Composable
private fun DetailGrid(
    record: TripRecord,
    maxSpeedKmh: Double?,
    isMaxSpeedLoading: Boolean,
    hasLocationPermission: Boolean,
    hideAverageSpeed: Boolean,
    currency: String?,
    modifier: Modifier,
) {
    val car = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    val locale = sayer.locale
    val tempUnit = sayer.unitLabel(Measure.CELSIUS)
    val speedUnit = sayer.unitLabel(Measure.KMH)
    val tempRangeText = temperatureRange(record.outsideTempStartC, record.outsideTempEndC)
    val cells = buildList {
        // Snelheid- en laadniveau-cellen alleen als ze niet verborgen zijn.
        if (!hideAverageSpeed) {
            add(
                GridCell(
                    label = stringResource(R.string.s_detail_average_speed),
                    value = record.avgSpeedKmh
                        ?.takeIf { it > 0.0 }
                        ?.let { Units.number(it, Measure.KMH, locale) },
                    unit = speedUnit,
                ),
            )
            add(
                GridCell(
                    stringResource(R.string.s_detail_max_speed),
                    maxSpeedKmh?.let { Units.number(it, Measure.KMH, locale) },
                    speedUnit,
                    isMaxSpeedLoading,
                ),
            )
            add(
                GridCell(
                    stringResource(R.string.s_detail_charge_level),
                    socRangeText(record, false),
                    sayer.unitLabel(Measure.PERCENT),
                ),
            )
        }
        // Alleen een gemeten prijs wordt getoond.
        val costAvailable = TripsText.cost(record, currency.orEmpty()).shown as? Shown.Reading
        // The cost cell has a value only when the cost result is a Shown.Reading. Any other result
        // leaves it null.
        add(
            GridCell(
                label = stringResource(R.string.s_trips_cost),
                value = saidOrNull(costAvailable?.value),
                unit = null,
            ),
        )
        // Buitentemperatuur en batterijtemp avg delen °C.
        add(GridCell(stringResource(R.string.s_trips_stat_outside), tempRangeText, tempUnit))
        // This value shares the Celsius unit label with the outside temperature cell.
        add(
            GridCell(
                stringResource(R.string.s_detail_battery_temp),
                record.batteryTempAvgC?.let { Units.number(it.toDouble(), Measure.CELSIUS, locale) },
                tempUnit,
            ),
        )
    }

    // Ongeobserveerde stats weglaten, behalve als ze nog laden.
    val displayCells = cells.filter { it.value != null || it.loading }
    // Labels van ontbrekende stats, in kleine letters.
    val missingChips = cells
        .filter { it.value == null && !it.loading }
        .map { it.label.lowercase(locale) }

    if (displayCells.isNotEmpty() || missingChips.isNotEmpty()) BydCard(
        modifier = modifier,
    ) {
        BoxWithConstraints(modifier = Modifier.padding(CARD_INSET)) {
            // The cell grid: two or three Figures per row — every cell in a row reaches the row's full
            // height, and the last row's gap columns are filled with empty spacers so its cells keep
            // the same width as the rows above.
            // Three columns once the box is at least NARROW_GRID wide, otherwise two.
            val cols = if (maxWidth >= NARROW_GRID) 3 else 2
            Column(verticalArrangement = Arrangement.spacedBy(Space.gap)) {
                displayCells.chunked(cols).forEach { row ->
                    // height(IntrinsicSize.Min) squeezes every cell to the row's
                    // natural (tallest) height so fillMaxHeight has a reference to
                    // equalise them.
                    Row(
                        Modifier.height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(Space.gap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        row.forEach { cell ->
                            Figure(
                                label = cell.label,
                                value = cell.value,
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                                unit = cell.unit,
                                style = type.titleSmall,
                                loading = cell.loading,
                            )
                        }
                        // Pads a short last row with empty weighted spacers: five cells at three
                        // columns give rows of 3 and 2, and one spacer keeps those two cells at a
                        // third of the width, not half. Full rows repeat zero times.
                        repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
                // Missing fields go on one line joined by commas, e.g. "a, b". With nothing missing,
                // the line is left out.
                if (missingChips.isNotEmpty()) Text(
                    stringResource(R.string.s_trips_not_recorded, missingChips.joinToString(", ")),
                    color = car.textSecondary, style = type.label,
                )
            }
        }
    }
}

/**
 * Header row above the detail metrics: the formatted day, an optional "stop" pill when [stop]
 * is true, and a meta line of the time range, duration and source label. With [showBack] a back
 * action leads the row, otherwise a close action trails it; both call [onClose]. The more action
 * ([onMore]) opens the actions menu shown while [menuExpanded], which holds the delete item
 * ([onDelete]). The duration is omitted for a stop, so the line reads just the time span.
 */
@Composable
private fun DetailHeader(
    record: TripRecord,
    stop: Boolean,
    showBack: Boolean,
    menuExpanded: Boolean,
    onMore: () -> Unit,
    onDismissMenu: () -> Unit,
    onDelete: () -> Unit,
    onClose: () -> Unit,
) {
    val colours = LocalCarColors.current
    val dims = LocalCarDimens.current
    val type = LocalCarType.current
    val time = timeRangeText(record)
    // A stop passes no duration, and neither does a trip whose span is null, so the meta line then
    // has no duration part.
    val duration = if (stop) null
    else spanMillis(record)?.let { durationText(it) }
    val meta = metaLine(time, duration, said(TripsText.tripSourceLabel(record.source)))
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (showBack) {
            IconAction(CarIcons.back, stringResource(R.string.s_back), onClose)
            Spacer(Modifier.width(Space.gap))
        }
        // The weight lets this column take the width left between the leading and trailing
        // actions, so long labels shrink here rather than pushing the buttons off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(HEADER_LINE_GAP),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Space.snug),
            ) {
                val dateLabel = dayLabel(record.startMillis)
                // With fill = false the date can shrink and ellipsize to leave room for the pill,
                // but it does not claim spare width, so the pill stays right next to the text.
                Text(
                    text = dateLabel,
                    color = colours.textPrimary,
                    style = type.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Tags the header as a parked stop rather than a drive.
                if (stop) ValuePill(
                    text = stringResource(R.string.s_trips_stop_label),
                    color = colours.textSecondary,
                    icon = CarIcons.parking,
                )
            }
            // metaLine can return null. Skipping the Text then also drops the spacedBy gap, which
            // an empty line would still add under the date.
            if (meta != null) {
                Text(
                    text = meta,
                    color = colours.textSecondary,
                    style = type.bodyStrong,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(Space.gap))
        // The actions menu anchors at the more button via a Box, offset down so it
        // opens just under the trigger.
        Box {
            // The open state is passed as active so the trigger reflects whether its menu is
            // showing.
            IconAction(
                icon = CarIcons.more,
                contentDescription = stringResource(R.string.s_trips_detail_more),
                onClick = onMore,
                active = menuExpanded,
            )
            // Tonal elevation is zero so the container keeps surfaceElevated untinted. Depth comes
            // only from the shadow and the border.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = onDismissMenu,
                offset = DpOffset(0.dp, Space.tight),
                shape = CarShapes.button,
                containerColor = colours.surfaceElevated,
                tonalElevation = 0.dp,
                shadowElevation = MENU_ELEVATION,
                border = BorderStroke(1.dp, colours.border),
            ) {
                // The label changes for a stop so the item names what will be deleted. Dismissing
                // the menu is left to onDismissMenu.
                DropdownMenuItem(
                    text = {
                        // When stop is true, the stop-deletion title replaces the trip-deletion
                        // title. Both are drawn in the danger ink.
                        Text(
                            stringResource(
                                if (stop) R.string.s_trips_delete_stop_title else R.string.s_trips_delete_title,
                            ),
                            color = ink(colours.danger), style = type.bodyStrong,
                        )
                    },
                    onClick = onDelete,
                    // At least a touch target tall and the menu width wide.
                    modifier = Modifier
                        .heightIn(min = dims.touchTarget)
                        .widthIn(min = MENU_WIDTH),
                    leadingIcon = {
                        // With no content description, accessibility services skip the icon. It
                        // is tinted with the same danger ink.
                        Icon(CarIcons.delete, null, tint = ink(colours.danger))
                    },
                    contentPadding = PaddingValues(horizontal = Space.gutter),
                )
            }
        }
        // The close action trails only when there is no back action, so the header never shows two
        // controls that both call onClose.
        if (!showBack) {
            Spacer(Modifier.width(Space.gap))
            IconAction(CarIcons.close, stringResource(R.string.s_close), onClose)
        }
    }
}

/**
 * The hero number: a large [value] tinted with [color], with its [unit] beside it on the same
 * first baseline. A null value renders a muted em dash without the unit.
 */
@Composable
private fun HeroNumber(value: String?, unit: String, color: Color) {
    val colours = LocalCarColors.current
    val type = LocalCarType.current
    // Both children use alignBy(FirstBaseline), which overrides Top for them. This lines up the
    // display-size number and the smaller unit on a shared baseline.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            text = value ?: "\u2014",
            color = if (value == null) colours.textMuted else color,
            style = type.display,
            maxLines = 1,
            modifier = Modifier.alignBy(FirstBaseline),
        )
        // The unit is left out for a missing value so the dash stands alone.
        if (value != null) {
            Spacer(Modifier.width(Space.tight))
            Text(
                text = unit,
                color = colours.textSecondary,
                style = type.bodyStrong,
                maxLines = 1,
                modifier = Modifier.alignBy(FirstBaseline),
            )
        }
    }
}


@Composable
private fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(LEGEND_DOT).background(color, CircleShape))
        Spacer(Modifier.width(Space.hair))
        // A single line keeps each legend entry level with its 8dp dot.
        Text(label, style = LocalCarType.current.caption, color = LocalCarColors.current.textSecondary,
             maxLines = 1)
    }
}


/** Quiet empty state shown when a trip has no usable route: a tonal
 *  medallion with a pin, a title and a soft caption. */
@Composable
private fun NoRoute(modifier: Modifier) {
    Box(
        modifier
            .ground(LocalCarColors.current.surfaceElevated,
                    LocalCarColors.current.border),
        contentAlignment = Alignment.Center,
    ) {
        Column(Modifier.padding(Space.section),
               horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier
                    .size(NO_ROUTE_MEDALLION)
                    .background(LocalCarColors.current.surfaceHigh, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The content description is null because the title text below already states what
                // the pin means.
                Icon(CarIcons.pin, null, tint = LocalCarColors.current.textSecondary,
                     modifier = Modifier.size(NO_ROUTE_GLYPH))
            }
            Spacer(Modifier.height(Space.snug))
            Text(stringResource(R.string.s_trips_no_route_title),
                 style = LocalCarType.current.bodyStrong,
                 color = LocalCarColors.current.textPrimary,
                 textAlign = TextAlign.Center)
            Text(stringResource(R.string.s_trips_no_route_body),
                 style = LocalCarType.current.caption,
                 color = LocalCarColors.current.textSecondary,
                 textAlign = TextAlign.Center)
        }
    }
}

/** Route card: the route canvas (a loading placeholder, the route sketch
 *  or an empty state) with a speed strip underneath when there are enough
 *  samples. */
@Composable
private fun RouteCard(
    route: List<RoutePoint>,
    routeLoading: Boolean,
    modifier: Modifier,
) {
    BydCard(modifier = modifier) {
        // Filling the card gives the weighted canvas a bounded height to share with the speed
        // strip.
        Column(Modifier.fillMaxSize()) {
            // Canvas area takes whatever height the speed strip leaves over.
            Box(Modifier.fillMaxWidth().weight(1f).clipToBounds(),
                contentAlignment = Alignment.TopStart) {
                // Loading is checked first, so the placeholder shows even when the route already
                // holds points; the speed strip below is hidden for the same state.
                when {
                    routeLoading -> RouteLoading(Modifier.fillMaxSize())
                    // A sketch needs at least two points to draw a segment, so an empty or
                    // single-point route falls through to the empty state.
                    route.size >= 2 -> TripRouteSketch(route, Modifier.fillMaxSize())
                    else -> NoRoute(Modifier.fillMaxSize())
                }
            }
            // Speed strip, only once loaded and with at least four samples.
            if (!routeLoading && route.size >= 4) {
                SpeedStrip(route, Modifier.fillMaxWidth())
            }
        }
    }
}


/**
 * Detail pane for the selected trip: the header with its menu, then either the
 * trip figures, route and detail grid (trip) or the stop figures, battery while
 * parked, the day's timeline, the detail grid and, once loaded, the route
 * (parked). The route card gets the weighted middle with a minimum height.
 */
@Composable
fun TripDetailPane(
    trip: TripRecord,
    route: List<RoutePoint>,
    routeLoading: Boolean,
    maxSpeedKmh: Double?,
    hasLocationPermission: Boolean,
    currency: String,
    consumptionBaseline: Double?,
    dayRecords: List<TripRecord>,
    showBack: Boolean,
    menuExpanded: Boolean,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    onOpenMenu: () -> Unit,
    onDismissMenu: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val stop = isStop(trip)
    Column(modifier, horizontalAlignment = Alignment.Start) {
        DetailHeader(trip, stop, showBack, menuExpanded, onOpenMenu, onDismissMenu, onDelete, onClose)

        Spacer(Modifier.height(Space.gap))

        if (stop) {
            StopFigures(trip, Modifier.fillMaxWidth())
            // Battery while parked, shown only when SOC is known at both ends.
            if (trip.socStartPercent != null && trip.socEndPercent != null) {
                Spacer(Modifier.height(Space.gap))
                // The null check just above is what keeps these assertions from throwing.
                BatteryWhileParked(trip.socStartPercent!!, trip.socEndPercent!!, Modifier.fillMaxWidth())
            }
            // The day's timeline around this stop.
            if (dayRecords.isNotEmpty()) {
                Spacer(Modifier.height(Space.gap))
                DayTimeline(dayRecords, trip, Modifier.fillMaxWidth())
            }
            Spacer(Modifier.height(Space.gap))
            DetailGrid(trip, maxSpeedKmh, false, hasLocationPermission, true, currency, Modifier.fillMaxWidth())
            // A stop only gets the route card once a route with at least two
            // points has loaded.
            if (!routeLoading && route.size >= 2) {
                Spacer(Modifier.height(Space.gap))
                // The condition above means the route has already loaded, so false is passed here
                // rather than routeLoading.
                RouteCard(route, routeLoading = false, modifier = Modifier.fillMaxWidth().weight(1f).heightIn(min = ROUTE_MIN))
            }
        } else {
            TripFigures(trip, consumptionBaseline, Modifier.fillMaxWidth())
            Spacer(Modifier.height(Space.gap))
            // Unlike a stop, a trip always shows the route card, passing the live loading flag so
            // it can show its own loading state with fewer than two points.
            RouteCard(route, routeLoading, modifier = Modifier.fillMaxWidth().weight(1f).heightIn(min = ROUTE_MIN))
            Spacer(Modifier.height(Space.gap))
            DetailGrid(trip, maxSpeedKmh, routeLoading, hasLocationPermission, false, currency, Modifier.fillMaxWidth())
        }
    }
}


/**
 * The trip's own figures. The headline (consumption, or distance when no consumption is known)
 * counts up into place, keyed by the trip, with the consumption verdict tinted beneath it. The
 * remaining figures sit to the RIGHT of a hairline divider.
 */
@Composable
private fun TripFigures(
    t: TripRecord,
    consumptionBaseline: Double?,
    modifier: Modifier,
) {
    val car = LocalCarColors.current
    val type = LocalCarType.current
    val s = rememberSayer()
    // A zero or negative consumption counts as unknown, so the headline falls back to distance.
    val settled = t.kwhPer100?.takeIf { it > 0.0 }
    val band = consumptionBand(settled, consumptionBaseline)
    val targetValue = if (settled != null) {
        settled
    } else {
        t.distanceKm // no consumption: the headline falls back to distance
    }
    // Keyed by the trip id, so opening another trip restarts the count. With no value the count
    // runs to 0, but no number is shown.
    val animated = countingUp(target = targetValue ?: 0.0, key = t.id)
    val figures = buildList {
        if (settled != null) { // distance only moves to the side list when consumption leads
            val distanceKm = t.distanceKm
            add(
                Triple(
                    stringResource(R.string.s_trips_distance),
                    distanceKm?.let { n -> Units.number(n.toDouble(), Measure.KM, s.locale) },
                    s.unitLabel(Measure.KM),
                )
            )
        }
        val energyKwh = t.energyKwh
        add(
            Triple(
                stringResource(R.string.s_trips_energy),
                energyKwh?.let { n -> Units.number(n.toDouble(), Measure.KWH, s.locale) },
                s.unitLabel(Measure.KWH),
            )
        )
        if (settled == null) { // without consumption, duration joins the side list
            add(
                Triple(
                    stringResource(R.string.s_detail_duration),
                    spanMillis(t)?.let { ms -> durationText(ms) },
                    null,
                )
            )
        }
    }
    HeroCard(modifier = modifier, contentPadding = CARD_INSET) {
        // Minimum intrinsic height bounds the row, so the divider's fillMaxHeight matches the
        // taller column instead of growing without limit.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1.25f)) {
                Text(
                    text =
                        if (settled != null) stringResource(R.string.s_detail_consumption)
                        else stringResource(R.string.s_trips_distance),
                    color = car.textSecondary,
                    maxLines = 2,
                    style = type.label,
                )
                HeroNumber(
                    value =
                        if (targetValue != null) Units.fixed(animated, 1, s.locale)
                        else null,
                    unit = s.unitLabel(if (settled != null) Measure.KWH_PER_100KM else Measure.KM),
                    color =
                        if (settled != null) consumptionTint(band)
                        else car.textPrimary,
                )
                // The verdict shows only beside a consumption headline, tinted by its band.
                val verdict = consumptionVerdict(band)
                if (settled != null && verdict != null) {
                    Spacer(Modifier.height(Space.tight))
                    VerdictPill(text = verdict, color = consumptionTint(band))
                }
            }
            Spacer(Modifier.width(Space.gutter))
            Box(
                Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(car.border, RectangleShape),
            )
            Spacer(Modifier.width(Space.gutter))
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(Space.snug),
            ) {
                figures.forEach { (label, figureValue, figureUnit) ->
                    Figure(
                        label = label,
                        value = figureValue,
                        unit = figureUnit,
                        style = type.headline,
                    )
                }
            }
        }
    }
}

/**
 * The recorded route drawn on a plain equirectangular projection and revealed by a one-shot
 * trace, with markers at its start and end.
 */
@Composable
fun TripRouteSketch(route: List<RoutePoint>, modifier: Modifier = Modifier) {
    val car = LocalCarColors.current
    val tint = trackColors()
    val backdrop = if (car.dark) car.surfaceElevated else car.surfaceHigh
    val ghost = if (car.dark) car.surfaceHigh else car.surface
    val casing = car.background.copy(alpha = if (car.dark) 0.55f else 0.25f)
    // Keyed by the route: a new route list replays the trace from the start.
    val drawProgress = remember(route) { Animatable(0f) }
    LaunchedEffect(route) {
        drawProgress.animateTo(1f, tween(400, easing = FastOutSlowInEasing))
    }
    Canvas(
        modifier = modifier.background(backdrop, RectangleShape),
    ) {
        // Fewer than two points have no segment to draw, and min() would throw on an empty route.
        if (route.size < 2) return@Canvas
        val pad = 32f
        val aw = size.width - pad * 2
        val ah = size.height - pad * 2
        val lats = route.map { it.latitude }
        val latMin = lats.min()
        val latMax = lats.max()
        val lngs = route.map { it.longitude }
        val lngMin = lngs.min()
        val lngMax = lngs.max()
        // Longitude is scaled by the cosine of the middle latitude so a degree east-west is drawn
        // as wide as it spans on the ground; at 60° the factor is 0.5, so one degree of longitude
        // gets half the width of one degree of latitude.
        val cosLat = cos((latMin + latMax) / 2.0 * PI / 180.0)
        // Both spans are floored so a route along a single meridian or parallel, or one whose
        // points all coincide, never divides by zero when the scale is taken.
        val spanX = ((lngMax - lngMin) * cosLat).coerceAtLeast(1e-9)
        val spanY = (latMax - latMin).coerceAtLeast(1e-9)
        // The smaller of the two fits keeps the aspect ratio and keeps both axes inside the padded
        // area.
        val scale = min(aw / spanX, ah / spanY)
        // Centres the route in whichever axis has room to spare.
        val left = pad + (aw - spanX * scale) / 2.0
        val top = pad + (ah - spanY * scale) / 2.0
        fun px(p: RoutePoint): Offset = Offset(
            (left + (p.longitude - lngMin) * cosLat * scale).toFloat(),
            (top + (latMax - p.latitude) * scale).toFloat(),
        )

        // The whole route faintly underneath, so the reveal traces over a visible path.
        route.zipWithNext().forEach { (a, b) ->
            drawLine(color = ghost, start = px(a), end = px(b), strokeWidth = 5f, cap = StrokeCap.Round)
        }
        // Revealed point count: with 10 points at progress 0.45 this gives 4 points, so 3
        // segments. At progress 0 the floor of 1 leaves no segments.
        val drawn = (drawProgress.value * route.size).toInt().coerceIn(1, route.size)
        val revealed = route.take(drawn).zipWithNext()
        // The track and its markers take their tints from the speed bands: the line and the end
        // marker use the mid band, the start marker the fast band.
        val lineTint = tint.mid
        // Every casing segment is drawn before any tinted segment, so a later casing never covers
        // the tint at a join; the 9 px stroke leaves a 2 px edge on each side of the 5 px line.
        revealed.forEach { (a, b) ->
            drawLine(color = casing, start = px(a), end = px(b), strokeWidth = 9f, cap = StrokeCap.Round)
        }
        revealed.forEach { (a, b) ->
            drawLine(color = lineTint, start = px(a), end = px(b), strokeWidth = 5f, cap = StrokeCap.Round)
        }
        // The markers are drawn last so they sit above the line, and both show before the trace
        // reaches the end.
        routeDot(px(route.first()), tint.fast, car.surface, car.background)
        routeDot(px(route.last()), tint.mid, car.surface, car.background)
    }
}

/** Route endpoint marker: a halo disc, the accent disc and a thin ring. */
private fun DrawScope.routeDot(p: Offset, accent: Color, halo: Color, ring: Color) {
    // The halo is drawn first and is larger, so it shows as a 1.5 px rim around the accent disc,
    // and the ring outlines the accent's edge.
    drawCircle(color = halo, radius = 5.5f, center = p)
    drawCircle(color = accent, radius = 4f, center = p)
    drawCircle(color = ring, radius = 4f, center = p, style = Stroke(width = 1.25f))
}


/**
 * Draws the route sketch: slanted "street" strokes in [gridColor], then the
 * route fitted into the padded tile and revealed up to [progress]: a trail in
 * [routeColor], speed-coloured segments on top, a start dot, and an end pin
 * once the whole route is revealed. With fewer than two points only the
 * streets are drawn.
 */
private fun DrawScope.drawRouteSketch(
    gridColor: Color,
    route: List<RoutePoint>,
    progress: Animatable<Float, AnimationVector1D>,
    routeColor: Color,
    colors: CarColors,
    speedColors: SpeedColors,
) {
    val step = SKETCH_STREET_STEP.toPx()
    // Diagonal "street" strokes.
    val w = size.height * 0.3f
    // Starting one slant-width to the left lets the first stroke reach the left edge at the
    // bottom.
    var x = -w
    while (x < size.width) {
        drawLine(
            gridColor,
            start = Offset(x, 0f),
            end = Offset(x + w, size.height),
            strokeWidth = 7.dp.toPx(),
        )
        x += 2.1f * step
    }
    // Shallow cross streets.
    var y = 0.8f * step
    // Each cross street ends width × 0.08 higher than it starts, so the loop runs that far past
    // the height to keep the bottom-right corner covered.
    while (y < size.width * 0.08f + size.height) {
        drawLine(
            gridColor,
            start = Offset(0f, y),
            end = Offset(size.width, y - size.width * 0.08f),
            strokeWidth = 5.dp.toPx(),
        )
        y += 1.5f * step
    }
    val pts = route
    if (pts.size < 2) return

    val minLat = pts.minOf { it.latitude }
    val maxLat = pts.maxOf { it.latitude }
    val minLon = pts.minOf { it.longitude }
    val maxLon = pts.maxOf { it.longitude }
    val padPx = SKETCH_PAD.toPx()
    val areaW = size.width - 2 * padPx
    val areaH = size.height - 2 * padPx
    // A route with a single latitude or longitude would give a zero span and divide by zero below.
    // The floor avoids that, and the point row lands centred on that axis.
    val latSpan = (maxLat - minLat).coerceAtLeast(1e-9)
    val lonSpan = (maxLon - minLon).coerceAtLeast(1e-9)
    // One scale for both axes keeps the route's shape. The smaller one makes it fit, and the
    // origins below centre it on the looser axis.
    val scale = minOf(areaW / lonSpan, areaH / latSpan)
    val originX = padPx + (areaW - lonSpan * scale).toFloat() / 2f
    val originY = padPx + (areaH - latSpan * scale).toFloat() / 2f

    fun project(p: RoutePoint) = Offset(
        x = originX + ((p.longitude - minLon) * scale).toFloat(),
        y = originY + ((maxLat - p.latitude) * scale).toFloat(),
    )

    // Truncation picks how many segments are revealed, kept between 1 and the last index. With 5
    // points and progress 0.6, 0.6 × 4 = 2.4 gives 2, so points 0 to 2 are drawn. Progress 0 still
    // shows the first segment.
    val drawn = (progress.value * (pts.size - 1)).toInt().coerceIn(1, pts.size - 1)

    // Trail.
    val path = Path().apply {
        moveTo(project(pts.first()).x, project(pts.first()).y)
        // The end index is exclusive, so this includes the point at index drawn.
        for (p in pts.subList(1, drawn + 1)) {
            val o = project(p)
            lineTo(o.x, o.y)
        }
    }
    drawPath(
        path = path,
        color = routeColor,
        style = Stroke(width = 10.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
    )

    // Speed-coded segments — only for the revealed portion of the route.
    for ((a, b) in pts.subList(0, drawn + 1).zipWithNext()) {
        // Each segment takes the colour of its starting point, and an unknown speed counts as 0
        // km/h.
        val c = speedColors.of(a.speedKmh ?: 0.0)
        drawLine(
            color = c,
            start = project(a),
            end = project(b),
            strokeWidth = 5.dp.toPx(),
            cap = StrokeCap.Round,
        )
    }

    // Start dot — always drawn.
    val start = project(pts.first())
    drawCircle(colors.surface, radius = 9.dp.toPx(), center = start)
    drawCircle(colors.textPrimary, radius = 6.dp.toPx(), center = start)

    // End pin — only once the last point is revealed.
    if (drawn == pts.size - 1) {
        val end = project(pts.last())
        drawCircle(colors.surface, radius = 9.dp.toPx(), center = end)
        drawCircle(colors.primary, radius = 6.dp.toPx(), center = end)
    }
}

/**
 * The verdict chip: [ValuePill] in [color], popping from scale 1.0 to 1.1
 * and back after a 200ms delay whenever [text] changes. Stays static when
 * motion is disabled.
 */
@Composable
private fun VerdictPill(text: String, color: Color) {
    val motion = LocalCarMotion.current
    val scale = remember { Animatable(1f) }
    // Keyed on the text, so a new verdict cancels a running pop and starts over.
    LaunchedEffect(text) {
        if (!motion.enabled) return@LaunchedEffect
        delay(200L)
        scale.animateTo(1.1f, tween(140, easing = FastOutSlowInEasing))
        scale.animateTo(1f, tween(220, easing = FastOutSlowInEasing))
    }
    ValuePill(
        text = text,
        color = color,
        modifier = Modifier.graphicsLayer {
            scaleX = scale.value
            scaleY = scale.value
            // Scaling from the left-centre keeps the pill's left edge in place while it grows.
            transformOrigin = TransformOrigin(0f, 0.5f)
        },
    )
}

/**
 * The "map" ground: a [color] fill with a dot grid in [dotColor] drawn
 * behind the content.
 */
private fun Modifier.ground(color: Color, dotColor: Color): Modifier =
    this.background(color, RectangleShape).drawBehind {
        val stepPx = GROUND_STEP.toPx()
        val r = GROUND_DOT.toPx()
        // Starting at half a step centres the dot grid inside each cell.
        var y = stepPx / 2
        while (y < size.height) {
            var x = stepPx / 2
            while (x < size.width) {
                drawCircle(dotColor, radius = r, center = Offset(x, y))
                x += stepPx
            }
            y += stepPx
        }
    }

/**
 * A temperature range text: "[highC] → [lowC]" when both are known and
 * differ, else whichever is known ([highC] preferred), or null when neither
 * is known.
 */
@Composable
private fun temperatureRange(highC: Double?, lowC: Double?): String? {
    val locale = rememberSayer().locale
    fun signed(tempC: Double) = Units.number(tempC, Measure.CELSIUS_SIGNED, locale)
    return when {
        // Equal values show once instead of as a range.
        highC != null && lowC != null && highC != lowC ->
            stringResource(R.string.s_trips_range_arrow, signed(highC), signed(lowC))
        highC != null -> signed(highC)
        lowC != null -> signed(lowC)
        else -> null
    }
}

/**
 * Battery change while parked between trips: the start -> end SOC, a signed-delta pill and a gauge.
 */
@Composable
private fun BatteryWhileParked(start: Double, end: Double, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val delta = end - start
    // A gain reads as energy, a drop of 3 points or more as a warning, small drift as secondary.
    val deltaColor = when {
        delta > 0.0 -> colors.energy
        delta <= -3.0 -> ink(colors.warning)
        else -> colors.textSecondary
    }
    // Colour the fill by the lower of the two SOCs.
    val fill = colors.socColour(min(start, end), false)
    BydCard(modifier) {
        Column(
            modifier = Modifier.padding(CARD_INSET),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(HEADER_LINE_GAP), horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(R.string.s_trips_battery_while_parked),
                        color = colors.textSecondary,
                        maxLines = 2,
                        style = type.label,
                    )
                    // The START -> END battery change; when it is null only the pill shows.
                    socRangeText(start, end)?.let { ArrowText(it, type.title, colors.textPrimary) }
                }
                Spacer(Modifier.width(Space.gap))
                // Signed delta-% pill on the right, coloured by direction.
                ValuePill(text = said(Say.Amount(delta, Measure.PERCENT_SIGNED)), color = deltaColor)
            }
            Spacer(Modifier.height(Space.gap))
            // One SOC gauge: a rounded track, a fill up to the lower SOC and a slice up to the higher
            // one. The slice overlaps the fill's end so the two read as a single bar.
            Canvas(modifier = Modifier.fillMaxWidth().height(GAUGE_HEIGHT)) {
                val h = size.height
                val round = CornerRadius(h / 2f, h / 2f)
                drawRoundRect(color = colors.surfaceHigh, cornerRadius = round)
                // Clamping keeps an SOC outside 0–100 from drawing past either end of the track.
                // For example, start 42 and end 37 give f1 = 0.37 and f2 = 0.42.
                val f1 = (min(start, end).coerceIn(0.0, 100.0) / 100.0).toFloat()
                val f2 = (max(start, end).coerceIn(0.0, 100.0) / 100.0).toFloat()
                // Fill from the left edge up to the lower SOC.
                drawRoundRect(color = fill.copy(alpha = 0.85f), size = Size(size.width * f1, h), cornerRadius = round)
                // The change between the two SOCs in the delta colour, skipped when they are equal;
                // the minimum slice keeps a small change visible.
                if (f2 > f1) {
                    // This start is a pixel offset that shadows the SOC parameter of the same
                    // name, so below it the SOC values are only reachable through f1 and f2.
                    val start = size.width * f1
                    // The minimum only ever widens the slice. A 0.5-point change on a narrow gauge
                    // is still drawn at GAUGE_MIN_SLICE.
                    val slice = ((f2 - f1) * size.width).coerceAtLeast(GAUGE_MIN_SLICE.toPx())
                    // A gain is drawn almost opaque and a loss fainter. The overlap shifts the
                    // slice left by GAUGE_OVERLAP and widens it by the same amount, so its right
                    // edge stays at the higher SOC.
                    drawRoundRect(
                        color = deltaColor.copy(alpha = if (delta > 0) 0.9f else 0.55f),
                        topLeft = Offset(start - GAUGE_OVERLAP.toPx(), 0f),
                        size = Size(slice + GAUGE_OVERLAP.toPx(), h),
                        cornerRadius = round,
                    )
                }
            }
        }
    }
}

// ── Day timeline — the gantt ───────────────────────────────────────────────────────────────────

@Composable
private fun DayTimeline(day: List<TripRecord>, focused: TripRecord, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val zone = tripZone()
    // Anchor the gantt at the day's midnight (in the trip zone) so every row shares one x-axis.
    val dayStart = remember(focused.startMillis, zone) {
        Instant.ofEpochMilli(focused.startMillis).atZone(zone).toLocalDate()
            .atStartOfDay(zone).toInstant().toEpochMilli()
    }
    BydCard(modifier) {
        DayTimelineContent(colors, day, focused, dayStart, type)
    }
}

/**
 * Visual day timeline — a 0:00→24:00 bar on a millis->fraction mapping. Drives render as
 * primary-tinted segments and stops as muted ones (the shared [isStop] model); the
 * [selected] slice lifts to full opacity with an outline. The legend shows the primary
 * colour for drives and the muted colour for stops.
 */
@Composable
private fun DayTimelineContent(colors: CarColors, day: List<TripRecord>, selected: TripRecord, dayStart: Long, type: CarType) {
  Column(Modifier.padding(CARD_INSET), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(stringResource(R.string.s_trips_day_timeline), Modifier.weight(1f), color = colors.textSecondary, style = type.label, maxLines = 2)
      Spacer(Modifier.width(Space.snug))
      LegendDot(colors.primary, stringResource(R.string.s_trips_type_drives))
      Spacer(Modifier.width(Space.gap))
      LegendDot(colors.textMuted, stringResource(R.string.s_trips_type_stops))
    }
    Spacer(Modifier.height(Space.gap))
    Canvas(Modifier.fillMaxWidth().height(TIMELINE_HEIGHT)) {
      val top = TIMELINE_INSET.toPx(); val h = size.height - top * 2; val track = CornerRadius(TIMELINE_RADIUS.toPx())
      drawRoundRect(colors.surfaceHigh, Offset(0f, top), Size(size.width, h), track)
      for (hour in listOf(6, 12, 18)) {
        val x = size.width * hour / 24f
        drawLine(colors.border, Offset(x, top), Offset(x, top + h), strokeWidth = 1.dp.toPx())
      }
      // Sorting on a Boolean puts false first, so the selected trip is drawn last and on top; the
      // others keep their order because the sort is stable.
      day.sortedBy { it.id == selected.id }.forEach { t ->
        val s = ((t.startMillis - dayStart) / 86_400_000f).coerceIn(0f, 1f)
        // A null end falls back to the start, which gives zero width before the minimum width
        // applies.
        val e = ((t.endMillis ?: t.startMillis) - dayStart).let { (it / 86_400_000f).coerceIn(0f, 1f) }
        val sel = t.id == selected.id
        val c = (if (isStop(t)) colors.textMuted else colors.primary).copy(alpha = if (sel) 1f else 0.55f)
        val x0 = size.width * s
        // The minimum width keeps zero-length and clamped trips visible.
        val w = ((e - s) * size.width).coerceAtLeast(TIMELINE_MIN.toPx())
        // The selected slice fills the full canvas height; the others stay inside the inset track.
        drawRoundRect(c, Offset(x0, if (sel) 0f else top), Size(w, if (sel) size.height else h),
          CornerRadius(TIMELINE_BAR_RADIUS.toPx()))
        if (sel) drawRoundRect(colors.textPrimary, Offset(x0, 0f), Size(w, size.height),
          CornerRadius(TIMELINE_BAR_RADIUS.toPx()), Stroke(width = 2.dp.toPx()))
      }
    }
    Spacer(Modifier.height(Space.tight))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
      for (hour in listOf(0, 6, 12, 18, 24)) {
        // These labels line up with the 6/12/18 gridlines drawn on the canvas.
        Text(clockText(dayStart + hour * 3_600_000L), color = colors.textSecondary, style = type.caption)
      }
    }
  }
}

/**
 * Empty-state for the map: a muted, looping pulse along an abstract route curve + a label.
 */
@Composable
private fun RouteLoading(modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    val track = colors.border
    val head = if (colors.dark) colors.textMuted else colors.surface
    val phase =
        if (motion.enabled) {
            val t = rememberInfiniteTransition(label = "routeLoading")
            t.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec =
                    infiniteRepeatable(
                        animation = tween(1400, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart,
                    ),
                label = "routeSweep",
            )
        } else {
            // With motion off, the phase stays fixed at 0.5, which parks the highlight mid-track
            // (centre 500 for a width of 1000). It is still a State, so phase.value reads the same
            // in both branches.
            remember { mutableStateOf(0.5f) }
        }
    Box(
        modifier = modifier.ground(colors.surfaceElevated, dotColor = colors.border.copy(alpha = 0.6f)),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val p = phase.value
            // A rolling route: a gently rising/winding line in the muted border tone,
            // with a short bright segment that scans across.
            val path = Path()
            val x0 = size.width * 0.18f
            val x1 = size.width * 0.82f
            val yLo = size.height * 0.46f
            val amp = size.height * 0.16f
            val steps = 48
            // The range includes steps, giving 49 points, so the path ends exactly at x1.
            for (i in 0..steps) {
                val f = i / steps.toFloat()
                val x = x0 + (x1 - x0) * f
                // Less than one sine period, damped to 60% by the far end, while the last term
                // lifts the line by 14% of the height as f reaches 1.
                val y = yLo + amp * sin(f * 5.2f) * (1f - f * 0.4f) - size.height * 0.14f * f
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            val stroke =
                Stroke(
                    width = 8.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                )
            // Base track
            drawPath(path, color = track, style = stroke)
            // Scanning highlight: a segment of the path brought forward via a gradient.
            val segLen = (x1 - x0) * 0.35f
            // The highlight centre travels from x0 - segLen to x1 + segLen, so the gradient starts
            // and ends wholly off the track and the sweep enters and leaves smoothly. For a width
            // of 1000, x0 = 180, x1 = 820 and segLen = 224, so the centre runs from -44 to 1044.
            val center = x0 - segLen + ((x1 + segLen) - (x0 - segLen)) * p
            val brush =
                Brush.horizontalGradient(
                    colors = listOf(track, head, track),
                    startX = center - segLen / 2f,
                    endX = center + segLen / 2f,
                )
            // The gradient clamps to its end colours outside startX..endX, so this second pass
            // leaves everything but the segment in the track colour.
            drawPath(path, brush = brush, style = stroke)
        }
        Text(
            stringResource(R.string.s_trips_route_loading),
            style = type.label,
            color = colors.textSecondary,
            modifier = Modifier.padding(bottom = Space.gutter),
        )
    }
}

/**
 * A thin horizontal speed strip with a slow / town / open legend, drawn against the
 * trip's own maximum speed. Draws nothing when the route carries no positive speeds.
 */
@Composable
private fun SpeedStrip(
    points: List<RoutePoint>,
    modifier: Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val speeds =
        remember(points) {
            // Down-sample to ~60 stops for a smooth but cheap gradient.
            val step = maxOf(points.size / 60, 1)
            // Nulls are dropped after sampling, so fewer stops than the sample count can remain.
            points.filterIndexed { i, _ -> i % step == 0 }.mapNotNull { it.speedKmh }
        }
    // isEmpty is checked first because max() throws on an empty list.
    if (speeds.isEmpty() || speeds.max() <= 0.0) return // nothing honest to draw

    // Brief grow-in so it doesn't pop.
    val reveal = remember { Animatable(0f) }
    // Keyed on Unit, the reveal plays once per entry into composition and does not replay when
    // points change.
    LaunchedEffect(Unit) { reveal.animateTo(1f, tween(400, easing = FastOutSlowInEasing)) }
    val speedColors = speedColors()
    val maxKmh = speeds.max()

    Column(
        modifier = modifier.padding(horizontal = Space.gutter, vertical = Space.snug),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.s_trips_speed_profile),
                style = type.caption,
                color = colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // A tiny legend: slow / mid / fast.
            Spacer(Modifier.width(Space.snug))
            LegendDot(speedColors.slow, stringResource(R.string.s_trips_speed_slow))
            Spacer(Modifier.width(Space.snug))
            LegendDot(speedColors.mid, stringResource(R.string.s_trips_speed_town))
            Spacer(Modifier.width(Space.snug))
            LegendDot(speedColors.fast, stringResource(R.string.s_trips_speed_open))
        }
        Spacer(Modifier.height(STRIP_GAP))
        Canvas(Modifier.fillMaxWidth().height(STRIP_HEIGHT)) { speedStripDraw(speeds, maxKmh, reveal, speedColors) }
    }
}



/**
 * The speed strip: one rounded bar per sample, scaled against the peak speed and grown by [grow].
 */
private fun DrawScope.speedStripDraw(
    points: List<Double>,
    maxSpeedKph: Double,
    grow: Animatable<Float, *>,
    tones: SpeedColors,
) {
    val gap = 2.dp.toPx()
    // Width is shared out after the gaps, at least 1px each. For example, 300px wide with 10
    // samples and a 2px gap gives (300 - 18) / 10 = 28.2px.
    val barWidth = ((size.width - gap * (points.size - 1)) / points.size).coerceAtLeast(1f)
    // The corner radius is capped at half the bar width, so narrow bars round into pills instead
    // of overdrawing; wide bars stop at 3dp.
    val radius = CornerRadius(minOf(barWidth / 2f, 3.dp.toPx()), minOf(barWidth / 2f, 3.dp.toPx()))
    val minBar = 4.dp.toPx()
    for ((i, kph) in points.withIndex()) {
        // A sample equal to maxSpeedKph fills the full strip height.
        val fraction = (kph / maxSpeedKph).toFloat()
        // A bar never drops below 4dp, so near-zero samples and the start of the grow animation
        // still leave a visible stub.
        val barHeight = (size.height * fraction * grow.value).coerceAtLeast(minBar)
        // Each bar's left edge counts every earlier bar plus its trailing gap.
        val left = i * (barWidth + gap)
        drawRoundRect(
            color = tones.of(kph),
            topLeft = Offset(left, size.height - barHeight),
            size = Size(barWidth, barHeight),
            cornerRadius = radius,
        )
    }
}

@Composable
private fun StopFigures(
    record: TripRecord,
    modifier: Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    val duration = spanMillis(record)
    val drained = record.energyKwh
    // Drain rate in kWh per hour, only for stops of at least ten minutes.
    val rate =
        if (duration != null && duration >= 10 * 60_000L && drained != null) {
            // This converts milliseconds to hours before dividing. For example, 2 kWh over
            // 1,800,000 ms (0.5 h) gives 4 kWh/h.
            drained / (duration / 3_600_000.0)
        } else {
            null
        }

    HeroCard(
        modifier = modifier,
        contentPadding = CARD_INSET,
    ) {
        // A minimum intrinsic height lets each fillMaxHeight figure stretch to the tallest one,
        // keeping the row's figures aligned.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier =
                    Modifier
                        .size(STOP_MEDALLION)
                        .background(
                            colors.textSecondary.copy(alpha = if (colors.dark) 0.16f else 0.10f),
                            CarShapes.button,
                        ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = CarIcons.parking,
                    contentDescription = null,
                    modifier = Modifier.size(STOP_GLYPH),
                    tint = colors.textSecondary,
                )
            }
            Spacer(Modifier.width(Space.gutter))
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(Space.gutter),
                verticalAlignment = Alignment.Top,
            ) {
                // Duration takes a 1.25 share of the row width against 1 for each of the other two
                // figures.
                Figure(
                    label = stringResource(R.string.s_trips_stat_stood),
                    value = duration?.let { durationText(it) },
                    modifier = Modifier.weight(1.25f).fillMaxHeight(),
                    style = type.headline,
                    durationMillis = duration,
                )
                Figure(
                    label = stringResource(R.string.s_trips_stat_drained),
                    value = drained?.let { Units.number(it, Measure.KWH, sayer.locale) },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    unit = sayer.unitLabel(Measure.KWH),
                    style = type.headline,
                )
                Figure(
                    label = stringResource(R.string.s_trips_stat_drain_rate),
                    value = rate?.let { Units.fixed(it, 2, sayer.locale) },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    unit = stringResource(R.string.s_trips_unit_kwh_per_hour),
                    style = type.headline,
                )
            }
        }
    }
}
