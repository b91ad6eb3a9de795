package dev.landarex.voice;

import dev.landarex.core.voice.OutputReadiness;
import dev.landarex.core.voice.SpeechLanguage;
import dev.landarex.core.voice.SpeechOutputKind;

import kotlin.coroutines.Continuation;

public interface SpeechOutput {
    SpeechOutputKind getKind();

    /**
     * Synchronous check for a given text and language, separate from the suspending speakAndWait.
     */
    OutputReadiness readiness(String text, SpeechLanguage speechLanguage);

    Object speakAndWait(String text, SpeechLanguage speechLanguage, Continuation continuation);

    void stop();
}
