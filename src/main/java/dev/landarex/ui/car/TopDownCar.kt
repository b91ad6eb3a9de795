package dev.landarex.ui.car

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp

import dev.landarex.core.present.CarBodyState
import dev.landarex.core.present.CarCorner
import dev.landarex.core.present.VehicleStatus
import dev.landarex.ui.components.rememberAmbient
import dev.landarex.ui.theme.CarInks
import dev.landarex.ui.theme.DarkPalette
import dev.landarex.ui.theme.LightPalette
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion

/** Corners in the order of [CarScene]'s per-door lists. */
private val SCENE_CORNERS = listOf(CarCorner.FRONT_LEFT, CarCorner.FRONT_RIGHT, CarCorner.REAR_LEFT, CarCorner.REAR_RIGHT)

/** How far an ajar door swings out, in degrees. */
private const val DOOR_SWING = 38f

/** Blinker period. */
private const val BLINK_MS = 800

/** Depth of the windscreen band behind the hood, and of the rear glass ahead of the boot. */
private const val SCREEN_DEPTH = 0.11f
private const val BACKLIGHT_DEPTH = 0.07f

/** Lamp lens size as a share of the body width. */
private const val LAMP_WIDTH = 0.22f
private const val LAMP_DEPTH = 0.025f

/** Length of a beam cone beyond the nose, as a share of the top margin. */
private const val BEAM_REACH = 0.95f

/** Tyre width as a share of the body width. */
private const val TYRE_WIDTH = 0.14f

private val BODY_STROKE = 1.5.dp
private val SEAM_STROKE = 1.dp
private val DOOR_STROKE = 3.dp

/**
 * The car drawn from above, nose at the top: body, glass, doors, lamps and tyres as [body] and
 * [lamps] report them. Openings and lamps settle with the theme's motion; blinkers blink while
 * ambient motion runs.
 */
@Composable
fun TopDownCar(
    body: CarBodyState,
    lamps: CarLamps,
    dark: Boolean,
    shape: TopDownShape,
    modifier: Modifier = Modifier,
) {
    val inks = remember(dark) { CarInks(if (dark) DarkPalette else LightPalette) }
    val motion = LocalCarMotion.current
    val spec = if (motion.enabled) motion.standard<Float>() else snap()
    val doors = SCENE_CORNERS.map { corner ->
        animateFloatAsState(if (body.door(corner).isOpen) 1f else 0f, spec, label = "door").value
    }
    val windows = SCENE_CORNERS.map { corner ->
        val open = ((body.window(corner) ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f)
        animateFloatAsState(open, spec, label = "window").value
    }
    val sunroofOpen = ((body.sunroofPercent ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f)
    val leftBlink = VehicleStatus.leftBlinker(lamps.turnMask)
    val rightBlink = VehicleStatus.rightBlinker(lamps.turnMask)
    // The blinker pulses only while ambient motion may run; otherwise it shows steadily lit.
    val blink = if ((leftBlink || rightBlink) && rememberAmbient()) {
        rememberInfiniteTransition(label = "blink").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(BLINK_MS / 2, easing = LinearEasing), RepeatMode.Reverse),
            label = "blinker",
        ).value
    } else {
        1f
    }
    val scene = CarScene(
        doors = doors,
        windows = windows,
        sunroof = animateFloatAsState(sunroofOpen, spec, label = "sunroof").value,
        sunroofReported = body.sunroofPercent != null,
        hood = animateFloatAsState(if (body.hood.isOpen || body.frontTrunk.isOpen) 1f else 0f, spec, label = "hood").value,
        trunk = animateFloatAsState(if (body.tailgate.isOpen) 1f else 0f, spec, label = "trunk").value,
        lowBeam = animateFloatAsState(if (lamps.lowBeam) 1f else 0f, spec, label = "low").value,
        highBeam = animateFloatAsState(if (lamps.highBeam) 1f else 0f, spec, label = "high").value,
        daytime = animateFloatAsState(if (lamps.daytime) 1f else 0f, spec, label = "drl").value,
        side = animateFloatAsState(if (lamps.side) 1f else 0f, spec, label = "side").value,
        blink = blink,
        leftBlink = leftBlink,
        rightBlink = rightBlink,
        locked = body.locked,
        flagged = SCENE_CORNERS.map { body.door(it).isOpen },
    )
    Canvas(modifier) { drawTopDownCar(scene, shape, inks) }
}

/** The car's outline only, in the muted ink: the placeholder while no reading has arrived. */
@Composable
fun GhostCar(shape: TopDownShape, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    Canvas(modifier) { drawGhostCar(shape.proportions, colors.textSecondary) }
}

/** The body outline of [shape] as a [Shape], laid out as [TopDownCar] lays out the body. */
fun carBodyShape(shape: TopDownShape): Shape = GenericShape { size, _ ->
    val g = TopDownGeometry(size.width, size.height, shape)
    addPath(bodyPath(shape.proportions, g.length, g.bodyWidth / 2f, (g.left + g.right) / 2f, g.top))
}

