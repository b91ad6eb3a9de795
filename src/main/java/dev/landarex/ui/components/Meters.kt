package dev.landarex.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.landarex.core.present.Shown
import dev.landarex.ui.theme.GlintInk
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarSemanticColors

/** Fewest points drawn as a chart; with fewer, the tooShort value is shown instead. */
const val MIN_POINTS = 3

private const val FULL_TURN = 360f
private const val QUARTER_TURN = 90f
private const val BAR_QUIET = 0.38f
private const val REVEAL_MS = 700
private const val REVEAL_SETTLED = 0.98f
private const val GROW_MS = 500
private const val AREA_ALPHA = 0.28f
private const val DOT_HALO_ALPHA = 0.22f
private const val DOT_CORE = 1.1f
private const val DOT_RING = 1.6f
private const val DOT_HALO = 3f
private const val SPARK_PAD = 2f
private val SPARK_STROKE = 3.dp

private val BAR_GAP = 4.dp
private val BAR_RADIUS = 6.dp
private val BAR_FLOOR = 2.dp

private const val RING_ENTRY_MS = 700
private const val RING_MIN_SWEEP = 0.5f                // degrees; a smaller fill is not drawn
private const val GLOW_ARC_ALPHA = 0.35f
private const val GLOW_SHADOW_ALPHA = 0.55f
private const val GLOW_BLUR = 1.4f                     // × stroke

/**
 * The series as columns, scaled to the largest point. With [highlightLast]
 * only the latest bar gets the full colour; the others are drawn quieter.
 */
@Composable
fun BarSpark(
    points: List<Double>,
    tooShort: Shown.Unknown,
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    color: Color = LocalCarSemanticColors.current.energy,
    highlightLast: Boolean = true,
) {
    // This also covers an empty list, so max() below can never throw on empty input.
    if (points.size < MIN_POINTS) {
        Box(
            modifier.fillMaxWidth().height(height),
            contentAlignment = Alignment.CenterStart,
        ) {
            ShownValue(tooShort, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Start)
        }
        return
    }

    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    val grow = remember { Animatable(if (motion.enabled) 0f else 1f) }
    // Keyed on Unit, so the bars grow once on entry; new points do not replay it. With motion off
    // grow is already 1 and nothing runs.
    LaunchedEffect(Unit) {
        if (grow.value < 1f) grow.animateTo(1f, tween(GROW_MS, easing = FastOutSlowInEasing))
    }

    // Clamped at 0, so in an all-negative series every bar has top 0 and sits at the floor height.
    val maxV = points.max().coerceAtLeast(0.0)

    Canvas(modifier.fillMaxWidth().height(height)) {
        val slot = size.width / points.size
        // For example, 300 px over 10 points gives a 30 px slot and a 26 px bar at 4 px gap. Each
        // gap falls to the right of its bar, including the last.
        val barW = (slot - BAR_GAP.toPx()).coerceAtLeast(1f)
        // Cap can't exceed half the bar's width.
        val r = minOf(barW / 2f, BAR_RADIUS.toPx())
        val radius = CornerRadius(r, r)

        points.forEachIndexed { i, v ->
            val reachedOff = v <= 0.0
            val top = if (maxV <= 0.0) 0f else (v / maxV).toFloat().coerceIn(0f, 1f)
            // Never shorter than a full round cap, never taller than the canvas.
            val barH = (grow.value * (size.height * top)).coerceAtLeast(r * 2f).coerceAtMost(size.height)

            val paint = when {
                reachedOff -> colors.chartGrid          // zero as a reading, not absence
                highlightLast && i == points.lastIndex -> color
                // Without highlightLast, every positive bar gets the full colour.
                !highlightLast -> color
                else -> color.copy(alpha = BAR_QUIET)
            }
            drawRoundRect(
                color = paint,
                topLeft = Offset(i * slot, size.height - barH),
                size = Size(barW, barH),
                cornerRadius = radius,
            )
        }
    }
}

