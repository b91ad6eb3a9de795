package dev.landarex.cluster

import android.os.RemoteException
import android.util.Log
import android.view.Surface

import dev.landarex.core.cluster.MapDisplaySpec
import dev.landarex.core.cluster.PanelRect

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Ask the page to open the map in [rect] at [output]'s size and wait for its surface. `null` when
 * the page is gone, did not take the call, or has none to give.
 */
internal suspend fun DashboardHost.Session.openMapSurface(
    callId: Long,
    page: IDashboardPage,
    rect: PanelRect,
    output: MapDisplaySpec,
): Surface? = suspendCancellableCoroutine<Surface?> { surface ->
    mapWaits[callId] = { if (surface.isActive) surface.resume(it) }
    // The waiter is registered before openMap, so a surface sent during the call is not lost.
    var delivered = false
    if (gone == null) {
        try {
            page.openMap(callId, rect.left, rect.top, rect.right, rect.bottom, output.widthPx, output.heightPx)
            delivered = true
        } catch (e: RemoteException) {
            Log.w("LandaRex.dashboard", "the page's process did not take a call", e)
        }
    }
    // If the page is gone or the call threw, the wait ends here with null and does not wait on a
    // surface that never comes.
    if (!delivered) mapWaits.remove(callId)?.invoke(null)
}
