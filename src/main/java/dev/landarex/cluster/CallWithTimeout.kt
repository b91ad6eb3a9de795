package dev.landarex.cluster

import android.os.DeadObjectException
import dev.landarex.core.cluster.Priv
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.helper.HelperProtocol
import dev.landarex.helper.IVehicleHelper
import kotlinx.coroutines.withTimeoutOrNull

/** Runs one op against a live binder handle and folds its outcome into a [Priv]. */
internal suspend fun callWithTimeout(
    op: HelperOp,
    block: (IVehicleHelper) -> Any?,
    helper: IVehicleHelper,
): Priv<Any?> {
    // Each op has its own deadline from HelperProtocol, so a slow op cannot borrow time from a
    // fast one.
    val timeoutMillis = HelperProtocol.timeoutMillis(op)
    // The timeout bounds the blocking transact; a missed deadline yields null.
    val result = withTimeoutOrNull(timeoutMillis) { runBlockCatching(block, helper) }
    // A missed deadline becomes Unavailable rather than Refused, which puts it with a dead binder:
    // no answer arrived either way.
    if (result == null) return Priv.Unavailable("no answer within the operation's timeout")
    return result.fold(
        onSuccess = { Priv.Ok(it) },
        onFailure = { error ->
            if (error is DeadObjectException) {
                // Only DeadObjectException maps to Unavailable; every other exception becomes
                // Refused with its class name and message.
                Priv.Unavailable("the helper's binder died")
            } else {
                // For example, IllegalStateException("busy") becomes
                // Refused("IllegalStateException: busy").
                Priv.Refused("${error.javaClass.simpleName}: ${error.message}")
            }
        },
    )
}
