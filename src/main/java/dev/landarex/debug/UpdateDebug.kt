package dev.landarex.debug

import android.content.Context

/**
 * The update screen's debug hooks. This build carries none: the park override stays off, so an
 * install always waits for the car's own P, and [install] keeps nothing.
 */
object UpdateDebug {
    /** Whether a debug override stands in for the car's gear and reads as parked. */
    val parkOverride: Boolean get() = false

    /** Installs the hooks; [republish] would re-publish the parked state after an override change. */
    @Suppress("UNUSED_PARAMETER")
    fun install(context: Context, republish: () -> Unit) = Unit
}
