package dev.landarex.core.translate

/** The layout outcome for one label. */
data class OverlayLabelLayout(
    /** Where the words live this frame. */
    val box: PxRect,
    /** The size that actually fit — what the driver reads. */
    val textSizePx: Float,
    val lines: List<PlacedLine>,
    val anchor: TextAnchor,
    val fit: LayoutFit,
    /** The size the English wanted, before fitting. */
    val originalSizePx: Float = textSizePx,
    /** Whether the label was laid out in its short form. */
    val short: Boolean = false,
    /** How many lines the English asks for — 1 for an ordinary label. It anchors
     *  [tight]: a label is only tight when it needs more lines than this. */
    val englishLines: Int = 1,
    /** Whether anything was drawn at all — false when the text did not fit or has no lines. */
    val drawn: Boolean = fit != LayoutFit.DOES_NOT_FIT && lines.isNotEmpty(),
) {

    /** Size over target; 1 when there is no positive target. */
    val scale: Float get() = if (originalSizePx > 0f) textSizePx / originalSizePx else 1f

    /**
     * Whether the translation is cramped: it read smaller than [TIGHT_SCALE] or
     * broke into more lines than the English it carries. A short form, an
     * overflow and a label that did not fit always count as tight.
     */
    val tight: Boolean
        get() = when (fit) {
            LayoutFit.SHORT_FORM -> true
            // A wrap is tight only beyond the English line count, so a two-line English label
            // wrapped onto two lines is not tight.
            LayoutFit.WRAPPED -> lines.size > englishLines
            // The cut-off is TIGHT_SCALE minus epsilon, about 0.799. For example, 16 px against a
            // 20 px target gives 0.80 and is not tight, while 15 px against 20 px gives 0.75 and
            // is.
            LayoutFit.SHRUNK -> scale < TIGHT_SCALE - SCALE_EPSILON || lines.size > englishLines
            // An unshrunk or enlarged label is never tight, whatever its line count.
            LayoutFit.ORIGINAL, LayoutFit.GROWN -> false
            // An overflow is a page to READ by definition, and a label that
            // would not fit at all is one the driver never sees.
            LayoutFit.OVERFLOW, LayoutFit.DOES_NOT_FIT -> true
        }

    companion object {
        /** A shrunk translation below this scale counts as tight. */
        const val TIGHT_SCALE = 0.80f

        /** Keeps the tight ruling steady under float drift. */
        private const val SCALE_EPSILON = 0.001f
    }
}
