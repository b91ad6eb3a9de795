package dev.landarex.hud

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log

import dev.landarex.core.hud.GlyphSource
import dev.landarex.core.hud.HazardKind
import dev.landarex.core.hud.Manoeuvre

import java.io.ByteArrayOutputStream
import kotlin.math.hypot

/**
 * Draws the turn and hazard glyphs for the HUD as small PNGs: white ink
 * strokes ringed by a dark halo, with solid arrowheads.
 *
 * All glyphs fit [W]×[H].
 */
class HudGlyphs : GlyphSource {

    private val cache = HashMap<Int, ByteArray?>()
    private val hazards = HashMap<HazardKind, ByteArray?>()

    override fun manoeuvreGlyph(manoeuvre: Int, roundaboutExit: Int?): ByteArray? {
        val exit = roundaboutExit ?: Manoeuvre.roundaboutExit(manoeuvre)
        synchronized(cache) {
            val key = key(manoeuvre, exit)
            // The containsKey check, not a null test, lets a cached null answer for manoeuvres
            // with no glyph, so they are not re-rendered. Rendering happens under the lock, so
            // concurrent callers wait for one render.
            return if (key in cache) cache[key] else render(manoeuvre, exit).also { cache[key] = it }
        }
    }

    override fun hazardGlyph(kind: HazardKind): ByteArray? = synchronized(hazards) {
        if (kind in hazards) hazards[kind] else renderHazard(kind).also { hazards[kind] = it }
    }

    /**
     * Renders every known manoeuvre, every roundabout exit 1..10 and every
     * hazard ahead of time. Glyphs already cached are kept.
     */
    fun prepare() {
        synchronized(cache) {
            for (m in Manoeuvre.KNOWN) {
                // getOrPut treats a stored null as absent, so manoeuvres that render to null are
                // drawn again on every call.
                cache.getOrPut(key(m, Manoeuvre.roundaboutExit(m))) { render(m, Manoeuvre.roundaboutExit(m)) }
            }
            // Manoeuvre 13 is a roundabout: one glyph per exit number.
            for (exit in 1..10) cache.getOrPut(key(13, exit)) { render(13, exit) }
        }
        synchronized(hazards) {
            for (kind in HazardKind.entries) hazards.getOrPut(kind) { renderHazard(kind) }
        }
    }

    /**
     * Manoeuvre 13 with exit 3 gives 1303, and with no exit gives 1300. An exit of 0 and no exit
     * share a key, and exits of 100 or more would run into the next manoeuvre's keys.
     */
    private fun key(manoeuvre: Int, roundaboutExit: Int?) = manoeuvre * 100 + (roundaboutExit ?: 0)

    /** The direction for [manoeuvre]; null for manoeuvres with no glyph. */
    private fun render(manoeuvre: Int, roundaboutExit: Int?): ByteArray? = draw { c ->
        when (manoeuvre) {
            11, 12 -> arrow(c, listOf(PointF(19f, 38f), PointF(19f, 9f)))                       // straight
            1 -> arrow(c, listOf(PointF(25f, 38f), PointF(25f, 20f), PointF(7f, 20f)))          // left
            2 -> arrow(c, listOf(PointF(13f, 38f), PointF(13f, 20f), PointF(31f, 20f)))         // right
            3 -> arrow(c, listOf(PointF(22f, 38f), PointF(22f, 24f), PointF(8f, 10f)))          // slight left
            4 -> arrow(c, listOf(PointF(16f, 38f), PointF(16f, 24f), PointF(30f, 10f)))         // slight right
            7 -> arrow(c, listOf(PointF(24f, 38f), PointF(24f, 16f), PointF(8f, 27f)))          // sharp left
            8 -> arrow(c, listOf(PointF(14f, 38f), PointF(14f, 16f), PointF(30f, 27f)))         // sharp right
            9 -> uTurn(c, left = true)
            10 -> uTurn(c, left = false)
            13, 24 -> roundabout(c, roundaboutExit, left = false)
            in 25..34 -> roundabout(c, roundaboutExit, left = false)
            in 35..44 -> roundabout(c, roundaboutExit, left = true)
            48 -> destination(c)
            45 -> waypoint(c)
            46 -> ferry(c)
            47 -> toll(c)
            49 -> tunnel(c)
            else -> return@draw false
        }
        true
    }

    private fun renderHazard(kind: HazardKind): ByteArray? = draw { c ->
        when (kind) {
            HazardKind.SPEED_CAMERA -> camera(c)
            HazardKind.OTHER -> warning(c)
        }
        true
    }

