package dev.landarex.cluster

import android.view.Surface

/** A window on the cluster panel whose surface a display is built on. */
interface PanelWindow {
    var onSurfaceLost: (() -> Unit)?

    /** The frame's backing surface. */
    val surface: Surface?

    /** Suspending close of the panel window. */
    suspend fun close()
}
