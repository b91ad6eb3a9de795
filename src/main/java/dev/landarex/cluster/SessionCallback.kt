package dev.landarex.cluster

/** Makes one of the page's two calls for an id: kind 0 or any other kind. */
class SessionCallback(private val page: IDashboardPage, private val kind: Int) :
    (Long) -> Unit by { callId ->
        when (kind) {
            // Kind 0 opens; every other kind, negative ones included, closes.
            0 -> page.open(callId)
            else -> page.close(callId)
        }
    }
