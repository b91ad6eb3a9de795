package dev.landarex.ui.car

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp
import dev.landarex.core.cars.CarProportions
import kotlin.math.min

/**
 * Fraction of roofW used as the corner radius of both the roof and the sunroof.
 */
private const val ROOF_CORNER = 0.35f
private const val SHOULDER_FRONT = 0.22
private const val SHOULDER_REAR = 0.80
private const val GHOST_PANEL_FROM = 0.12
private const val GHOST_PANEL_TO = 0.70
private const val GHOST_GLASS_BASE = 0.80f
private const val GHOST_PANEL_WIDTH = 0.78f
private const val GHOST_BACKLIGHT_BASE = 0.74f
private const val GHOST_BACKLIGHT_BOW = 0.02
private const val GHOST_SCREEN_BOW = 0.025
private const val GHOST_SCREEN_DEPTH = 0.11   // depth of the windscreen band behind the hood
private const val GHOST_BACKLIGHT_DEPTH = 0.07 // depth of the rear glass band ahead of the boot

/**
 * Per-layer alpha factors, multiplied by the caller's alpha and clamped to 0..1.
 */
private const val GHOST_FILL = 0.06f
private const val GHOST_EDGE = 0.45f
private const val GHOST_GLASS = 0.35f
private const val GHOST_ROOF = 0.30f
private const val GHOST_PANEL = 0.28f
private val HAIRLINE = 1.dp
private val GHOST_EDGE_WIDTH = 1.5.dp
private const val GHOST_TYRE = 0.35f
private const val GHOST_WHEEL_INSET = 0.35f

/** One ghost tone: the 2D view's palette colour dimmed by [alpha] and a per-layer [factor]. */
private fun Color.ghostTone(alpha: Float, factor: Float) = copy(alpha = (factor * alpha).coerceIn(0f, 1f))

/**
 * Contour of the silhouette: nose point, shoulders, tapered tail. `corner` is how much the
 * tapered ends are filleted, so a car can have a flatter or rounder front/rear.
 */
internal fun bodyPath(car: CarProportions, s: Float, bw: Float, cx: Float, cy: Float): Path {
    // Maps a length fraction to pixels, where 0 is the nose and 1 is the tail.
    fun y(ny: Double) = cy + ny.toFloat() * s

    val noseW = car.noseTaper.toFloat() * bw
    val tailW = car.tailTaper.toFloat() * bw
    val corner = car.corner.toFloat() * bw
    return Path().apply {
        // The contour starts just past the nose fillet; every corner is a quadratic fillet of size
        // corner, which scales with bw rather than s.
        moveTo(cx - noseW + corner, y(0.0)); quadraticTo(cx - noseW, y(0.0), cx - noseW, y(0.0) + corner)
        cubicTo(cx - noseW, y(SHOULDER_FRONT), cx - bw, y(SHOULDER_FRONT), cx - bw, y(SHOULDER_FRONT) + corner)
        lineTo(cx - bw, y(SHOULDER_REAR) - corner)
        cubicTo(cx - bw, y(SHOULDER_REAR), cx - tailW, y(SHOULDER_REAR), cx - tailW, y(1.0) - corner)
        quadraticTo(cx - tailW, y(1.0), cx - tailW + corner, y(1.0))
        lineTo(cx + tailW - corner, y(1.0))
        quadraticTo(cx + tailW, y(1.0), cx + tailW, y(1.0) - corner)
        cubicTo(cx + tailW, y(SHOULDER_REAR), cx + bw, y(SHOULDER_REAR), cx + bw, y(SHOULDER_REAR) - corner)
        lineTo(cx + bw, y(SHOULDER_FRONT) + corner)
        cubicTo(cx + bw, y(SHOULDER_FRONT), cx + noseW, y(SHOULDER_FRONT), cx + noseW, y(0.0) + corner)
        quadraticTo(cx + noseW, y(0.0), cx + noseW - corner, y(0.0))
        close()
    }
}