/** The cabin glass and roof of the car laid out by [g]. */
private fun greenhouse(g: TopDownGeometry, shape: TopDownShape): GreenhousePaths {
    val p = shape.proportions
    val cx = (g.left + g.right) / 2f
    val bw = g.bodyWidth / 2f
    val roofW = bw * p.roofWidth.toFloat()
    val cabinStart = p.cabinStart.toFloat()
    val cabinEnd = p.cabinEnd.toFloat()
    val glassTop = g.y(cabinStart + SCREEN_DEPTH)
    val roofEnd = g.y(cabinEnd - BACKLIGHT_DEPTH)
    val windshield = Path().apply {
        moveTo(cx - bw * 0.8f, g.y(cabinStart))
        quadraticTo(cx, g.y(cabinStart - 0.025f), cx + bw * 0.8f, g.y(cabinStart))
        lineTo(cx + roofW, glassTop)
        lineTo(cx - roofW, glassTop)
        close()
    }
    val backlight = Path().apply {
        moveTo(cx - roofW, roofEnd)
        lineTo(cx + roofW, roofEnd)
        lineTo(cx + bw * 0.74f, g.y(cabinEnd))
        quadraticTo(cx, g.y(cabinEnd + 0.02f), cx - bw * 0.74f, g.y(cabinEnd))
        close()
    }
    val corner = CornerRadius(roofW * 0.35f)
    val roofRect = RoundRect(cx - roofW, glassTop, cx + roofW, roofEnd, corner)
    // The panorama panel spans 12 % to 70 % of the roof, inset to 78 % of its width.
    val panoTop = glassTop + (roofEnd - glassTop) * 0.12f
    val panoBottom = glassTop + (roofEnd - glassTop) * 0.70f
    val panoRect = RoundRect(cx - roofW * 0.78f, panoTop, cx + roofW * 0.78f, panoBottom, corner)
    return GreenhousePaths(windshield, roofRect, panoRect, backlight)
}