/**
 * A ring filled to [value] (clamped to 0..1) over a track of [sweep] degrees.
 * A null value draws the track alone. A full turn starts at the top; a shorter
 * sweep leaves its gap centred at the bottom. [glow] insets the ring by a
 * further half stroke and paints a soft shadow under the fill. The fill is
 * painted with [sweepBrush] if given, else [brush], else [color].
 */
@Composable
fun MetricRing(
    value: Float?,
    modifier: Modifier = Modifier,
    ringSize: Dp = 32.dp,
    strokeWidth: Dp = 4.dp,
    color: Color = MaterialTheme.colorScheme.primary,
    trackColor: Color = MaterialTheme.colorScheme.outlineVariant,
    brush: Brush? = null,
    sweepBrush: ((Float, Offset) -> Brush)? = null,
    glow: Boolean = false,
    sweep: Float = FULL_TURN,
) {
    val motion = LocalCarMotion.current
    val target = value?.coerceIn(0f, 1f) ?: 0f
    // Angles run clockwise from three o'clock, so -90 is the top. For a 270° sweep the start is
    // (360 - 270) / 2 + 90 = 135, the arc ends at 45, and the 90° gap is centred on 90, the
    // bottom.
    val startAngle = if (sweep >= FULL_TURN) -QUARTER_TURN else (FULL_TURN - sweep) / 2f + QUARTER_TURN
    // Not keyed, so the initial value comes from the first composition only; later targets arrive
    // through the effect below.
    val swept = remember { Animatable(if (motion.enabled) 0f else target) }
    // A new target cancels the running animation, which resumes from the current value. The longer
    // entry time applies whenever the ring sits at exactly 0, not only on first show.
    LaunchedEffect(target, motion.enabled) {
        if (!motion.enabled) {
            swept.snapTo(target)
        } else {
            // Filling from empty runs longer than a later change.
            swept.animateTo(
                target,
                tween(if (swept.value == 0f) RING_ENTRY_MS else 400, easing = FastOutSlowInEasing),
            )
        }
    }

    Box(modifier.size(ringSize)) {
        Canvas(Modifier.size(ringSize)) {
            val strokePx = strokeWidth.toPx()
            val stroke = Stroke(width = strokePx, cap = StrokeCap.Round)
            val half = strokePx / 2f
            val inset = half + if (glow) half else 0f
            val arc = Size(size.width - inset * 2f, size.height - inset * 2f)
            val origin = Offset(inset, inset)

            drawArc(
                color = trackColor,
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = origin,
                size = arc,
                style = stroke,
            )
            // Returning before the fill hides it at once for null, even while swept is still
            // shrinking from an earlier value towards 0.
            if (value == null) return@Canvas

            val filled = swept.value * sweep
            if (filled <= RING_MIN_SWEEP) return@Canvas

            if (glow) {
                drawIntoCanvas { canvas ->
                    val paint = Paint().apply {
                        style = PaintingStyle.Stroke
                        this.strokeWidth = strokePx
                        strokeCap = StrokeCap.Round
                    }
                    val shadow = color.copy(alpha = GLOW_SHADOW_ALPHA).toArgb()
                    val framework = paint.asFrameworkPaint()
                    // Zero offsets centre the blur on the arc. This is drawn before the fill so
                    // the fill sits on top of its own glow.
                    framework.setShadowLayer(GLOW_BLUR * strokePx, 0f, 0f, shadow)
                    framework.color = color.copy(alpha = GLOW_ARC_ALPHA).toArgb()
                    // The framework call takes left, top, right and bottom edges, but uses the
                    // same clockwise-from-three-o'clock degrees as drawArc.
                    canvas.nativeCanvas.drawArc(
                        origin.x,
                        origin.y,
                        origin.x + arc.width,
                        origin.y + arc.height,
                        startAngle,
                        filled,
                        false,
                        framework,
                    )
                }
            }

            if (sweepBrush != null) {
                // Angle covered by a round cap; the gradient's 0 is rotated to sit
                // one cap behind the start, and the brush gets the fraction of a
                // full turn the fill covers, both caps included.
                val capDeg = Math.toDegrees((half / (arc.width / 2f)).toDouble()).toFloat()
                // For example, half = 2 px and arc width 28 px gives 2 / 14 rad ≈ 8.2°. A 180°
                // fill then gives reach = (16.4 + 180) / 360 ≈ 0.55.
                val reach = ((2f * capDeg + filled) / FULL_TURN).coerceAtMost(1f)
                // Rotating by startAngle - capDeg and drawing from capDeg puts the fill at
                // startAngle as before, but moves the gradient's 0 one cap behind it. The brush's
                // colour then begins under the start cap.
                rotate(degrees = startAngle - capDeg, pivot = center) {
                    drawArc(
                        brush = sweepBrush(reach, center),
                        startAngle = capDeg,
                        sweepAngle = filled,
                        useCenter = false,
                        topLeft = origin,
                        size = arc,
                        style = stroke,
                    )
                }
            } else if (brush != null) {
                drawArc(
                    brush = brush,
                    startAngle = startAngle,
                    sweepAngle = filled,
                    useCenter = false,
                    topLeft = origin,
                    size = arc,
                    style = stroke,
                )
            } else {
                drawArc(
                    color = color,
                    startAngle = startAngle,
                    sweepAngle = filled,
                    useCenter = false,
                    topLeft = origin,
                    size = arc,
                    style = stroke,
                )
            }
        }
    }
}

