package dev.landarex.core.voice

object WakeWord {

    /** The token the engine writes for a word outside its vocabulary. */
    const val UNKNOWN = ""

    /** The wake phrase. */
    const val PHRASE = ""

    /** The phrase's words, in the order they must be heard. */
    val WORDS: List<String> = RussianText.normalise(PHRASE).split(' ')

    /** The bar for results read with the full vocabulary. */
    const val FULL_BAR = 0.60

    /** The grammar mode's own, higher bar. */
    const val GRAMMAR_BAR = 0.85

    /** The bar to demand of a result read with [vocabulary]. */
    fun bar(vocabulary: WakeVocabulary): Double = when (vocabulary) {
        WakeVocabulary.FULL -> FULL_BAR
        WakeVocabulary.GRAMMAR -> GRAMMAR_BAR
    }

    /** The grammar the engine is limited to. */
    fun grammar(): List<String> = listOf("")

    /**
     * Reads this phrase out of what the engine heard, if it is there.
     *
     * The phrase's words must be present, in this order, one after the other,
     * with nothing between them.
     */
    fun decide(
        words: List<HeardWord>,
        vocabulary: WakeVocabulary,
        threshold: Double = bar(vocabulary),
    ): WakeDecision {
        val heard = if (vocabulary == WakeVocabulary.FULL)
            words.filterNot { isUnknown(it) }
        else
            words

        // One flat list of spoken words, normalised, each carrying the
        // engine's confidence for it.
        val spoken = heard.flatMap { word ->
            RussianText.normalise(word.text).split(' ')
                .filter { it.isNotEmpty() }
                .map { it to word.confidence }
        }

        if (spoken.size < WORDS.size) return WakeDecision.None

        // Every place the phrase starts. A hearing is allowed the phrase more
        // than once, but it must be the phrase and nothing but it.
        val starts = (0..spoken.size - WORDS.size).filter { at ->
            WORDS.indices.all { spoken[at + it].first == WORDS[it] }
        }
        if (starts.isEmpty()) return WakeDecision.None

        // The surest reading there is.
        val confidence = starts.maxOf { at ->
            WORDS.indices.minOf { spoken[at + it].second }
        }

        if (spoken.size != WORDS.size) {
            // The phrase is there, but not alone in what was heard.
            return WakeDecision.NearWake(confidence, NearWakeReason.NOT_ALONE, threshold)
        }
        if (confidence < threshold) {
            return WakeDecision.NearWake(confidence, NearWakeReason.BELOW_THE_BAR, threshold)
        }
        return WakeDecision.Wake(confidence)
    }

    private fun isUnknown(word: HeardWord): Boolean = word.text.trim().equals(UNKNOWN, ignoreCase = true)

    /** The transcript with every leading match of [LEADING] removed. */
    fun stripLeading(transcript: String): String {
        var rest = transcript
        while (true) {
            val trimmed = rest.trimStart()
            val match = LEADING.find(trimmed)
            if (match == null) return trimmed
            rest = trimmed.substring(match.range.last + 1)
        }
    }

    /** Matched and stripped from the start of a transcript. */
    private val LEADING = Regex(
        "",
        RegexOption.IGNORE_CASE,
    )
}
