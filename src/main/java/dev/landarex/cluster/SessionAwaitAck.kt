package dev.landarex.cluster

import android.os.RemoteException
import android.util.Log

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Make `call` with [callId] and wait until the page acks it. A call the page's process did not
 * take is logged and its ack forgotten.
 */
internal suspend fun DashboardHost.Session.awaitAck(callId: Long, call: (Long) -> Unit): Boolean =
    suspendCancellableCoroutine<Boolean> { opened ->
        acks[callId] = { if (opened.isActive) opened.resume(true) }
        // The ack is registered before the call, so an ack that arrives while the call is still
        // running finds it.
        try {
            call(callId)
        } catch (e: RemoteException) {
            Log.w("LandaRex.dashboard", "the page's process did not take a call", e)
            // With the entry removed, a late ack for this id finds nothing to invoke.
            acks.remove(callId)
            if (opened.isActive) opened.resume(false)
        }
    }