private const val GLINT_LAP_MS = 2400
private const val GLINT_TAIL = 56f                     // how far the wake trails behind the head
private const val GLINT_WIDTH = 0.7f                   // × stroke — just the wake, not the fill
private const val GLINT_ALPHA = 0.55f
private const val GLINT_MIN_SWEEP = 8f                 // below this fill, in degrees, nothing is drawn

/**
 * A bright wake travelling round the filled part of a ring of [ringSize] and
 * [strokeWidth], drawn over it. The fill starts at the top and covers
 * [progress] of a full turn; [outset] insets the ring by a further half stroke.
 */
@Composable
fun RingGlint(
    progress: Float,
    ringSize: Dp,
    strokeWidth: Dp,
    outset: Boolean,
    modifier: Modifier = Modifier,
) {
    val lapped = rememberInfiniteTransition(label = "ringGlint").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(GLINT_LAP_MS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "ringGlintPhase",
    )
    val steady = GlintInk.light

    Canvas(modifier.size(ringSize)) {
        val stroke = strokeWidth.toPx()
        val inset = stroke / 2f + if (outset) stroke / 2f else 0f
        val arc = Size(size.width - inset * 2, size.height - inset * 2)
        val origin = Offset(inset, inset)

        // The fill is taken to start at the top (-90), matching a full-turn MetricRing.
        val sweep = FULL_TURN * progress.coerceIn(0f, 1f)
        if (sweep < GLINT_MIN_SWEEP) return@Canvas

        // The head laps from the start of the fill to GLINT_TAIL past its end;
        // head and tail are clamped to the filled arc.
        val head = (sweep + GLINT_TAIL) * lapped.value - QUARTER_TURN
        val tail = head - GLINT_TAIL
        val from = maxOf(-QUARTER_TURN, tail)
        val to = minOf(head, sweep - QUARTER_TURN)
        // Slivers of half a degree or less, as at the start and end of each lap, are skipped.
        if (to - from <= 0.5f) return@Canvas

        // Rotating to the tail puts the sweep gradient's 0 there.
        rotate(degrees = tail, pivot = center) {
            drawArc(
                brush = Brush.sweepGradient(
                    0f to steady.copy(alpha = 0f),
                    0.15555556f to steady.copy(alpha = GLINT_ALPHA),  // the crest, at the head
                    center = center,
                ),
                startAngle = from - tail,
                sweepAngle = to - from,
                useCenter = false,
                topLeft = origin,
                size = arc,
                style = Stroke(width = stroke * GLINT_WIDTH),
            )
        }
    }
}

