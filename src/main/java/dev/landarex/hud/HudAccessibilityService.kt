package dev.landarex.hud

import android.accessibilityservice.AccessibilityServiceInfo
import android.os.SystemClock
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import dagger.hilt.android.AndroidEntryPoint
import dev.landarex.core.hud.GuidanceNumbers
import dev.landarex.core.hud.GuidanceSourceKind
import dev.landarex.core.hud.GuidanceStore
import dev.landarex.core.hud.GuidanceUpdate
import dev.landarex.core.hud.HazardAlert
import dev.landarex.core.hud.HazardKind
import dev.landarex.core.hud.RoundaboutExit
import dev.landarex.core.hud.ScreenWidgetIds
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.start.StartSignal
import dev.landarex.licence.LicenceGate
import dev.landarex.service.ProcessLifetime
import javax.inject.Inject

/**
 * Reads the guidance a navigation app paints on its own screen.
 *
 * Widget identifiers are always user-configurable
 * (`HudSourceConfig.widgets`) and nothing in this class hard-codes them. When
 * nothing is configured we touch nothing.
 */
@AndroidEntryPoint
class HudAccessibilityService : Hilt_HudAccessibilityService() {

    @Inject lateinit var config: HudSourceConfig
    @Inject lateinit var store: GuidanceStore
    @Inject lateinit var gate: LicenceGate
    @Inject lateinit var lifetime: ProcessLifetime

    /**
     * Uptime, not wall-clock time, so a clock change cannot stall or burst the sampling.
     */
    private var lastReadUptime: Long = 0L

    override fun onServiceConnected() {
        super.onServiceConnected()
        lifetime.claim(StartSignal.SYSTEM_BOUND_SERVICE)
        connected = true
        // Applied now for this connection. The stored lambda lets refreshEventFilter re-apply it
        // later without a reference to this instance.
        narrowEventFilter()
        applyFilter = { narrowEventFilter() }
    }

