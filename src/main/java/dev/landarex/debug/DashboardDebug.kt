package dev.landarex.debug

import android.content.Context
import android.view.View
import dev.landarex.cluster.DashboardDebugHooks
import dev.landarex.cluster.DashboardSample

/**
 * The cluster dashboard's debug switches. This build carries none: every switch stays off, so the
 * dashboard shows the car's own readings on the runtime page, hosted as the engine decides, and
 * [install] and [installInPage] keep nothing.
 */
object DashboardDebug {
    /** Whether a debug stand-in for the dashboard activity host is accepted. */
    val standInAccepted: Boolean get() = false

    /** Whether the dashboard is forced into the activity host. */
    val activityHostForced: Boolean get() = false

    /** A page to load instead of the runtime page; null loads the runtime page. */
    val pageOverride: String? get() = null

    /** A debug scenario's sample at [now]; null, so the car's sample is used. */
    @Suppress("UNUSED_PARAMETER")
    fun sample(now: Long): DashboardSample? = null

    /** Installs the debug hooks; [hooks] is what the debug screen would drive. */
    @Suppress("UNUSED_PARAMETER")
    fun install(context: Context, hooks: DashboardDebugHooks) = Unit

    /** Installs the in-page debug tools; [rootView] would give the page's window root. */
    @Suppress("UNUSED_PARAMETER")
    fun installInPage(context: Context, rootView: () -> View?) = Unit
}
