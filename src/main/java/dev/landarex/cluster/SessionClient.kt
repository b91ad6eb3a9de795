/*
 * Routes the page's callbacks into the shared session. Each id-keyed callback removes its waiter
 * from acks, pending or mapWaits before running it, so a repeated or unknown id does nothing.
 * Every loss report ends in onGone.
 */
package dev.landarex.cluster

import android.view.Surface

class SessionClient(private val session: DashboardHost.Session) : IDashboardPageClient.Stub() {

    override fun opened(pid: Int, ok: Boolean, error: String?) {
        session.pid = pid
        // Completes with null on success. On failure it completes with the page's error, or with a
        // default text when the page sent none.
        session.opened.complete(if (ok) null else error ?: "the page's window could not be put on the panel")
    }

    override fun acked(callId: Long) {
        session.acks.remove(callId)?.invoke()
    }

    override fun answered(callId: Long, error: String?) {
        session.watch.answered(callId)
        session.pending.remove(callId)?.invoke(error)
    }

    override fun mapSurface(callId: Long, surface: Surface?) {
        session.mapWaits.remove(callId)?.invoke(surface)
    }

    override fun pageGone(error: String?) {
        val reason = error ?: "the page went away"
        // The theme is set aside only when the session is shown and is neither already gone nor
        // closed.
        if (session.shown && session.gone == null && !session.closed) {
            session.setAside(session.mounted?.themeId, reason)
        }
        session.onGone(reason)
    }

    override fun hostGone(error: String?) {
        session.hostFailed = true
        session.onGone(error ?: "the dashboard's activity went away")
    }

    override fun surfaceLost() {
        session.onGone("the map's surface was destroyed")
    }

    override fun mapFrames(delivered: Long) {
        session.mapFramesTotal = delivered
    }
}
