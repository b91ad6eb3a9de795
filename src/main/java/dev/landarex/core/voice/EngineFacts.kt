package dev.landarex.core.voice

/**
 * One speech service's facts: what it answered for each language the client
 * surveys. [answers] holds only what the service actually answered.
 */
data class EngineFacts(
    val packageName: String,
    val label: String,
    val bound: Boolean,
    val answers: Map<SpeechLanguage, LanguageAnswer> = emptyMap(),
) {
    /** The answer for [language], or a "not asked" answer when none arrived. */
    fun answer(language: SpeechLanguage): LanguageAnswer =
        answers[language] ?: LanguageAnswer(null)
}
