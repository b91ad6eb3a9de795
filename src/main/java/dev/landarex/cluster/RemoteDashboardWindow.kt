package dev.landarex.cluster

import android.view.Surface

/**
 * A [PanelWindow] whose surface is supplied from outside this process; closing it hands it back to
 * the [host].
 */
class RemoteDashboardWindow(
    private val host: DashboardHost,
    internal val sessionId: Long,
) : PanelWindow {

    @Volatile
    override var onSurfaceLost: (() -> Unit)? = null

    /**
     * Volatile so a surface set on one thread is seen by readers on another; only this module
     * assigns it.
     */
    @Volatile
    override var surface: Surface? = null
        internal set

    override suspend fun close() {
        host.release(this)
    }
}