/** Top-down car outline — plan view: nose at the top, wheels centred on each axle. */
fun DrawScope.drawGhostCar(
    car: CarProportions,
    color: Color,
    alpha: Float = 1f,
    size: Size = this.size,
) {
    // The car's length is one unit along the height (nose at the top) and its width is
    // bodyWidth units across; scale to fit both and centre the car in the box.
    val s = min(size.height, size.width / car.bodyWidth.toFloat())
    // Half the body width in pixels: bodyWidth 0.45 at s = 400 gives bw = 90.
    val bw = car.bodyWidth.toFloat() * s / 2f
    val cx = size.width / 2f
    // Centres the car vertically when the width limits s. With height 500, width 180 and bodyWidth
    // 0.45, s = 400 and cy = 50.
    val cy = (size.height - s) / 2f
    fun x(nx: Float) = cx + nx
    fun y(ny: Double) = cy + ny.toFloat() * s

    val outline = bodyPath(car, s, bw, cx, cy)
    val stroke = Stroke(width = HAIRLINE.toPx())

    val wheelW = car.wheelWidth.toFloat() * s
    val wheelH = car.wheelLength.toFloat() * s
    // Tyres are clipped to the body so only their inner part shows.
    clipPath(outline) {
        for (ny in listOf(car.frontAxle, car.rearAxle)) {
            for (sx in listOf(-1f, 1f)) {
                // Each tyre centre sits 0.35 wheel widths inside the body edge, so its outer 0.15
                // width falls outside the outline and is clipped away.
                val axleX = x(sx * (bw - wheelW * GHOST_WHEEL_INSET))
                drawRoundRect(color.ghostTone(alpha, GHOST_TYRE), Offset(axleX - wheelW / 2f, y(ny) - wheelH / 2f),
                    Size(wheelW, wheelH), CornerRadius(wheelW / 2f), style = stroke)
            }
        }
    }

    // Body fill + edge, then the glasshouse line and roof.
    drawPath(outline, color.ghostTone(alpha, GHOST_FILL))
    drawPath(outline, color.ghostTone(alpha, GHOST_EDGE), style = Stroke(width = GHOST_EDGE_WIDTH.toPx()))

    val roofW = bw * car.roofWidth.toFloat()
    // glassTop and roofEnd stay as length fractions and go through y() only when drawn.
    val glassTop = car.cabinStart + GHOST_SCREEN_DEPTH
    val roofEnd = car.cabinEnd - GHOST_BACKLIGHT_DEPTH
    val roofTop = y(glassTop)
    val roofBottom = y(roofEnd)
    // Windscreen: the front edge bows towards the nose, the rear edge meets the roof.
    val screenLift = GHOST_SCREEN_BOW
    val windscreen = Path().apply {
        moveTo(x(-bw * GHOST_GLASS_BASE), y(car.cabinStart))
        // The control point lies ahead of the base, so the curve peaks at half the bow, cabinStart
        // - 0.0125.
        quadraticTo(x(0f), y(car.cabinStart - screenLift), x(bw * GHOST_GLASS_BASE), y(car.cabinStart))
        lineTo(x(roofW), y(glassTop))
        lineTo(x(-roofW), y(glassTop))
        close()
    }
    drawPath(windscreen, color.ghostTone(alpha, GHOST_GLASS), style = stroke)
    // Roof: rounded slab between the windscreen and the backlight.
    drawRoundRect(color.ghostTone(alpha, GHOST_ROOF), Offset(x(-roofW), roofTop),
        Size(roofW * 2f, roofBottom - roofTop), CornerRadius(roofW * ROOF_CORNER), style = stroke)

    // Sunroof: rounded rectangle inset within the roof.
    val sunW = roofW * GHOST_PANEL_WIDTH
    // The sunroof spans 12% to 70% of the roof length: a roof from 0.40 to 0.70 gives 0.436 to
    // 0.61.
    val sunTop = glassTop + (roofEnd - glassTop) * GHOST_PANEL_FROM
    val sunBottom = glassTop + (roofEnd - glassTop) * GHOST_PANEL_TO
    val sunCorn = roofW * ROOF_CORNER
    drawRoundRect(color.ghostTone(alpha, GHOST_PANEL), Offset(x(-sunW), y(sunTop)), Size(sunW * 2f, y(sunBottom) - y(sunTop)), CornerRadius(sunCorn), style = stroke)

    // Backlight: mirror of the windscreen, its rear edge bowing towards the tail.
    val backTop = roofEnd
    val bowOut = GHOST_BACKLIGHT_BOW
    val backlight = Path().apply {
        moveTo(x(-roofW), y(backTop)); lineTo(x(roofW), y(backTop))
        lineTo(x(bw * GHOST_BACKLIGHT_BASE), y(car.cabinEnd))
        // The control point lies past cabinEnd, so this edge bows towards the tail.
        quadraticTo(x(0f), y(car.cabinEnd + bowOut), x(-bw * GHOST_BACKLIGHT_BASE), y(car.cabinEnd))
        close()
    }
    drawPath(backlight, color.ghostTone(alpha, GHOST_GLASS), style = stroke)
}
