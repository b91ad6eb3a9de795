package dev.landarex.core.translate

object InkCheck {

    /** How far, in pixels, the ink extent may move between two samples and still be steady. */
    const val STEADY_PX = 0

    enum class Verdict {
        /** Ink found, and its width fits the English. */
        SEEN,
        /** No ink extent in the sample, or no sample at all. */
        NOT_PAINTED,
        /** The sample reports ink running past the label. */
        RUNS_PAST,
        /** Ink found, but its width does not fit the English. */
        WRONG_WIDTH,
    }

    /**
     * Whether what was painted matches the English: compares the width of the ink with how
     * wide the English should be, measured at [measuredText] when it is usable, else at an
     * estimated text size.
     */
    fun verdict(
        sample: LabelSample?,
        english: String,
        bounds: PxRect,
        measuredText: Float?,
        measure: TextMeasure,
        /** The width the ink is expected to have, when the caller already knows it. */
        measuredInk: Int? = null,
    ): Verdict {
        // A missing sample and a sample without an ink extent both count as not painted. This is
        // checked before runsPast.
        val ink = sample?.inkExtent ?: return Verdict.NOT_PAINTED
        if (sample.runsPast) return Verdict.RUNS_PAST

        val expected = english.trim()
        // Wrapped ink or multi-line English has no single width to compare, so it is accepted as
        // seen.
        if (sample.inkLines > 1) return Verdict.SEEN      // wrapped: no single-line width to compare
        if (expected.isEmpty() || '\n' in expected) return Verdict.SEEN

        // A known width is compared against directly.
        if (measuredInk != null && measuredInk > 0) {
            // Both ends are inclusive. Ink 130 px against 100 gives 1.3 and is seen; 160 px gives
            // 1.6 and is the wrong width.
            val ratio = ink.width.toFloat() / measuredInk
            return if (ratio < MIN_WIDTH_RATIO || ratio > MAX_WIDTH_RATIO)
                Verdict.WRONG_WIDTH else Verdict.SEEN
        }

        // Use the measured text size when it is positive, otherwise estimate one.
        val reference = measuredText?.takeIf { it > 0f }
            ?: OverlayLayout.estimateTextSize(bounds, ink, expected, sample.inkLines, sample.linePitch)
        val (first, second) = measure.inkSpan(expected, reference)
        val expectedWidth = (second - first).toFloat()
        // Text that measures to zero or negative width cannot be compared, so it is accepted.
        if (expectedWidth <= 0f) return Verdict.SEEN     // nothing measurable to compare against

        val ratio = ink.width / expectedWidth
        if (ratio < MIN_WIDTH_RATIO || ratio > MAX_WIDTH_RATIO) return Verdict.WRONG_WIDTH
        return Verdict.SEEN
    }

    /** Whether two samples of a label show the same ink extent, background and ink colour. */
    fun steady(first: LabelSample, second: LabelSample): Boolean {
        val a = first.inkExtent ?: return false
        val b = second.inkExtent ?: return false
        // With STEADY_PX at 0, a one-pixel move of any edge makes the samples unsteady.
        if (maxOf(
                kotlin.math.abs(a.left - b.left), kotlin.math.abs(a.top - b.top),
                kotlin.math.abs(a.right - b.right), kotlin.math.abs(a.bottom - b.bottom),
            ) > STEADY_PX
        ) return false
        // The limit applies to the squared distance, so 1600 stands for a distance of 40.
        if (ColourSampler.distanceSquared(first.background, second.background) >= 1600) return false
        val inkA = first.ink
        val inkB = second.ink
        // The ink colour is only compared when both samples have one.
        return inkA == null || inkB == null || ColourSampler.distanceSquared(inkA, inkB) < 1600
    }

    /** The range of ink-to-expected width ratios accepted as a match. */
    const val MIN_WIDTH_RATIO = 0.65f
    const val MAX_WIDTH_RATIO = 1.5f
}