    /**
     * Narrow which applications may wake this service: only the guidance sources
     * the user configured.
     */
    private fun narrowEventFilter() {
        runCatching {
            // The list only reaches the system when serviceInfo is assigned back. Changing the
            // returned object alone is not enough.
            serviceInfo = serviceInfo?.apply {
                packageNames = config.guidanceSources.toTypedArray()
            }
        }.onFailure {
            Log.w(TAG, "could not narrow the event filter: ${it.message}")
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (!wanted) return
        // Checked on every event, so a licence or feature change takes effect without rebinding.
        if (!gate.allows(GatedEntry.HUD_GUIDANCE_READERS) || !gate.features.value.hudGuidance) return
        event ?: return

        val source = event.packageName?.toString()
        if (!config.isGuidanceSource(source)) return

        // A map redraws far faster than guidance changes: sample it.
        val now = SystemClock.uptimeMillis()
        // Dropped events are not queued: a change painted between samples is seen only on a later
        // event. The slot is used up even if the read below fails.
        if (now - lastReadUptime < SAMPLE_INTERVAL_MS) return
        lastReadUptime = now

        // Any exception from reading is logged and swallowed, so one bad tree does not stop later
        // events.
        runCatching { read(event, source!!) }.onFailure {
            Log.d(TAG, "screen read failed: ${it.message}")
        }
    }

    private fun read(event: AccessibilityEvent, sourcePackage: String) {
        val ids = config.overrides.widgets
        if (!ids.isConfigured) {
            // Without configured widget identifiers, read nothing.
            unconfigured = true
            return
        }
        unconfigured = false

        val root = runCatching { rootInActiveWindow }.getOrNull()
        // The active window's tree is used only when it belongs to the app that raised the event,
        // never another app's.
        if (root != null && root.packageName?.toString() == sourcePackage) {
            try {
                val update = harvest(root, ids, sourcePackage)
                if (update.carriesSignal) {
                    store.noteGuidanceWindow()
                    store.apply(update, System.currentTimeMillis())
                } else {
                    // Only this path reports that no guidance is showing. A fallback read that
                    // finds nothing reports nothing.
                    store.noteNoGuidanceWindow(System.currentTimeMillis())
                }
            } finally {
                // Recycled even when harvest throws.
                recycle(root)
            }
            return
        }

        recycle(root)
        // The active window belongs to someone else: climb from the event's own
        // source instead.
        val anchor = climbToRoot(event) ?: return
        try {
            val update = harvest(anchor, ids, sourcePackage)
            if (update.carriesSignal) {
                store.noteGuidanceWindow()
                store.apply(update, System.currentTimeMillis())
            }
        } finally {
            recycle(anchor)
        }
    }

    private fun harvest(root: AccessibilityNodeInfo, ids: ScreenWidgetIds, sourcePackage: String): GuidanceUpdate {
        val instruction = text(root, ids.manoeuvre)
        // When no exit widget yields text, the instruction itself is parsed for an exit ordinal.
        val ordinal = text(root, ids.roundaboutExit) ?: instruction

        // A phrase match of 0 means no match; a match of 13 with a parsed exit
        // defers to that exit's own manoeuvre.
        val phrase = config.overrides.screenPhrases.match(instruction)
        val exit = RoundaboutExit.parse(ordinal)
        // For example, phrase 13 with exit parsed takes the exit's manoeuvre, while phrase 13 with
        // no exit stays 13.
        val manoeuvre = if (phrase == 13 && exit != null) {
            RoundaboutExit.manoeuvreFor(exit)
        } else if (phrase != 0) {
            phrase
        } else {
            null
        }

        val hazardLabel = text(root, ids.hazard)
        // Any non-blank label becomes a speed-camera alert. The label text itself is not kept.
        val hazardAlert = if (hazardLabel.isNullOrBlank()) {
            null
        } else {
            HazardAlert(HazardKind.SPEED_CAMERA, GuidanceNumbers.distanceMetres(text(root, ids.hazardDistance)))
        }

        return GuidanceUpdate(
            source = GuidanceSourceKind.SCREEN,
            sourcePackage = sourcePackage,
            manoeuvre = manoeuvre,
            roundaboutExit = exit,
            distanceMetres = GuidanceNumbers.distanceMetres(text(root, ids.distance), text(root, ids.distanceUnit)),
            roadName = text(root, ids.nextRoad),
            remainingMetres = GuidanceNumbers.distanceMetres(text(root, ids.routeRemainingDistance)),
            remainingSeconds = GuidanceNumbers.durationSeconds(text(root, ids.routeRemainingTime)),
            speedLimitKmh = GuidanceNumbers.speedLimitKmh(text(root, ids.speedLimit)),
            hazard = hazardAlert,
        )
    }

    /** A widget's readable text: its text first, then its content description. */
    private fun text(root: AccessibilityNodeInfo, viewId: String): String? {
        // A blank identifier means that widget is not configured, so no lookup is made.
        if (viewId.isBlank()) return null
        val nodes = runCatching { root.findAccessibilityNodeInfosByViewId(viewId) }.getOrNull()
            ?: return null
        try {
            // The first node with readable text wins. Every returned node is recycled, including
            // those never read.
            for (node in nodes) {
                val value = node?.text?.toString()?.takeIf { it.isNotBlank() }
                    ?: node?.contentDescription?.toString()?.takeIf { it.isNotBlank() }
                if (value != null) return value
            }
            return null
        } finally {
            nodes.forEach { recycle(it) }
        }
    }

    /**
     * The topmost ancestor of the event's source, climbing at most [MAX_CLIMB]
     * levels. The event's source is recycled here unless it is the node returned.
     */
    private fun climbToRoot(event: AccessibilityEvent): AccessibilityNodeInfo? {
        val source = runCatching { event.source }.getOrNull() ?: return null
        var node = source
        repeat(MAX_CLIMB) {
            // Stops at the first node with no parent, or whose parent lookup fails. After
            // MAX_CLIMB steps the node reached is returned even if it still has a parent.
            val parent = runCatching { node.parent }.getOrNull() ?: return node
            // The source and intermediate ancestors are recycled, and only the returned node is
            // left for the caller.
            recycle(node)
            node = parent
        }
        return node
    }

    private fun recycle(node: AccessibilityNodeInfo?) {
        if (node != null) runCatching { node.recycle() }
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        // Clearing the lambda releases this instance and makes refreshEventFilter do nothing until
        // the next connection.
        connected = false
        applyFilter = null
        super.onDestroy()
    }

    companion object {
        private const val TAG = "LandaRex.hud"

        /** At most four screen reads a second. */
        private const val SAMPLE_INTERVAL_MS = 250L

        /** Walking up the window tree is bounded so a pathological one cannot spin us. */
        private const val MAX_CLIMB = 20

        /** Whether screen reading is requested. */
        @Volatile
        var wanted: Boolean = false

        /** True once the system has bound this service. */
        @Volatile
        var connected: Boolean = false
            private set

        /** True when the last read found no widget identifiers configured. */
        @Volatile
        var unconfigured: Boolean = false
            private set

        /**
         * When set by a live connection, narrow [AccessibilityServiceInfo.packageNames]
         * to the configured guidance sources.
         */
        @Volatile
        private var applyFilter: (() -> Unit)? = null

        /** Re-reads the configured sources into the event filter, now. */
        fun refreshEventFilter() {
            applyFilter?.invoke()
        }

        /** Diagnostics-facing description of the service state, from shared state only. */
        fun state(): String = when {
            // The first failing condition is reported. The unconfigured state reflects only the
            // most recent read.
            !wanted -> "not requested"
            !connected -> "requested, not bound"
            unconfigured -> "bound, but no widget identifiers configured (spec 04 s12.1)"
            else -> "bound"
        }
    }
}
