package dev.landarex.core.translate

/**
 * The icon band above a home tile's name: what every tile shares when its
 * label sits under its icon.
 */
object HomeTile {

    /** Where one tile's text sits: its [bounds], the [container] a mask over
     *  it is confined to, and the [icon] area above the text. */
    data class Placement(
        val bounds: PxRect,
        val container: PxRect,
        val icon: PxRect,
    )

    /** Glyph boxes inside a node, merged: [extent] holding all [lines] of them. */
    data class TileText(val extent: PxRect, val lines: Int)

    /** One line's rendered height as a multiple of the line height. */
    private const val LINE_EM = 1.32f

    /** The smallest node height worth an icon, in pixels, when no line height is known. */
    private const val MIN_ICON_PX = 48

    /**
     * True when [node] is tall enough to hold an icon above [namedAreas] lines
     * of text at [lineHeightPx]. Without a usable line height, the node must be
     * at least [MIN_ICON_PX] high and no more than twice as wide as high.
     */
    fun mayHoldIcon(
        node: PxRect,
        lineHeightPx: Float?,
        namedAreas: Int,
    ): Boolean {
        if (lineHeightPx == null || lineHeightPx <= 0f) {
            // A 50 px high node passes up to 100 px wide and fails at 101.
            return node.height >= MIN_ICON_PX && node.height * 2 >= node.width
        }
        // This needs room for the text lines plus one for the icon, each 1.32 line heights. Two
        // lines at 20 px need 3 × 20 × 1.32 = 79.2 px. A namedAreas of zero or less counts as one
        // line.
        return node.height >= (namedAreas.coerceAtLeast(1) + 1) * lineHeightPx * LINE_EM
    }

    /**
     * The placement of [text] inside [nodeBounds]: the text spanning the node's
     * width, confined to [container] from the text's top down when that holds
     * it, and the icon area from the node's top to the text.
     *
     * Null when the space above the text is less than one line high.
     */
    fun place(nodeBounds: PxRect, text: TileText, container: PxRect): Placement? {
        val band = text.extent
        // The average line height is taken over the merged extent; lines is clamped to 1 so this
        // never divides by zero. For example, 60 px over 2 lines gives 30.
        val lineHeight = band.height / text.lines.coerceAtLeast(1)
        // Text starting less than one line below the node's top leaves no icon band.
        if (lineHeight <= 0 || band.top - nodeBounds.top < lineHeight) return null
        val bounds = PxRect(nodeBounds.left, band.top, nodeBounds.right, band.bottom)
        val confined = PxRect(
            container.left, maxOf(container.top, band.top),
            container.right, container.bottom,
        )
        // The container is cut to start at the text's top; if that cut no longer holds the text,
        // the mask falls back to the text bounds.
        return Placement(
            bounds = bounds,
            container = if (confined.contains(bounds)) confined else bounds,
            icon = PxRect(nodeBounds.left, nodeBounds.top, nodeBounds.right, band.top),
        )
    }

    /** Folds the glyph boxes falling inside [nodeBounds] into the node's text:
     *  their union, with one line per distinct glyph top. Null when none fall
     *  inside. */
    fun textOf(glyphs: List<PxRect?>, nodeBounds: PxRect): TileText? {
        var union: PxRect? = null
        val rows = HashSet<Int>()
        for (glyph in glyphs) {
            if (glyph == null || glyph.isEmpty) continue
            // Only the part of a glyph inside the node counts towards its text.
            val part = glyph.intersect(nodeBounds) ?: continue
            union = union?.union(part) ?: part
            // Glyphs sharing a clipped top count as one line.
            rows.add(part.top)
        }
        val lines = maxOf(rows.size, 1)
        return union?.let { TileText(it, lines) }
    }
}
