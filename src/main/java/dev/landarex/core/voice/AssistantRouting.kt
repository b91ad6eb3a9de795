package dev.landarex.core.voice

/**
 * Which replies ask first instead of acting.
 *
 * The rule reads the words it already has rather than understanding them further.
 */
object AssistantRouting {
    /**
     * True when the reply, fillers aside, contains one of the intent's own words that is not an
     * affirmation.
     */
    fun hasContentWord(
        intent: VoiceIntent,
        reply: String,
    ): Boolean {
        val words = VoiceGrammar.ownWords(intent)
        val spoken =
            RussianText.normalise(reply).split(' ').filter { it.isNotEmpty() }.filter { it !in VoiceGrammar.FILLER_WORDS }
        return spoken.any { it in words && it !in VoiceGrammar.AFFIRM_WORDS }
    }

    /**
     * True when the transcript contains one of the complaint words.
     */
    fun complaint(transcript: String): Boolean = RussianText.normalise(transcript).split(' ').any { it in COMPLAINT_WORDS }

    private val COMPLAINT_WORDS =
        setOf(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
        )

    /** True when the assistant should ask before acting at this band. */
    fun asks(band: ConfidenceBand) = band != ConfidenceBand.HIGH
}
