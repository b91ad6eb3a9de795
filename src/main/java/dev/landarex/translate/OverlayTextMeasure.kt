package dev.landarex.translate

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import dev.landarex.core.translate.TextMeasure

/**
 * Pixel-metric text measurement backed by android.graphics.Paint, which knows
 * how wide real glyphs are.
 */
internal class OverlayTextMeasure(typeface: Typeface) : TextMeasure {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = typeface }

    /**
     * FontMetrics are linear in the text size, so they are taken once at a
     * fixed reference size and scaled per query.
     */
    private val metrics = Paint(paint).apply { textSize = REFERENCE_PX }.fontMetrics

    /**
     * `paint.textSize` and `bounds` are shared mutable state, so calls must not overlap across
     * threads.
     */
    private val bounds = Rect()

    /**
     * FontMetrics.ascent is negative, so it is negated here. For example, an ascent of -93 at 100
     * px gives 18.6 at 20 px.
     */
    override fun ascent(sizePx: Float): Float = -metrics.ascent * sizePx / REFERENCE_PX

    override fun inkSpan(text: String, sizePx: Float): Pair<Float, Float> {
        // Empty text returns a zero span without touching the paint.
        if (text.isEmpty()) return 0f to 0f
        paint.textSize = sizePx
        paint.getTextBounds(text, 0, text.length, bounds)
        // Left can be negative for glyphs that hang left of the origin.
        return bounds.left.toFloat() to bounds.right.toFloat()
    }

    override fun lineHeight(sizePx: Float): Float =
        (metrics.descent - metrics.ascent) * sizePx / REFERENCE_PX

    override fun width(text: String, sizePx: Float): Float {
        paint.textSize = sizePx
        return paint.measureText(text)
    }

    private companion object {
        const val REFERENCE_PX = 100f
    }
}
