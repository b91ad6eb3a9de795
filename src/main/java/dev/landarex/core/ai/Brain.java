/*
 * An id, a rules version, and a suspending next() that turns a BrainRequest into a BrainReply.
 */
package dev.landarex.core.ai;

import kotlin.coroutines.Continuation;

public interface Brain {
    String getId();

    String getRulesVersion();

    Object next(BrainRequest brainRequest, Continuation<? super BrainReply> continuation);
}
