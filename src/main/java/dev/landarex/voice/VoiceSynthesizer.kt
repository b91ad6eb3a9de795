package dev.landarex.voice

import dev.landarex.core.voice.ClipComposition
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.UtteranceNote

/**
 * Speaks a line of text and suspends until the clip has finished.
 */
interface VoiceSynthesizer {
    /**
     * Implementations must accept a null composition: it is the default here, and the default
     * speakPremium passes its own composition through unchanged.
     */
    suspend fun speakAndWait(text: String, language: SpeechLanguage, composition: ClipComposition? = null): UtteranceNote

    /**
     * Speaks [text] with the Premium voice.
     *
     * The default ignores [output] and speaks through [speakAndWait].
     */
    suspend fun speakPremium(
        text: String,
        language: SpeechLanguage,
        composition: ClipComposition?,
        output: SpeechOutput,
    ): UtteranceNote = speakAndWait(text, language, composition)

    /** Stops an utterance in progress. */
    fun stop()

    fun shutdown()
}