/**
 * The series as a thin line with no axes or grid, scaled to the range of the
 * points. With [area] the space under the line gets a fading fill; with
 * [endDot] the latest point gets a dot once the line is revealed.
 */
@Composable
fun Sparkline(
    points: List<Double>,
    tooShort: Shown.Unknown,
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    color: Color = LocalCarSemanticColors.current.energy,
    // Fills under the line with a gradient fading to transparent.
    area: Boolean = true,
    endDot: Boolean = true,
) {
    // This also keeps min() and max() below from running on an empty list.
    if (points.size < MIN_POINTS) {
        // Below the floor, the value as words rather than a chart.
        Box(
            modifier.fillMaxWidth().height(height),
            contentAlignment = Alignment.CenterStart,
        ) {
            ShownValue(tooShort, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Start)
        }
        return
    }

    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    // Share of the width revealed, from left to right.
    val reveal = remember { Animatable(if (motion.enabled) 0f else 1f) }
    LaunchedEffect(Unit) {
        if (reveal.value < 1f) {
            reveal.animateTo(1f, tween(REVEAL_MS, easing = FastOutSlowInEasing))
        }
    }

    val minV = points.min()
    // A zero range becomes null, so the division below never divides by zero.
    val range = (points.max() - minV).takeIf { it > 0.0 }

    Canvas(modifier.fillMaxWidth().height(height)) {
        val stroke = SPARK_STROKE.toPx()
        val inset = stroke * 2f                       // room for the end dot
        val w = size.width - inset * 2f
        val h = size.height - inset * 2f
        val step = if (points.size > 1) w / (points.size - 1) else w

        // A flat series (no range) sits on the middle line.
        val pts = points.mapIndexed { i, v ->
            val t = if (range == null) 0.5f else ((v - minV) / range).toFloat().coerceIn(0f, 1f)
            Offset(inset + i * step, inset + (1f - t) * h)
        }

        // Cubic segments bent at the horizontal midpoint between neighbours.
        val path = Path().apply {
            moveTo(pts.first().x, pts.first().y)
            for (i in 1 until pts.size) {
                val p0 = pts[i - 1]
                val p1 = pts[i]
                val mid = (p0.x + p1.x) / 2f
                // Both control points share the neighbours' y values, so each segment stays
                // between them and the line never leaves the inset band.
                cubicTo(mid, p0.y, mid, p1.y, p1.x, p1.y)
            }
        }

        // The clip uses the whole canvas width, so at reveal 0 nothing shows.
        clipRect(right = size.width * reveal.value) {
            if (area) {
                val fill = Path().apply {
                    addPath(path)
                    // The fill closes to the canvas bottom, below the inset band.
                    lineTo(pts.last().x, size.height)
                    lineTo(pts.first().x, size.height)
                    close()
                }
                // The gradient starts at the highest point (smallest y), so full alpha sits at the
                // peak.
                val fillTop = pts.minOf { it.y }
                drawPath(
                    path = fill,
                    brush = Brush.verticalGradient(
                        listOf(color.copy(alpha = AREA_ALPHA), color.copy(alpha = 0f)),
                        startY = fillTop,
                        endY = size.height,
                    ),
                )
            }
            drawPath(
                path = path,
                color = color,
                style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }

        // The dot waits until the line has nearly reached the end, so it never shows ahead of it.
        // With motion off, reveal is 1 from the start.
        if (endDot && reveal.value > REVEAL_SETTLED) {
            val end = pts.last()
            // Halo, surface ring and core mark the latest point.
            drawCircle(color.copy(alpha = DOT_HALO_ALPHA), stroke * DOT_HALO, end)
            // Drawn in shrinking order, each circle over the last; the surface ring parts the core
            // from the halo and line.
            drawCircle(colors.surface, stroke * DOT_RING, end)
            drawCircle(color, stroke * DOT_CORE, end)
        }
    }
}
