package dev.landarex.voice

import android.media.AudioAttributes
import dev.landarex.core.voice.SpeechLanguage
import java.util.Locale

/** The audio attributes every spoken reply plays with: the assistant's speech. */
object SpeechAudio {
    val attributes: AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ASSISTANT)
        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
        .build()

    /** The locale a speech engine is asked for, from the language's BCP-47 tag. */
    fun localeOf(language: SpeechLanguage): Locale = Locale.forLanguageTag(language.tag)
}
