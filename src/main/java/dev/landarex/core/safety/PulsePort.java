package dev.landarex.core.safety;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** The pulse surface as the core sees it: the read, the write and the delay. */
public interface PulsePort {
    /**
     * These are suspend-style signatures. Each result comes back either as the return value or
     * through continuation.
     */
    Object state(Continuation<? super Integer> continuation);

    Object write(int command, Continuation<? super Integer> continuation);

    Object pause(long millis, Continuation<? super Unit> continuation);
}