private fun DrawScope.drawTopDownCar(scene: CarScene, shape: TopDownShape, inks: CarInks) {
    val g = TopDownGeometry(size.width, size.height, shape)
    val p = shape.proportions
    val cx = (g.left + g.right) / 2f
    val bw = g.bodyWidth / 2f
    val outline = bodyPath(p, g.length, bw, cx, g.top)

    // Lamp beams reach out ahead of the nose.
    val beam = maxOf(scene.lowBeam, scene.highBeam)
    if (beam > 0f) {
        val reach = g.top * BEAM_REACH * (if (scene.highBeam > 0f) 1f else 0.7f)
        val cone = Path().apply {
            moveTo(cx - bw * 0.7f, g.top)
            lineTo(cx - bw * 1.1f, g.top - reach)
            lineTo(cx + bw * 1.1f, g.top - reach)
            lineTo(cx + bw * 0.7f, g.top)
            close()
        }
        drawPath(
            cone,
            Brush.verticalGradient(
                listOf(inks.beam.copy(alpha = 0f), inks.beam.copy(alpha = inks.beamAlpha * beam)),
                startY = g.top - reach,
                endY = g.top,
            ),
        )
    }

    // Shadow under the body, then the tyres standing out of each side.
    translateShadow(outline, inks)
    val tyreW = g.bodyWidth * TYRE_WIDTH
    val tyreH = g.length * p.wheelLength.toFloat()
    for (axle in listOf(g.frontAxle, g.rearAxle)) {
        val y = g.y(axle) - tyreH / 2f
        for (x in listOf(g.left - g.wheelOut, g.right + g.wheelOut - tyreW)) {
            drawRoundRect(inks.tyre, Offset(x, y), Size(tyreW, tyreH), CornerRadius(tyreW / 3f))
            drawRoundRect(inks.tyreEdge, Offset(x, y), Size(tyreW, tyreH), CornerRadius(tyreW / 3f), style = Stroke(SEAM_STROKE.toPx()))
        }
    }

    // Body: edge tone at the sides, the centre tone down the middle.
    drawPath(outline, Brush.horizontalGradient(listOf(inks.bodyEdge, inks.bodyCenter, inks.bodyEdge), g.left, g.right))
    val cabinStart = g.y(p.cabinStart.toFloat())
    val cabinEnd = g.y(p.cabinEnd.toFloat())
    clipPath(outline) {
        // An open hood or boot is washed in the open colour.
        if (scene.hood > 0f) drawRect(inks.openFill.copy(alpha = inks.openFill.alpha * scene.hood), Offset(g.left, g.top), Size(g.bodyWidth, cabinStart - g.top))
        if (scene.trunk > 0f) drawRect(inks.openFill.copy(alpha = inks.openFill.alpha * scene.trunk), Offset(g.left, cabinEnd), Size(g.bodyWidth, g.top + g.length - cabinEnd))
        // Shut lines across the body at the hood and boot.
        drawLine(inks.seam, Offset(g.left, cabinStart), Offset(g.right, cabinStart), SEAM_STROKE.toPx())
        drawLine(inks.seam, Offset(g.left, cabinEnd), Offset(g.right, cabinEnd), SEAM_STROKE.toPx())
    }
    drawPath(outline, inks.bodyStroke, style = Stroke(BODY_STROKE.toPx()))

    // Glass and roof.
    val glass = greenhouse(g, shape)
    drawPath(glass.windshield, inks.glass)
    drawPath(glass.backlight, inks.glass)
    drawRoundRect(inks.roof, glass.roofRect.origin, glass.roofRect.extent, glass.roofRect.topLeftCornerRadius)
    if (scene.sunroofReported) {
        drawRoundRect(inks.glass, glass.panoRect.origin, glass.panoRect.extent, glass.panoRect.topLeftCornerRadius)
        if (scene.sunroof > 0f) {
            // The open part of the sunroof, from its front edge back.
            val open = Size(glass.panoRect.width, glass.panoRect.height * scene.sunroof)
            drawRoundRect(inks.openFill, glass.panoRect.origin, open, glass.panoRect.topLeftCornerRadius)
            drawRoundRect(inks.open, glass.panoRect.origin, open, glass.panoRect.topLeftCornerRadius, style = Stroke(SEAM_STROKE.toPx()))
        }
    }
    drawLine(inks.glassSheen, Offset(cx - bw * 0.5f, g.y(p.cabinStart.toFloat() + 0.03f)), Offset(cx + bw * 0.2f, g.y(p.cabinStart.toFloat() + 0.05f)), SEAM_STROKE.toPx(), StrokeCap.Round)

    // Doors and side windows: front doors from the cabin start to its middle, rear doors on to
    // the cabin end.
    val middle = (cabinStart + cabinEnd) / 2f
    scene.doors.forEachIndexed { i, ajar ->
        val left = i % 2 == 0
        val from = if (i < 2) cabinStart else middle
        val to = if (i < 2) middle else cabinEnd
        val sideX = if (left) g.left else g.right
        drawLine(inks.seam, Offset(sideX, to), Offset(cx + (if (left) -bw else bw) * 0.7f, to), SEAM_STROKE.toPx())
        val window = scene.windows[i]
        if (window > 0f) {
            val inner = cx + (if (left) -bw else bw) * 0.78f
            val x = minOf(sideX, inner)
            drawRect(inks.openFill, Offset(x, from), Size(kotlin.math.abs(inner - sideX), (to - from) * window))
        }
        if (ajar > 0f) {
            // The door swings out about its front hinge.
            val ink = if (scene.flagged[i]) inks.flagged else inks.open
            rotate(if (left) DOOR_SWING * ajar else -DOOR_SWING * ajar, Offset(sideX, from)) {
                drawLine(ink, Offset(sideX, from), Offset(sideX, to), DOOR_STROKE.toPx(), StrokeCap.Round)
            }
        }
    }

    // Lamps: headlamps lit by any front light, tail lamps by the side lights, blinkers at the
    // corners in the signal colour.
    val lampW = g.bodyWidth * LAMP_WIDTH
    val lampH = g.length * LAMP_DEPTH
    val front = maxOf(scene.lowBeam, scene.highBeam, scene.daytime, scene.side)
    for (x in listOf(cx - bw * 0.78f, cx + bw * 0.78f - lampW)) {
        val head = if (front > 0f) inks.lampOn else inks.lampOff
        drawRoundRect(head, Offset(x, g.top + lampH * 0.6f), Size(lampW, lampH), CornerRadius(lampH / 2f))
        drawRoundRect(inks.lampOutline, Offset(x, g.top + lampH * 0.6f), Size(lampW, lampH), CornerRadius(lampH / 2f), style = Stroke(SEAM_STROKE.toPx()))
        val tailY = g.top + g.length - lampH * 1.6f
        drawRoundRect(inks.tail.copy(alpha = 0.45f + 0.55f * scene.side), Offset(x, tailY), Size(lampW, lampH), CornerRadius(lampH / 2f))
    }
    val blinkRadius = lampH * 0.8f
    if (scene.leftBlink) {
        drawCircle(inks.signal.copy(alpha = scene.blink), blinkRadius, Offset(g.left + blinkRadius, g.top + lampH))
        drawCircle(inks.signal.copy(alpha = scene.blink), blinkRadius, Offset(g.left + blinkRadius, g.top + g.length - lampH))
    }
    if (scene.rightBlink) {
        drawCircle(inks.signal.copy(alpha = scene.blink), blinkRadius, Offset(g.right - blinkRadius, g.top + lampH))
        drawCircle(inks.signal.copy(alpha = scene.blink), blinkRadius, Offset(g.right - blinkRadius, g.top + g.length - lampH))
    }
}

/** The top-left corner of a rounded rect. */
private val RoundRect.origin: Offset get() = Offset(left, top)

/** The size of a rounded rect. */
private val RoundRect.extent: Size get() = Size(width, height)

/** A soft drop shadow of the body outline, nudged down. */
private fun DrawScope.translateShadow(outline: Path, inks: CarInks) {
    val drop = 3.dp.toPx()
    val shadow = Path().apply { addPath(outline, Offset(0f, drop)) }
    drawPath(shadow, inks.shadow)
}
