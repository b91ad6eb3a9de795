package dev.landarex.core.translate

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Predicts the colours of a label from its nearest sibling in the same group (same state,
 * similar height), and settles a label's sample against a colour read.
 */
object ColourPrediction {
    /** What [settle] did with the region's one colour read. */
    enum class Verdict {
        /** The read matches [settle]'s shown sample, which is kept. */
        CONFIRMED,

        /** No colour was read; the shown sample is kept. */
        UNSEEN,

        /** The read matches the previous sample, which is kept. */
        UNCHANGED,

        /** The read matches neither; the shown sample takes the read colour. */
        CORRECTED,
    }

    /** The sample to use and how [settle] reached it. */
    data class Settled(val sample: LabelSample, val verdict: Verdict)

    /** Allowed height difference of a sibling as a fraction of the label's height, at least [MIN_HEIGHT_SLACK_PX]. */
    private const val HEIGHT_SLACK = 0.25f
    private const val MIN_HEIGHT_SLACK_PX = 3

    /** Whether two colours are close enough to count as the same. */
    private fun same(a: Int, b: Int): Boolean = ColourSampler.distanceSquared(a, b) < 40 * 40

    /**
     * [previous] with the background and ink of the nearest sibling in [group] that has the
     * label's state and a similar height; the ink is derived from the background when the
     * sibling has none. Null when no sibling qualifies.
     */
    fun predict(
        label: LabelKey,
        group: PxRect,
        previous: LabelSample,
        known: Map<LabelKey, LabelSample>,
    ): LabelSample? {
        // For example, height 20 gives 5 px of slack, while height 8 gives 2, which is raised to
        // 3.
        val slack = maxOf(MIN_HEIGHT_SLACK_PX, (label.bounds.height * HEIGHT_SLACK).roundToInt())
        var sibling: LabelSample? = null
        var bestDistance = Float.MAX_VALUE
        for ((other, sample) in known) {
            // Equal bounds are skipped so a label never predicts from its own sample.
            if (other.state != label.state || other.bounds == label.bounds) continue
            if (other.bounds !in group) continue
            if (abs(other.bounds.height - label.bounds.height) > slack) continue
            val dx = other.bounds.centerX - label.bounds.centerX
            val dy = other.bounds.centerY - label.bounds.centerY
            val distance = dx * dx + dy * dy
            // Strict less-than keeps the first of equally near siblings in the iteration order of
            // known.
            if (distance < bestDistance) {
                bestDistance = distance
                sibling = sample
            }
        }
        // Only the nearest sibling is consulted; if its background is null the result is null, and
        // farther siblings are not tried.
        val siblingBand = sibling?.background ?: return null
        return previous.copy(
            background = siblingBand,
            ink = sibling.ink ?: ColourSampler.readableOn(siblingBand),
        )
    }

    /**
     * Settle one region's colour read. [shown] is the current sample, [previous] the one
     * before it. A [read] that matches neither replaces [shown]'s background, with the ink
     * recomputed.
     */
    fun settle(shown: LabelSample, previous: LabelSample, read: Int?): Settled {
        val colour = read ?: return Settled(shown, Verdict.UNSEEN)
        // shown is tested before previous, so a read matching both yields CONFIRMED.
        if (same(colour, shown.background)) return Settled(shown, Verdict.CONFIRMED)
        if (same(colour, previous.background)) return Settled(previous, Verdict.UNCHANGED)
        return Settled(shown.copy(background = colour, ink = ColourSampler.readableOn(colour)), Verdict.CORRECTED)
    }
}
