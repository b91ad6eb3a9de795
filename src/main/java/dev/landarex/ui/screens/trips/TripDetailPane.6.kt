package dev.landarex.ui.screens.trips

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.components.countingUp
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min

internal val CARD_INSET = PaddingValues(horizontal = Space.main, vertical = Space.snug)

/**
 * The trip's own figures. The headline (consumption, or distance when no consumption is known)
 * counts up into place, keyed by the trip, with the consumption verdict tinted beneath it. The
 * remaining figures sit to the RIGHT of a hairline divider.
 */
@Composable
private fun TripFigures(
    t: TripRecord,
    avgBest: Double?,
    modifier: Modifier,
) {
    val car = LocalCarColors.current
    val type = LocalCarType.current
    val s = rememberSayer()
    // A zero or negative consumption counts as unknown, so the headline falls back to distance.
    val settled = t.kwhPer100?.takeIf { it > 0.0 }
    val band = consumptionBand(kwhPer100 = settled, avgBest = avgBest)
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
                    t.spanMillis()?.let { ms -> ms.durationText() },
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
                    numberText =
                        if (targetValue != null) Units.fixed(animated, 1, s.locale)
                        else null,
                    unit = s.unitLabel(if (settled != null) Measure.KWH_PER_100KM else Measure.KM),
                    tint =
                        if (settled != null) consumptionTint(band)
                        else car.textPrimary,
                )
                // The verdict shows only beside a consumption headline, tinted by its band.
                val verdict = consumptionVerdict(band)
                if (settled != null && verdict != null) {
                    Spacer(Modifier.height(Space.tight))
                    VerdictPill(text = verdict, tint = consumptionTint(band))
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
                        numberStyle = type.headline,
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
        val lats = route.map { it.lat }
        val latMin = lats.min()
        val latMax = lats.max()
        val lngs = route.map { it.lng }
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
            (left + (p.lng - lngMin) * cosLat * scale).toFloat(),
            (top + (latMax - p.lat) * scale).toFloat(),
        )

        // The whole route faintly underneath, so the reveal traces over a visible path.
        route.zipWithNext().forEach { (a, b) ->
            drawLine(color = ghost, start = px(a), end = px(b), strokeWidth = 5f, cap = StrokeCap.Round)
        }
        // Revealed point count: with 10 points at progress 0.45 this gives 4 points, so 3
        // segments. At progress 0 the floor of 1 leaves no segments.
        val drawn = (drawProgress.value * route.size).toInt().coerceIn(1, route.size)
        val revealed = route.take(drawn).zipWithNext()
        val lineTint = if (car.dark) tint.trackDark else tint.trackLight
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
        routeDot(px(route.first()), tint.locMinty, car.surface, car.background)
        routeDot(px(route.last()), tint.locSapphire, car.surface, car.background)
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
