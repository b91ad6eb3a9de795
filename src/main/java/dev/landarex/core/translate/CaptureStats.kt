package dev.landarex.core.translate

/**
 * The running tallies of colour capture.
 *
 * @property unavailable why capture is unavailable, `null` while it is
 *   available; when set, day/night colours are used instead.
 * @property labelsSampled labels sampled across the captures taken; the
 *   pixels are discarded, never stored.
 * @property predicted state flips drawn at once from a sibling.
 * @property confirmed of those, the ones a capture confirmed.
 * @property corrected of those, the ones a capture corrected.
 * @property unseen labels unseen around the box.
 * @property heldBack labels held back for a capture.
 * @property checkedAtOnce state flips with no sibling, looked at by a capture
 *   at once.
 * @property slowestCheckAtOnceMs the slowest of those checks, `null` while
 *   there has been none.
 * @property displaced readings refused because the text was not where its
 *   node said.
 * @property notPainted labels with no text found.
 * @property unsteady web labels whose text had moved since the capture before.
 * @property leftForSettled labels left by a capture taken at once to the next
 *   settled one.
 * @property rereadAfterObstacle labels read again after a window over them
 *   moved.
 * @property recoloured labels recoloured after their control changed colour
 *   with no change of state.
 */
data class CaptureStats(
    val unavailable: CaptureUnavailable? = null,
    val taken: Int = 0,
    val rateLimited: Int = 0,
    val failed: Int = 0,
    val labelsSampled: Int = 0,
    val predicted: Int = 0,
    val confirmed: Int = 0,
    val corrected: Int = 0,
    val unseen: Int = 0,
    val heldBack: Int = 0,
    val checkedAtOnce: Int = 0,
    val slowestCheckAtOnceMs: Long? = null,
    val displaced: Int = 0,
    val notPainted: Int = 0,
    val unsteady: Int = 0,
    val leftForSettled: Int = 0,
    val rereadAfterObstacle: Int = 0,
    val recoloured: Int = 0,
) {
    /** The tallies as one line. */
    @Suppress("CyclomaticComplexMethod")
    fun render(): String = buildString {
        append("colour capture: ")
        // Unavailability is only noted, not short-circuited: every tally after it is printed
        // either way, so a zero reads as zero rather than as missing.
        if (unavailable != null) append("unavailable (").append(unavailable.word).append("), day/night colours; ")
        else append("available; ")
        append(taken).append(" taken, ")
        append(rateLimited).append(" retried after the platform's rate limit, ")
        append(failed).append(" failed, ")
        append(labelsSampled).append(" labels sampled (pixels discarded, never stored); ")
        append(predicted).append(" state flips drawn at once from a sibling, ")
        // As the property docs say, these two are counted among the predicted flips, so they print
        // right after that count.
        append(confirmed).append(" confirmed, ")
        append(corrected).append(" corrected, ")
        append(unseen).append(" unseen around the box; ")
        append(checkedAtOnce).append(" state flips with no sibling looked at by a capture at once")
        // The timing is printed only once a check has run, so with none the clause carries no
        // figure instead of a misleading 0 ms.
        if (slowestCheckAtOnceMs != null) append(" (slowest ").append(slowestCheckAtOnceMs).append(" ms)")
        // Held-back labels are printed here, after the at-once checks, not in declaration order;
        // semicolons separate the groups and commas the items within one.
        append("; ").append(heldBack).append(" labels held back for a capture; ")
        append(displaced).append(" readings refused, the text not where its node said, ")
        append(notPainted).append(" with no text found, ")
        append(unsteady).append(" web labels whose text had moved since the capture before; ")
        append(leftForSettled).append(" labels left by a capture taken at once to the next settled one; ")
        append(rereadAfterObstacle).append(" read again after a window over them moved; ")
        // The line ends with no newline or separator, so whatever joins it decides the break.
        append(recoloured).append(" recoloured after their control changed colour with no change of state")
    }
}
