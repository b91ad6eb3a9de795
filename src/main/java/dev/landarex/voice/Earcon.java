/*
 * One suspending play call that completes with Unit through the continuation.
 */
package dev.landarex.voice;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface Earcon {
    Object play(Continuation<? super Unit> continuation);
}
