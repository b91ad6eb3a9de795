/*
 * Plays prepared clips: check() turns a ClipComposition into a ClipVerdict, speak() takes that
 * verdict with text and suspends, and stop() halts playback. A verdict is therefore needed before
 * speaking.
 */
package dev.landarex.voice;

import dev.landarex.core.voice.ClipComposition;
import dev.landarex.core.voice.ClipVerdict;
import dev.landarex.core.voice.OutputAttempt;

import kotlin.coroutines.Continuation;

public interface BundledClips {
    ClipVerdict check(ClipComposition clipComposition);

    /**
     * Suspends; the [OutputAttempt] comes back through the continuation.
     */
    Object speak(ClipVerdict clipVerdict, String text, Continuation<? super OutputAttempt> continuation);

    void stop();
}
