package dev.landarex.core.cluster

import java.util.Locale

/**
 * Where a page component sits inside the renderer, as fractions of its size.
 */
data class PageBox(
    val x: Double,
    val y: Double,
    val w: Double,
    val h: Double,
) {
    /**
     * Locale.ROOT keeps a dot as the decimal mark in any locale, so 0.5 is written 0.500000.
     */
    private fun num(d: Double): String = "%.6f".format(Locale.ROOT, d)

    fun toJson(): String = "{\"x\":${num(x)},\"y\":${num(y)},\"w\":${num(w)},\"h\":${num(h)}}"

    companion object {
        /** The whole renderer. */
        val WHOLE = PageBox(0.0, 0.0, 1.0, 1.0)
    }
}
