/*
 * Draws a fixed-size floating panel of car figures and a round discard target that grows when
 * armed. FloatingPanel picks a lane colour from state of charge when car data is present, muted
 * grey otherwise, and stacks a top row (or a waiting line), a middle row and a bottom row inside a
 * rounded card. The card's outline is drawn by travellingBorder. Every figure that is null falls
 * back to the dash string in a muted colour. When the motion setting is off, each animation runs
 * with zero duration and so jumps straight to its target.
 */
package dev.landarex.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.widget.WidgetRules
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.widget.WidgetFigures
import java.util.Locale

/**
 * Hours are not padded and minutes are padded to two digits, so 62 minutes reads "1:02".
 */
private const val CLOCK_PATTERN = "%d:%02d"

private val PANEL_RADIUS = 20.dp
/**
 * Time for one full lap of the bright border segment around the panel.
 */
private const val BORDER_LOOP_MS = 4_000

private const val MINUTE_MILLIS = 60_000L
private const val MINUTES_PER_HOUR = 60L
/**
 * Width of each side column in the middle row, and also the diameter of the discard core.
 */
private val SIDE_WIDTH = 64.dp

/**
 * Public panel size, applied through Modifier.size in FloatingPanel.
 */
val PANEL_WIDTH = 260.dp
val PANEL_HEIGHT = 108.dp

private val BORDER_WIDTH = 1.5.dp
private val DISCARD_HALO = 96.dp
private val DISCARD_CORE = SIDE_WIDTH
private val DISCARD_GLYPH = 28.dp
/**
 * The outer box must hold the fully grown halo: 96dp × 1.6 = 153.6dp, which fits inside 168dp.
 */
val DISCARD_WINDOW = 168.dp
private val STATUS_DOT = 8.dp
private val SLOT_GLYPH = 14.dp
private val STAT_GAP = 3.dp
private val TREND_GLYPH = 18.dp

@Composable
fun FloatingPanel(figures: WidgetFigures, modifier: Modifier = Modifier) {
    val colours = LocalCarColors.current
    // The lane colour tints the charge figure, the trend glyph and the border. Without car data
    // they all use the muted text colour.
    val lane = if (figures.carData) {
        colours.socColour(figures.socPercent, figures.charging)
    } else {
        colours.textMuted
    }
    val shape = RoundedCornerShape(PANEL_RADIUS)
    // The card is clipped before its background is painted, and travellingBorder comes last in the
    // chain, so its outline is drawn over the children and inside the clip.
    val surface = Modifier
        .size(PANEL_WIDTH, PANEL_HEIGHT)
        .clip(shape)
        .background(colours.surfaceElevated, shape)
        .travellingBorder(lane, figures.carData)

    // The caller's modifier comes first, so placement set by the caller applies outside the
    // panel's fixed size.
    Box(modifier = modifier.then(surface), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Space.snug, vertical = Space.tight),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // Without car data only the top row is replaced by the waiting line. The middle and
            // bottom rows still render, with a dash for each missing figure.
            if (figures.carData) {
                TopRow(figures)
            } else {
                NoDataLine()
            }
            MiddleRow(figures, lane)
            BottomRow(figures)
        }
    }
}

@Composable
fun DiscardTarget(armed: Boolean, modifier: Modifier = Modifier) {
    val colours = LocalCarColors.current
    val motion = LocalCarMotion.current
    // A zero duration makes the halo snap to its target when motion is disabled.
    val spec = tween<Float>(durationMillis = if (motion.enabled) 280 else 0)
    // Armed scales the halo from 1 to 1.6, taking it from 96dp to 153.6dp, and its alpha from 0.14
    // to 0.30.
    val scale by animateFloatAsState(if (armed) HALO_OVER else 1f, spec, label = "discardHalo")
    val alpha by animateFloatAsState(if (armed) HALO_ALPHA_OVER else HALO_ALPHA, spec, label = "discardHaloAlpha")
    val core by animateColorAsState(
        if (armed) colours.danger else colours.surfaceElevated,
        tween(durationMillis = if (motion.enabled) 280 else 0),
        label = "discardCore",
    )
    Box(modifier = modifier.size(DISCARD_WINDOW), contentAlignment = Alignment.Center) {
        // The halo is declared first so the core circle is drawn on top of it.
        Box(
            modifier = Modifier
                .size(DISCARD_HALO * scale)
                .background(colours.danger.copy(alpha = alpha), CircleShape),
        )
        Box(
            modifier = Modifier
                .size(DISCARD_CORE)
                .background(core, CircleShape)
                .border(1.dp, colours.danger.copy(alpha = DISCARD_EDGE), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = CarIcons.deleteOutline,
                contentDescription = stringResource(R.string.s_widget_discard),
                tint = if (armed) colours.onPrimary else colours.danger,
                modifier = Modifier.size(DISCARD_GLYPH),
            )
        }
    }
}

