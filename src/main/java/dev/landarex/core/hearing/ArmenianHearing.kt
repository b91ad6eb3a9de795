package dev.landarex.core.hearing

import dev.landarex.core.ai.Proposal

/**
 * The verdict on one utterance. One of these outcomes holds:
 *
 *  - a [proposal];
 *  - a [refusal] line;
 *  - a firm no ([declined]);
 *  - nothing understood.
 *
 * A hearing that failed carries [failure] instead. Every path is named in [render].
 */
data class ArmenianHearing(
    /** What the model heard, verbatim. */
    val reading: String?,
    val proposal: Proposal? = null,
    val refusal: String? = null,
    val declined: Boolean = false,
    /** The nearest line the parser saw, if it saw one. */
    val match: HeardMatch? = null,
    /** If set, the hearing itself failed. */
    val failure: String? = null,
    val ms: Long? = null,
) {
    fun render(): String {
        val clock = ms?.let { " $it ms" }.orEmpty()
        // A failure outranks every other field, so a failed hearing never shows a verdict or a
        // match.
        if (failure != null) return "hy failed ($failure)$clock"
        // Double quotes become apostrophes and newlines become spaces so the reading stays on one
        // line inside its quoted field. It is then cut to MAX_READING characters.
        val shown = reading.orEmpty()
            .replace('"', '\'')
            .replace('\n', ' ')
            .take(MAX_READING)
        // The first set field wins: a proposal over a refusal, and a refusal over a firm no.
        val verdict = when {
            proposal != null -> " -> ${proposal.intent.name}"
            refusal != null -> " -> refused"
            declined -> " -> a no"
            else -> " -> not the table's"
        }
        val near = match?.let {
            // This truncates to two decimals rather than rounding, e.g. 0.8765 -> 87.65 -> 87 ->
            // 0.87.
            val score = (it.score * ROUNDING).toInt() / ROUNDING
            val verb = it.verb?.let { v -> " $v" }.orEmpty()
            " \"${it.phrase}\" $score$verb"
        }.orEmpty()
        return "hy \"$shown\"$clock$verdict$near"
    }

    companion object {
        /** The longest rendered reading. */
        private const val MAX_READING = 160
        private const val ROUNDING = 100.0

        fun failed(reason: String, ms: Long? = null) = ArmenianHearing(null, failure = reason, ms = ms)
    }
}
