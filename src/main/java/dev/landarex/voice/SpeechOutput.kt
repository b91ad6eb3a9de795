package dev.landarex.voice

import dev.landarex.core.voice.OutputAttempt
import dev.landarex.core.voice.OutputReadiness
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.SpeechOutputKind

interface SpeechOutput {
    val kind: SpeechOutputKind

    /**
     * Synchronous check for a given text and language, separate from the suspending speakAndWait.
     */
    fun readiness(text: String, language: SpeechLanguage): OutputReadiness

    suspend fun speakAndWait(text: String, language: SpeechLanguage): OutputAttempt

    fun stop()
}
