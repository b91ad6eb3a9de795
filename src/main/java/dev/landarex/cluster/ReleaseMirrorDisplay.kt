package dev.landarex.cluster

/** Releases virtual display [id] through [port]. */
internal suspend fun releaseMirrorDisplay(port: HelperClusterPort, id: Int) {
    // Any exception from releaseVirtualDisplay reaches the caller, because nothing here catches
    // it.
    port.releaseVirtualDisplay(id)
}