    private fun draw(paint: (Canvas) -> Boolean): ByteArray? = try {
        val bmp = Bitmap.createBitmap(W.toInt(), H.toInt(), Bitmap.Config.ARGB_8888)
        // A false return from [paint] means no glyph; the bitmap is freed and null is returned.
        if (!paint(Canvas(bmp))) {
            bmp.recycle()
            null
        } else {
            val out = ByteArrayOutputStream(4096)
            // PNG is lossless, and the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            bmp.recycle()
            out.toByteArray()
        }
    } catch (t: Throwable) {
        // Any failure, including an out-of-range point index, yields null rather than an
        // exception.
        Log.w("LandaRex.hud", "glyph render failed: ${t.message}")
        null
    }

    /** The direction: a haloed polyline through [pts] with an arrowhead on its last segment. */
    private fun arrow(c: Canvas, pts: List<PointF>) {
        val path = Path().apply {
            moveTo(pts.first().x, pts.first().y)
            for (p in pts.drop(1)) lineTo(p.x, p.y)
        }
        // The halo goes first and is wider (7 against 5), so the ink on top leaves a 1px dark rim
        // on each side. Swapping the order hides the ink.
        c.drawPath(path, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(path, stroke(STROKE, INK))
        // The head follows the last segment, so [pts] needs at least two points. With fewer, the
        // index throws and draw() returns null.
        head(c, pts[pts.size - 2], pts.last())
    }

    private companion object {
        const val W = 38f
        const val H = 41f
        const val STROKE = 5f
        const val HALO = 2f
        const val HEAD = 6f
        /**
         * Without toInt() these literals exceed Int and would be Long. HALO_COLOUR is black at
         * 0xCC alpha, about 80% opaque.
         */
        const val INK = 0xFFFFFFFF.toInt()
        const val HALO_COLOUR = 0xCC000000.toInt()
        const val CX = W / 2
    }

    private fun stroke(width: Float, colour: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = width
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = colour
    }

    private fun fill(colour: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = colour
    }

    /** A solid ink arrowhead based at [tip], pointing along the segment [from]→[tip]. */
    private fun head(c: Canvas, from: PointF, tip: PointF) {
        val dx = tip.x - from.x
        val dy = tip.y - from.y
        val len = hypot(dx, dy)
        // The negated test also bails out on NaN. A zero-length segment has no direction to point
        // along.
        if (!(len > 0.01f)) return
        val ux = dx / len
        val uy = dy / len
        // px/py: the unit vector rotated 90° — the arrowhead's width axis.
        val px = -uy
        val py = ux
        val path = Path().apply {
            // The point lies HEAD (6) past the tip, and the base is 4.8 either side. For
            // (19,38)→(19,9) that gives the point (19,3) and base corners (23.8,9) and (14.2,9).
            moveTo(tip.x + ux * HEAD, tip.y + uy * HEAD)
            lineTo(tip.x + px * HEAD * 0.8f, tip.y + py * HEAD * 0.8f)
            lineTo(tip.x - px * HEAD * 0.8f, tip.y - py * HEAD * 0.8f)
            close()
        }
        // The fill covers the inner half of the 2px outline, leaving a 1px rim.
        c.drawPath(path, stroke(HALO, HALO_COLOUR))
        c.drawPath(path, fill(INK))
    }

    // 0° points straight up. The first exit leaves at 90°, the second straight
    // on, the third at -90°, and each later one 22° further round; mirrored
    // for [left].
    private fun exitAngleDegrees(exit: Int?, left: Boolean): Float {
        // No exit draws the arrow straight up, and exits of 1 or below leave at 90°.
        if (exit == null) return 0f
        val angle = when {
            exit <= 1 -> 90f
            exit == 2 -> 0f
            exit == 3 -> -90f
            else -> -90f - (exit - 3) * 22f
        }
        return if (left) -angle else angle
    }

    // A ring with the entry stem below it, an arrow leaving towards the exit,
    // and the exit number in the middle.
    private fun roundabout(c: Canvas, exit: Int?, left: Boolean) {
        // The ring is centred on (19,20) with radius 9. The exit arrow below starts on it.
        val bowl = RectF(CX - 9, 11f, CX + 9, 29f)
        c.drawOval(bowl, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawOval(bowl, stroke(STROKE - 1, INK))
        val stem = Path().apply { moveTo(CX, 38f); lineTo(CX, 29f) }
        c.drawPath(stem, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(stem, stroke(STROKE, INK))
        val angle = Math.toRadians(exitAngleDegrees(exit, left).toDouble())
        val dx = kotlin.math.sin(angle).toFloat()
        // Canvas y grows downward, so "up" is -cos. At 90° this gives dx=1, dy≈0, and the arrow
        // runs from (28,20) on the ring to (36,20).
        val dy = -kotlin.math.cos(angle).toFloat()
        val from = PointF(CX + dx * 9, 20f + dy * 9)
        val to = PointF(CX + dx * 17, 20f + dy * 17)
        arrow(c, listOf(from, to))
        // Exit 10 is shown as a single "0" to fit the ring.
        if (exit != null && exit in 1..10) {
            val nt = if (exit == 10) "0" else exit.toString()
            val ink = fill(INK).apply { textSize = 13f; textAlign = Paint.Align.CENTER; isFakeBoldText = true }
            val halo = stroke(STROKE - 1, HALO_COLOUR).apply { textSize = 13f; textAlign = Paint.Align.CENTER; isFakeBoldText = true }
            // The stroked halo text goes first so the ink text sits on top.
            c.drawText(nt, CX, 25f, halo)
            c.drawText(nt, CX, 25f, ink)
        }
    }

    private fun uTurn(c: Canvas, left: Boolean) {
        // `side`: +1 ends the turn to the right of the stem, -1 to its left.
        val side = if (left) -1f else 1f
        val stem = Path().apply {
            moveTo(CX - side * 8, 38f)
            lineTo(CX - side * 8, 18f)
            // A half-circle over the top, swept the other way for a left turn.
            arcTo(RectF(CX - 8, 10f, CX + 8, 26f), if (left) 0f else 180f, if (left) -180f else 180f, false)
            lineTo(CX + side * 8, 26f)
        }
        c.drawPath(stem, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(stem, stroke(STROKE, INK))
        // The head points down from y 22 to 28, at the end of the return leg.
        head(c, PointF(CX + side * 8, 22f), PointF(CX + side * 8, 28f))
    }

    private fun destination(c: Canvas) {
        val pin = Path().apply {
            moveTo(CX, H - 4)
            lineTo(CX, 8f)
            lineTo(CX + 11, 12f)
            lineTo(CX, 18f)
            close()
        }
        c.drawPath(pin, stroke(STROKE - 1, HALO_COLOUR))
        c.drawPath(pin, fill(INK))
    }

    private fun camera(c: Canvas) {
        val body = RectF(7f, 14f, 31f, 30f)
        c.drawRoundRect(body, 3f, 3f, stroke(STROKE - 1, HALO_COLOUR))
        c.drawRoundRect(body, 3f, 3f, fill(INK))
        c.drawCircle(19f, 22f, 5f, fill(HALO_COLOUR))
        c.drawCircle(19f, 22f, 2.5f, fill(INK))
        c.drawRect(RectF(23f, 9f, 30f, 13f), fill(INK))
    }

    private fun warning(c: Canvas) {
        val tri = Path().apply {
            moveTo(19f, 8f); lineTo(32f, 32f); lineTo(6f, 32f); close()
        }
        c.drawPath(tri, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(tri, stroke(STROKE, INK))
        c.drawRect(RectF(17.5f, 16f, 20.5f, 25f), fill(INK))
        c.drawCircle(19f, 29f, 1.8f, fill(INK))
    }

    private fun waypoint(c: Canvas) {
        val diamond = Path().apply {
            moveTo(CX, 8f)        // top
            lineTo(CX + 10f, 20f) // right
            lineTo(CX, 32f)       // bottom
            lineTo(CX - 10f, 20f) // left
            close()
        }
        c.drawPath(diamond, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(diamond, stroke(STROKE - 1, INK))
    }

    // A hull with a mast and pennant above it.
    private fun ferry(c: Canvas) {
        val hull = Path().apply {
            moveTo(7f, 24f); lineTo(31f, 24f); lineTo(27f, 31f); lineTo(11f, 31f); close()
        }
        c.drawPath(hull, stroke(STROKE - 1, HALO_COLOUR))
        c.drawPath(hull, fill(INK))
        val mast = Path().apply {
            moveTo(19f, 22f); lineTo(19f, 9f); lineTo(26f, 16f); lineTo(19f, 16f)
        }
        c.drawPath(mast, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(mast, stroke(STROKE - 1, INK))
    }

    // A barrier post with its arm.
    private fun toll(c: Canvas) {
        val post = Path().apply { moveTo(10f, 12f); lineTo(10f, 32f) }
        c.drawPath(post, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(post, stroke(STROKE, INK))
        val arm = Path().apply { moveTo(10f, 16f); lineTo(31f, 24f) }
        c.drawPath(arm, stroke(8f, HALO_COLOUR))
        c.drawPath(arm, stroke(STROKE, INK))
    }

    // A tunnel mouth: two walls under a half-circle roof.
    private fun tunnel(c: Canvas) {
        val mouth = Path().apply {
            moveTo(8f, 31f)
            lineTo(8f, 20f)
            // The arc starts at (8,20), the top of the left wall, and sweeps clockwise over the
            // top to (30,20).
            arcTo(RectF(8f, 9f, 30f, 31f), 180f, 180f, false)
            lineTo(30f, 31f)
        }
        c.drawPath(mouth, stroke(STROKE + HALO, HALO_COLOUR))
        c.drawPath(mouth, stroke(STROKE, INK))
    }
}
