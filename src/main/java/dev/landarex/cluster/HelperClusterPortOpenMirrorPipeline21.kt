package dev.landarex.cluster

/** Releases virtual display [id]; launched from [HelperClusterPort.openMirrorPipeline]. */
internal suspend fun releaseMirrorDisplay(port: HelperClusterPort, id: Int) {
    // Any exception from releaseVirtualDisplay reaches the caller, because nothing here catches
    // it.
    port.releaseVirtualDisplay(id)
}
