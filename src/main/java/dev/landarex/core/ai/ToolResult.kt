package dev.landarex.core.ai

/**
 * What a tool hands back to the model: the text it said, whether it worked, and (if not) why.
 *
 * [text] is small by construction. [clip] enforces that on the way in rather than trusting every tool to restrain itself.
 */
data class ToolResult(val text: String, val ok: Boolean, val failure: ToolFailure? = null) {
    companion object {
        const val MAX_CHARS = 400

        /** The text a tool produced, clipped to [MAX_CHARS]. */
        fun clip(text: String): String {
            // Trimming first keeps surrounding whitespace from spending the budget.
            val t = text.trim()
            if (t.length <= MAX_CHARS) return t
            // Cut on a word boundary where there is one close enough, so the model reads
            // a phrase rather than the stub of one. A word that runs the whole budget
            // cannot be kept whole, and clipping mid-word is still clipping.
            var cut = t.substring(0, MAX_CHARS - 1)
            // One character is held back for the ellipsis, so a clipped result is at most 399
            // characters plus "…", never over MAX_CHARS.
            val word = cut.lastIndexOf(' ')
            // A space at index 200 or earlier would discard too much, so the cut then stays at 399
            // characters, mid-word.
            if (word > MAX_CHARS / 2) cut = cut.substring(0, word)
            // The ellipsis stands for the missing tail, so a cut that ran into punctuation
            // does not leave one behind.
            return cut.trimEnd(',', ';', ' ') + "…"
        }

        /** A failed result. [text] is usually left to default from [failure], so the model reads a reason rather than an error trace. */
        fun failed(failure: ToolFailure, text: String = textOf(failure)) =
            ToolResult(clip(text), ok = false, failure = failure)

        /**
         * Successful text is clipped too, so no result reaches the model over MAX_CHARS.
         */
        fun ok(text: String) = ToolResult(clip(text), ok = true)

        /** The default model-facing words for a failure: enough to tell the user, not enough to leak a stack trace. */
        fun textOf(failure: ToolFailure): String = when (failure) {
            // This when is exhaustive, so a new ToolFailure will not compile until it has words
            // here.
            ToolFailure.NO_CONNECTION -> "нет связи"
            ToolFailure.TIMEOUT -> "нет ответа, попробуйте позже"
            ToolFailure.NOT_FOUND -> "ничего не найдено"
            ToolFailure.UNKNOWN_PLACE -> "Не знаю такого места"
            ToolFailure.NO_POSITION -> "положение машины неизвестно"
            ToolFailure.BAD_ARGUMENT -> "неверный запрос"
            ToolFailure.FAILED -> "не получилось"
        }
    }
}
