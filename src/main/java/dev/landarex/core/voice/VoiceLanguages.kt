/*
 * Decides which speech languages the voice offers, depending on whether a phone is connected, and
 * falls back to Russian when a stored choice is not currently offered.
 */
package dev.landarex.core.voice

/**
 * Какие языки голоса предлагаются.
 */
object VoiceLanguages {

    /** Предлагаемые языки; английский — только при подключённом телефоне. */
    fun offered(hasPhone: Boolean): List<SpeechLanguage> =
        buildList {
            add(SpeechLanguage.RUSSIAN)
            add(SpeechLanguage.ARMENIAN)
            // A stored ENGLISH with no phone is not in this list, so effective returns RUSSIAN
            // instead.
            if (hasPhone) add(SpeechLanguage.ENGLISH)
        }

    /**
     * Язык, который фактически звучит: сохранённый, если он сейчас предлагается,
     * иначе русский.
     */
    fun effective(stored: SpeechLanguage, hasPhone: Boolean): SpeechLanguage =
        if (stored in offered(hasPhone)) stored else SpeechLanguage.RUSSIAN
}
