package dev.landarex.voice;

import kotlin.coroutines.Continuation;

public interface PcmSink {
    /**
     * Suspends; the Boolean result arrives through the continuation after playback or the timeout.
     */
    Object playAndWait(Pcm pcm, long timeout, Continuation<? super Boolean> continuation);

    void stop();
}