@Composable
private fun TopRow(figures: WidgetFigures) {
    // Each null figure reaches Slot as null text, and Slot then shows the muted dash.
    val say = rememberSayer()
    val icons = CarIcons
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Slot(
            icon = icons.clock,
            text = figures.tripDurationMillis?.let { clock(it, say.locale) },
            align = Arrangement.Start,
        )
        Slot(
            icon = icons.distance,
            text = figures.tripDistanceKm?.let { say.of(Say.Amount(it, Measure.KM)) },
            align = Arrangement.Center,
        )
        Slot(
            icon = icons.gauge,
            text = figures.kmPerPercent?.let { say.of(Say.Amount(it, Measure.KM_PER_PERCENT)) },
            align = Arrangement.End,
        )
    }
}

@Composable
private fun MiddleRow(figures: WidgetFigures, lane: Color) {
    val colours = LocalCarColors.current
    val type = LocalCarType.current
    val say = rememberSayer()
    // Shared style for the two side figures in this row.
    val data = type.titleSmall.copy(fontSize = 18.sp, lineHeight = 22.sp)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The charge column has a fixed width so that the range figure stays centred whatever the
        // charge text measures.
        Text(
            text = figures.socPercent?.let { say.ofOrNull(Units.soc(it.toDouble())) } ?: stringResource(R.string.s_dash),
            modifier = Modifier.width(SIDE_WIDTH),
            style = data,
            color = if (figures.socPercent != null) lane else colours.textMuted,
            maxLines = 1,
        )
        // Weight 1 gives the range the width left after the two 64dp side columns and the
        // horizontal padding.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            val range = figures.rangeKm?.let { Units.range(it.toDouble()) }
            if (range != null) {
                FigureText(
                    say = range,
                    numberStyle = type.headline.copy(fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp),
                    unitStyle = small(),
                )
            } else {
                // The dash uses the same headline style as the range, so the row height stays the
                // same whether or not the range is present.
                Text(
                    text = stringResource(R.string.s_dash),
                    style = type.headline.copy(fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp),
                    color = colours.textMuted,
                    maxLines = 1,
                )
            }
        }
        // The consumption figure and trend glyph sit flush right within the fixed-width right
        // column.
        Row(
            modifier = Modifier.width(SIDE_WIDTH),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            val consumption = figures.consumptionKwhPer100
            Text(
                text = consumption?.let { Units.number(it.toDouble(), Measure.KWH_PER_100KM, say.locale) }
                    ?: stringResource(R.string.s_dash),
                style = data,
                color = if (consumption != null) colours.textPrimary else colours.textMuted,
                maxLines = 1,
            )
            val trend = figures.trend
            // The gap and the glyph are added only when a trend exists. The when covers UP, DOWN
            // and FLAT.
            if (trend != null) {
                Spacer(Modifier.width(STAT_GAP))
                val glyph = when (trend) {
                    WidgetRules.Trend.UP -> CarIcons.trendUp
                    WidgetRules.Trend.DOWN -> CarIcons.trendDown
                    WidgetRules.Trend.FLAT -> CarIcons.trendFlat
                }
                Icon(
                    imageVector = glyph,
                    contentDescription = null,
                    tint = lane,
                    modifier = Modifier.size(TREND_GLYPH),
                )
            }
        }
    }
}

@Composable
private fun BottomRow(figures: WidgetFigures) {
    val say = rememberSayer()
    val icons = CarIcons
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Text is null when say.ofOrNull returns null, and Slot shows a dash in that case.
        Slot(icon = icons.vehicle, text = say.ofOrNull(Units.celsius(figures.cabinTempC)), align = Arrangement.Start)
        Slot(
            icon = icons.thermometer,
            text = say.ofOrNull(Units.celsius(figures.batteryTempC)),
            align = Arrangement.Center,
        )
        Slot(
            icon = icons.twelveVolt,
            text = say.ofOrNull(Units.volts(figures.auxVoltageV)),
            align = Arrangement.End,
        )
    }
}

