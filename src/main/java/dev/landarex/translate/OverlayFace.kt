package dev.landarex.translate

import android.graphics.Typeface
import dev.landarex.core.translate.TextMeasure

/** The overlay's text face: the typeface it draws with and the measure the layout fits with. */
internal class OverlayFace(val typeface: Typeface) {
    val measure: TextMeasure = OverlayTextMeasure(typeface)
}
