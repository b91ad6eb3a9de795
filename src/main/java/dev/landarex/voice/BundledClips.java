package dev.landarex.voice;

import dev.landarex.core.voice.ClipComposition;
import dev.landarex.core.voice.ClipVerdict;

import kotlin.coroutines.Continuation;

public interface BundledClips {
    ClipVerdict check(ClipComposition clipComposition);

    /**
     * Suspends; the Boolean result comes back through the continuation.
     */
    Object speak(ClipVerdict clipVerdict, String text, Continuation<? super Boolean> continuation);

    void stop();
}
