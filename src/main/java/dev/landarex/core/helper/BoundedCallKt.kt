@file:JvmName("BoundedCallKt")

package dev.landarex.core.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs [block] in [scope] and waits at most [timeoutMillis] for its result.
 *
 * On timeout the deferred is cancelled and null is returned. Cancelling does not stop a block that
 * is blocked in a call; the caller simply stops waiting for it.
 */
internal suspend fun <T> awaitBlocking(scope: CoroutineScope, timeoutMillis: Long, block: () -> T): T? {
    // The block runs in [scope], not the caller's context, so when the wait is abandoned its
    // lifetime is left to [scope].
    val parked = scope.async { block() }
    // A block that returns null looks the same as a timeout. The cancel() below then hits an
    // already completed deferred.
    val result = withTimeoutOrNull(timeoutMillis) { parked.await() }
    // Deliberately NOT joined: the caller must not wait for the block to finish.
    if (result == null) parked.cancel()
    return result
}
