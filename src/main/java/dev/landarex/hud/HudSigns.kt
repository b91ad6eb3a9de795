package dev.landarex.hud

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log

import dev.landarex.core.hud.SignSource

import java.io.ByteArrayOutputStream

/**
 * Draws the speed-limit sign for the HUD as a small PNG: a white disc in a red ring with the limit
 * in black. One render per limit, cached.
 */
class HudSigns : SignSource {

    private val cache = HashMap<Int, ByteArray?>()

    override fun signFor(addr: Int): ByteArray? = synchronized(cache) {
        if (addr in cache) cache[addr] else render(addr).also { cache[addr] = it }
    }

    private fun render(kmh: Int): ByteArray? = try {
        val bmp = Bitmap.createBitmap(SIZE.toInt(), SIZE.toInt(), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawCircle(CENTRE, CENTRE, CENTRE - 1f, fill(WHITE))
        c.drawCircle(CENTRE, CENTRE, CENTRE - 1f - RING / 2, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = RING
            color = RED
        })
        val text = kmh.toString()
        // Three digits get a smaller face so they stay inside the ring.
        val ink = fill(BLACK).apply {
            textSize = if (text.length >= 3) 13f else 17f
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
        c.drawText(text, CENTRE, CENTRE - (ink.descent() + ink.ascent()) / 2, ink)
        val out = ByteArrayOutputStream(2048)
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        bmp.recycle()
        out.toByteArray()
    } catch (t: Throwable) {
        Log.w("LandaRex.hud", "speed sign render failed: ${t.message}")
        null
    }

    private fun fill(colour: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = colour
    }

    private companion object {
        const val SIZE = 40f
        const val CENTRE = SIZE / 2
        const val RING = 5f
        const val WHITE = 0xFFFFFFFF.toInt()
        const val RED = 0xFFE0201B.toInt()
        const val BLACK = 0xFF000000.toInt()
    }
}