@Composable
private fun RowScope.Slot(icon: ImageVector, text: String?, align: Arrangement.Horizontal) {
    val colours = LocalCarColors.current
    Row(
        modifier = Modifier.weight(1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = align,
    ) {
        Icon(icon, contentDescription = null, tint = colours.textMuted, modifier = Modifier.size(SLOT_GLYPH))
        Spacer(Modifier.width(STAT_GAP))
        // Long values are cut to one line with an ellipsis so they cannot push into the
        // neighbouring slot.
        Text(
            text = text ?: stringResource(R.string.s_dash),
            style = small(),
            color = if (text != null) colours.textPrimary else colours.textMuted,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
private fun NoDataLine() {
    val colours = LocalCarColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // A small warning-coloured dot comes before the waiting message.
        Box(modifier = Modifier.size(STATUS_DOT).background(colours.warning, CircleShape))
        Spacer(Modifier.width(Space.hair))
        Text(
            stringResource(R.string.s_state_waiting),
            style = small(),
            color = colours.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Caption style shared by slots, the waiting line and the range units: 13sp on 16sp lines with
 * zero letter spacing.
 */
@Composable
private fun small() = LocalCarType.current.caption.copy(
    fontSize = 13.sp,
    lineHeight = 16.sp,
    letterSpacing = 0.sp,
)

// Formats a duration as hours and zero-padded minutes.
private fun clock(millis: Long, locale: Locale): String {
    // Integer division drops partial minutes and negative input is clamped to zero. For example,
    // 3,725,000 ms gives 62 minutes, which splits into 1 hour and 2 minutes, "1:02".
    val total = maxOf(0L, millis / MINUTE_MILLIS)
    return String.format(locale, CLOCK_PATTERN, total / MINUTES_PER_HOUR, total % MINUTES_PER_HOUR)
}

/**
 * The halo's scale factor when the target is armed.
 */
private const val HALO_OVER = 1.6f

private const val DISCARD_EDGE = 0.5f

private const val HALO_ALPHA = 0.14f

private const val HALO_ALPHA_OVER = 0.30f

// Draws a dim outline in the lane colour and, while animating, a brighter segment running around it.
@Composable
private fun Modifier.travellingBorder(lane: androidx.compose.ui.graphics.Color, carData: Boolean): Modifier {
    // The border colour animates towards the current lane colour over 280ms, or instantly when
    // motion is off.
    val motion = LocalCarMotion.current
    // The looping phase exists only with car data and motion enabled. Otherwise it is null and the
    // border is drawn still.
    val phase = if (carData && motion.enabled) {
        rememberInfiniteTransition(label = "panelBorder").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(BORDER_LOOP_MS, easing = LinearEasing)),
            label = "panelBorderPhase",
        )
    } else {
        null
    }
    val ink by animateColorAsState(lane, tween(durationMillis = if (motion.enabled) 280 else 0), label = "panelBorderInk")
    // The cache block rebuilds the path and its measure when the size changes. The phase is read
    // only inside onDrawWithContent, so each animation frame redraws without rebuilding the path.
    return drawWithCache {
        val stroke = BORDER_WIDTH.toPx()
        // Insetting by half the stroke keeps the full stroke inside the clip. Reducing the radius
        // by the same amount keeps the outline concentric with the clipped corners.
        val pad = stroke / 2f
        val radius = PANEL_RADIUS.toPx() - pad
        val rounded = Path().also { path ->
            path.addRoundRect(
                RoundRect(pad, pad, size.width - pad, size.height - pad, CornerRadius(radius, radius)),
            )
        }
        val measure = PathMeasure()
        measure.setPath(rounded, false)
        val length = measure.length
        // One runner path is reused and reset on every frame.
        val runner = Path()

        onDrawWithContent {
            drawContent()
            // The base outline is always drawn: at 0.30 alpha with car data and at 0.45 without.
            drawPath(
                rounded,
                ink.copy(alpha = if (carData) BORDER_DIM else BORDER_STILL),
                style = Stroke(width = stroke),
            )
            val head = phase?.value
            // With no phase, or a zero-length path, a car-data panel gets a full-strength outline
            // drawn over the dim one. A no-data panel keeps only the 0.45 outline.
            if (head == null || length <= 0f) {
                if (carData) drawPath(rounded, ink, style = Stroke(width = stroke))
            } else {
                // The segment covers 22% of the perimeter from the head. With a 700px perimeter
                // and a phase of 0.9, it starts at 630 and ends at 784, so it draws 630–700 and
                // then 0–84.
                val start = head * length
                val tail = start + length * SEGMENT_SHARE
                runner.reset()
                // The segment wraps past the path's end back to its start.
                measure.getSegment(start, minOf(tail, length), runner, true)
                if (tail > length) measure.getSegment(0f, tail - length, runner, true)
                // The moving segment is 1.6 times thicker than the base stroke and has round caps.
                drawPath(runner, ink, style = Stroke(width = stroke * SEGMENT_WEIGHT, cap = StrokeCap.Round))
            }
        }
    }
}

private const val SEGMENT_SHARE = 0.22f

private const val SEGMENT_WEIGHT = 1.6f

/**
 * Outline alpha under the moving segment when car data is present.
 */
private const val BORDER_DIM = 0.30f

/**
 * Outline alpha when there is no car data.
 */
private const val BORDER_STILL = 0.45f
