package dev.landarex.core.cluster

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One deadline per ask.
 */
object PageCall {
    /**
     * Hand the ask to [send], wait for either its reply or [timeoutMs], whichever comes first.
     * A null reply is [PageAnswer.Gone]; no reply in time is [PageAnswer.Silent].
     */
    suspend fun ask(timeoutMs: Long, send: (reply: (String?) -> Unit) -> Unit): PageAnswer =
        withTimeoutOrNull(timeoutMs.coerceAtLeast(1L)) {
            // The deadline is at least 1 ms, so a zero or negative timeout still calls send rather
            // than coming back Silent at once.
            suspendCancellableCoroutine<PageAnswer> { cont ->
                send { json ->
                    if (cont.isActive) {
                        // A reply after the deadline, or a second reply, is dropped.
                        cont.resume(if (json == null) PageAnswer.Gone else PageAnswer.Said(json))
                    }
                }
            }
        } ?: PageAnswer.Silent
}
