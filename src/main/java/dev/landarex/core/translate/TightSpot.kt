package dev.landarex.core.translate

import kotlin.math.roundToInt

/**
 * Where fitting an overlay label was tight in one place on screen: shrunk, wrapped,
 * cut, or drawn over a texture. [render] gives the one-line description of a spot.
 */
data class TightSpot(
    /** Position in the drive, in seconds. */
    val atSeconds: Long,
    val packageName: String,
    /** The normalised source string; [checked] rejects empty text and non-labels. */
    val english: String,
    val containerWidth: Int,
    val containerHeight: Int,
    val fit: LayoutFit,
    /** The fit step's scale, 0-100; 0 means not drawn. */
    val scalePercent: Int,
    /** Wrapped lines; 0 when not drawn. */
    val lines: Int,
    /** The label was drawn over a texture (R-TR31). */
    val overTexture: Boolean = false,
) {
    /** The human word for a fit step. */
    private fun stepWord(fit: LayoutFit): String = when (fit) {
        LayoutFit.DOES_NOT_FIT -> "does not fit"
        LayoutFit.ORIGINAL -> "original size"
        LayoutFit.GROWN -> "grown"
        LayoutFit.WRAPPED -> "wrapped"
        LayoutFit.SHRUNK -> "shrunk"
        LayoutFit.SHORT_FORM -> "short form"
        LayoutFit.OVERFLOW -> "beyond its container"
    }

    /** The one rendering of this spot, with the texture note at the end. */
    fun render(): String = buildString {
        append(packageName).append(" \"").append(english).append("\" container ")
            .append(containerWidth).append('x').append(containerHeight).append(": ")
        when (fit) {
            // A label left in English has no step, scale or line count to report.
            LayoutFit.DOES_NOT_FIT -> append("does not fit, left in English")
            else -> {
                append("step ").append(fit.step).append(' ').append(stepWord(fit))
                // Only a partial scale is printed, since 100 is full size and adds nothing, and 0
                // means the label was not drawn.
                if (scalePercent in 1..99) append(", ").append(scalePercent).append(" %")
                // One line is the normal case, so only wrapping onto two or more lines is
                // reported.
                if (lines > 1) append(", ").append(lines).append(" lines")
            }
        }
        if (overTexture) append("; room over texture (R-TR31)")
    }

    /** Equal in everything but [atSeconds]. */
    fun sameAs(other: TightSpot): Boolean = copy(atSeconds = other.atSeconds) == other

    companion object {
        private const val FULL_SIZE = 100

        /** Normalises the text and clamps the numbers; returns null for a blank package,
         *  empty text or a string that is not a label. */
        fun checked(
            atSeconds: Long,
            packageName: String,
            english: String,
            containerWidth: Int,
            containerHeight: Int,
            fit: LayoutFit,
            scalePercent: Int,
            lines: Int,
            overTexture: Boolean = false,
        ): TightSpot? {
            // Emptiness is checked after normalising, so text that normalises to nothing is also
            // rejected.
            val text = LabelText.normalise(english)
            if (text.isEmpty() || packageName.isBlank() || !HarvestFilter.isLabel(text)) return null
            return TightSpot(
                atSeconds = atSeconds,
                packageName = packageName,
                english = text,
                containerWidth = containerWidth.coerceAtLeast(0),
                containerHeight = containerHeight.coerceAtLeast(0),
                fit = fit,
                scalePercent = scalePercent.coerceIn(0, FULL_SIZE),
                lines = lines.coerceAtLeast(0),
                overTexture = overTexture,
            )
        }

        /**
         * Records a spot the layout reported tight, or one drawn over a texture whose
         * fit is not [LayoutFit.ORIGINAL]; anything else yields null.
         */
        fun of(
            atSeconds: Long,
            packageName: String,
            english: String,
            container: PxRect,
            layout: OverlayLabelLayout,
            overTexture: Boolean = false,
        ): TightSpot? = if (layout.tight || overTexture && layout.fit != LayoutFit.ORIGINAL) {
            // Because && binds tighter than ||, a tight layout is always recorded, while a texture
            // alone counts only when the fit is not ORIGINAL. A drawn scale of 0.874 is stored as
            // 87.
            checked(
                atSeconds = atSeconds,
                packageName = packageName,
                english = english,
                containerWidth = container.width,
                containerHeight = container.height,
                fit = layout.fit,
                scalePercent = if (layout.drawn) (layout.scale * 100).roundToInt() else 0,
                lines = if (layout.drawn) layout.lines.size else 0,
                overTexture = overTexture,
            )
        } else null
    }
}
