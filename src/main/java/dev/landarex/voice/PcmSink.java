package dev.landarex.voice;

import dev.landarex.core.ai.Pcm;
import kotlin.coroutines.Continuation;

public interface PcmSink {
    /**
     * Suspends; the [Waited] result arrives through the continuation after playback or the timeout.
     */
    Object playAndWait(Pcm pcm, long timeout, Continuation<? super Waited> continuation);

    void stop();
}
