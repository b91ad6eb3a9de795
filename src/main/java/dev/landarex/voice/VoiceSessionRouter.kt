package dev.landarex.voice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display

import dagger.Lazy

import dev.landarex.core.voice.HostLate
import dev.landarex.core.voice.HostPlacement
import dev.landarex.core.voice.MicProbeResult
import dev.landarex.core.voice.PressOver
import dev.landarex.core.voice.PressTimes
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.core.voice.VoiceMicPath
import dev.landarex.core.voice.VoicePanelHost
import dev.landarex.core.voice.VoicePathFallback
import dev.landarex.core.voice.VoicePathRules
import dev.landarex.core.voice.VoicePress
import dev.landarex.core.voice.VoiceRoute
import dev.landarex.core.voice.press
import dev.landarex.ui.InAppVoicePanels
import dev.landarex.ui.VoiceViewModel
import dev.landarex.widget.AppVisibility

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Decides which microphone source to use for each assistant session, and keeps the session
 * activity and the panel window in step with that choice.
 */
class VoiceSessionRouter(
    private val context: Context,
    private val appVisibility: AppVisibility,
    private val controller: Lazy<VoiceController>,
    private val scope: CoroutineScope,
) {

    /** The result of the most recent direct-capture probe, kept in memory only. */
    @Volatile var lastProbe: MicProbeResult? = null
        private set

    /** When [lastProbe] was taken, in seconds since the epoch. */
    @Volatile var lastProbeAtSeconds: Long? = null
        private set

    /** One panel window at a time, reused across sessions. */
    private var panel: VoicePanelWindow? = null

    /** The session that owns the press, if any. */
    private var route: Route? = null

    private val probe = MicAccessProbe(context)

    /**
     * Route and panel state is only changed on this thread; callbacks from other threads post
     * here.
     */
    private val main = Handler(Looper.getMainLooper())

    init {
        // Removes the path file an earlier version kept.
        scope.launch {
            runCatching { File(context.filesDir, OLD_FILE_NAME).delete() }
        }

        // This callback is shared by the service, so the router that sets it last receives it.
        VoiceMicService.onPromoted = {
            // Once the microphone service is in the foreground, a host waiting to step aside does so.
            main.post {
                val r = route
                if (r?.stepAsideWhenMicHeld == true) stepAside(r)
            }
        }

        VoiceMicService.onRefused = {
            // Records that the microphone service was refused.
            main.post {
                val r = route
                if (r != null) {
                    if (VoicePathFallback.MIC_SERVICE_REFUSED !in r.fallbacks) {
                        r.fallbacks += VoicePathFallback.MIC_SERVICE_REFUSED
                    }
                    r.publish()
                }
            }
        }
    }

    /** Takes the panel window down. */
    fun coolPanel() {
        main.post {
            // The panel is only touched on the main thread, so this is posted too.
            panel?.hide()
            panel = null
        }
    }

    /** Whether the running session's panel is shown over another app. */
    fun panelOverAnotherApp(): Boolean {
        val r = route ?: return false
        // A route alone is not enough; the controller's session must still be active.
        return r.overAnotherApp && controller.get().sessionActive()
    }

    fun warmPanel() {
        // Builds the panel window ahead of the next press.
        main.postDelayed({
            // Checked when the delay runs, not when it was posted.
            if (controller.get().enabled) panelWindow()
        }, PANEL_WARM_DELAY_MS)
    }

    /** The assist button pressed again while [host] is showing. */
    fun assistAgain(host: VoiceSessionHost, times: PressTimes): Boolean {
        val sameHost = route?.host?.get() === host
        val controller = controller.get()
        if (controller.enabled && controller.sessionActive()) {
            // A session is running: this press cancels it.
            VoicePressClock.pressed(VoiceEntry.ASSIST, times)
            controller.cancelSession()
            return sameHost
        }
        // The previous hold, if its session already ended, must not be reused: it has a host and a
        // live service, and neither belongs to this press.
        if (sameHost) {
            // Clearing the previous route's host and service flag keeps its end(), which the
            // replacing press runs, from finishing this host or stopping the microphone service
            // the new route is about to take over.
            route!!.host = null
            route!!.micService = false
        }
        val started = assistPress(times)
        if (started != null && hold(started, host)) return true
        // A refused start must leave nothing of the one that came before it either.
        if (sameHost) VoiceMicService.stop(context)
        return false
    }

    /** The session activity came up; this is the session it was asked for. */
    fun attachHost(host: VoiceSessionHost, entry: VoiceEntry, times: PressTimes): Boolean {
        // ASSIST starts a new route; other entries attach to the route their press already
        // started.
        val r = if (entry == VoiceEntry.ASSIST) assistPress(times) else route
        return r?.let { hold(it, host) } ?: false
    }

    /** The host went away; a session still running falls back to the panel window. */
    fun detachHost(host: VoiceSessionHost, finished: Boolean) {
        val r = route ?: return
        if (r.host?.get() !== host) return
        r.host = null
        // The flag lets the fallback to the panel window happen at most once per route.
        if (!finished && running(r) && VoicePathFallback.PANEL_CLOSED_EARLY !in r.fallbacks) {
            r.fallbacks += VoicePathFallback.PANEL_CLOSED_EARLY
            showWindow(r)
            // Without a window the panel stays as it was.
            if (r.window != null) r.panel = VoicePanelHost.KEY_SERVICE_WINDOW
            r.publish()
        }
    }

    /** A session host came up on another display; the session activity is launched again on the default one. */
    fun moveToDefaultDisplay(entry: VoiceEntry, times: PressTimes) {
        // An ASSIST entry starts a fresh route and shows its card while the activity is
        // relaunched.
        val r = if (entry == VoiceEntry.ASSIST) assistPress(times)?.also { showWindow(it) } else route
        if (r == null) return
        // Only a route still waiting for its host is relaunched; moves is read back by placement
        // for entries other than ASSIST.
        if (r.path == VoiceMicPath.SESSION_ACTIVITY && r.host == null) {
            Log.w(TAG, "a session host came up on another display; moving the session to the default display")
            r.moves += 1
            if (VoicePathFallback.MOVED_TO_DEFAULT_DISPLAY !in r.fallbacks) {
                r.fallbacks += VoicePathFallback.MOVED_TO_DEFAULT_DISPLAY
            }
            r.publish()
            // The old timer is removed because launchSessionActivity arms a new one.
            r.hostTimeout?.let { main.removeCallbacks(it) }
            launchSessionActivity(r)
        }
    }

    /** A voice press from [entry]. */
    fun onPress(entry: VoiceEntry, times: PressTimes = PressTimes.NONE) {
        if (!controller.get().enabled) return
        // The press is timed before the probe runs.
        VoicePressClock.pressed(entry, times)
        if (!overThePrevious()) return

        val inForeground = appOpen()
        val forcedPath = debugForcedPath()

        // With the app closed, the session is shown over another app.
        val r = Route(entry, overAnotherApp = !inForeground)
        // The path counts as forced only when the rules still choose it with no probe run, so a
        // forced path the rules override is not reported as forced.
        r.forced = forcedPath != null &&
            VoicePathRules.choose(inForeground, entry, MicProbeResult.NOT_RUN, forcedPath) == forcedPath
        // The session is started before any window is shown, so a refused start leaves no card up.
        if (!start(r)) return
        // The card is shown before the probe runs, so something is on screen while the path is
        // still undecided.
        if (!inForeground) showWindow(r)

        if (!VoicePathRules.needsProbe(inForeground, entry, forcedPath)) {
            go(r, VoicePathRules.choose(inForeground, entry, MicProbeResult.NOT_RUN, forcedPath))
            return
        }
        scope.launch {
            val report = probe.run()
            // The last probe is recorded even when the route that asked for it is already gone.
            lastProbe = report.result
            lastProbeAtSeconds = nowSeconds()
            Log.i(TAG, "direct-capture probe: ${report.result} in ${report.millis} ms")
            main.post {
                // The probe ran off the main thread; a press or end that happened meanwhile has
                // replaced this route, and its result is then dropped.
                if (route !== r) return@post
                r.probe = report.result
                r.probeMillis = report.millis
                r.publish()
                go(r, VoicePathRules.choose(inForeground, entry, report.result, forcedPath))
            }
        }
    }

    /** Commits [r] to [chosen] and sets up its panel and microphone. */
    private fun go(r: Route, chosen: VoiceMicPath) {
        r.path = chosen
        r.panel = VoicePathRules.panelFor(chosen)
        when (chosen) {
            VoiceMicPath.APP_OPEN -> {
                // The app is open; no session activity is launched, so this does not wait on one.
                hideWindow(r)
                // Without an in-app panel hosted, nothing shows the session.
                if (!InAppVoicePanels.INSTANCE.hosted) r.panel = VoicePanelHost.NONE
                r.publish()
                r.session.micReady.complete(true)
            }
            VoiceMicPath.DIRECT -> {
                // DIRECT with no card leaves the session without a visible panel.
                if (r.window == null) r.panel = VoicePanelHost.NONE
                r.publish()
                r.session.micReady.complete(true)
            }
            VoiceMicPath.SESSION_ACTIVITY -> {
                r.publish()
                launchSessionActivity(r)
            }
        }
    }

    /** Launches the session activity on the default display and arms the host timeout. */
    private fun launchSessionActivity(r: Route) {
        val intent = Intent(context, VoiceSessionActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        val options = ActivityOptions.makeBasic().setLaunchDisplayId(Display.DEFAULT_DISPLAY)
        val launched = runCatching { context.startActivity(intent, options.toBundle()) }
        if (launched.isFailure) Log.w(TAG, "the session activity was refused", launched.exceptionOrNull())
        // A refused start is already a failure: none of the grace is owed to it.
        val wait = if (launched.isSuccess) HOST_TIMEOUT_MS else 0L
        val onLate = Runnable { onHostLate(r, activityStarted = launched.isSuccess) }
        r.hostTimeout = onLate
        main.postDelayed(onLate, wait)
    }

    /** Whether [it]'s session job is still running. */
    private fun running(it: Route): Boolean =
        it.job?.isActive == true && controller.get().sessionActive()

    private fun onHostLate(r: Route, activityStarted: Boolean) {
        // Every gate is re-checked on the main thread, where they could all have moved.
        if (route !== r || r.host != null || !running(r)) return
        when (VoicePathRules.onHostLate(r.probe)) {
            HostLate.KEEP_WAITING -> {
                // A direct capture would be silenced, so the activity gets more time.
                Log.w(TAG, "the session activity is late, and a direct capture would be silenced; waiting for it")
                r.waitedLate = true
                val giveUp = Runnable {
                    if (route === r && r.host == null) {
                        Log.w(TAG, "the session activity never came up; the session says it has no microphone")
                        r.fallbacks += VoicePathFallback.HOST_NEVER_SHOWN
                        r.publish()
                        r.session.micReady.complete(false)
                    }
                }
                r.hostTimeout = giveUp
                // When the activity never started there is nothing to wait for, so giving up is
                // not delayed either.
                main.postDelayed(giveUp, if (activityStarted) HOST_GIVE_UP_MS else 0L)
            }
            HostLate.RUN_DIRECTLY -> {
                Log.w(TAG, "the session activity did not come up; running the session directly")
                r.fallbacks += VoicePathFallback.ACTIVITY_NOT_SHOWN
                // go(), not end(): the session goes on without the activity.
                go(r, VoiceMicPath.DIRECT)
            }
        }
    }

    fun appOpen(): Boolean = appVisibility.inFront.value

    /** Where [host] should be placed for [entry]. */
    fun placement(host: VoiceSessionHost, entry: VoiceEntry): HostPlacement {
        // An ASSIST press always has a fresh route, so moves from an earlier route must not shape
        // its placement.
        val moves = if (entry == VoiceEntry.ASSIST) 0 else route?.moves ?: 0
        return VoicePathRules.placement(displayIdOrNull(host), moves)
    }

    private fun assistPress(times: PressTimes): Route? {
        val controller = controller.get()
        if (!controller.enabled) { controller.notePressWhileOff(VoicePress.ASSIST); return null }
        VoicePressClock.pressed(VoiceEntry.ASSIST, times)
        if (!overThePrevious()) return null
        // Path and panel are set before start so the note that start publishes already shows the
        // session activity.
        return Route(VoiceEntry.ASSIST, overAnotherApp = true).also {
            it.path = VoiceMicPath.SESSION_ACTIVITY
            it.panel = VoicePanelHost.SESSION_ACTIVITY
            // This return leaves assistPress with null, because the also block is inlined.
            if (!start(it)) return null
        }
    }

    /** Settles a new press against a session already running; false if the press only cancels it. */
    private fun overThePrevious(): Boolean {
        val controller = controller.get()
        when (VoicePathRules.pressOver(controller.sessionActive(), route != null)) {
            PressOver.CANCEL -> {
                controller.cancelSession()
                return false
            }
            PressOver.REPLACE -> route?.let { end(it) }
            PressOver.START -> Unit
        }
        return true
    }

    /** Starts the controller's session for [r]; false if it was refused. */
    private fun start(r: Route): Boolean {
        r.publish()
        // The route is installed before startSession, and reset here if the controller refuses, so
        // a refused start leaves no route behind.
        route = r
        val started = controller.get().startSession(r.entry.press, r.session) ?: run {
            route = null
            return false
        }
        r.job = started
        // The completion handler may run off the main thread, so end is posted; if the route was
        // replaced in the meantime, end returns early.
        started.invokeOnCompletion { main.post { end(r) } }
        return true
    }

    /** Tears [r] down once its session has ended or been replaced. */
    private fun end(r: Route) {
        // end runs both for a replacement and when the job completes; this check lets only the
        // first call tear the route down.
        if (route !== r) return
        route = null
        r.hostTimeout?.let { main.removeCallbacks(it) }
        r.session.micReady.complete(false)
        if (r.micService) VoiceMicService.stop(context)
        hideWindow(r)
        renewPanelIfStale()
        r.host?.get()?.finishSession()
        Log.i(TAG, "voice session path: ${r.session.note.render()}")
    }

    /** Shows the panel window's card for [r], if a window is available. */
    private fun showWindow(r: Route) {
        val window = panelWindow() ?: return
        window.showCard(true)
        r.window = window
    }

    private fun hideWindow(r: Route) {
        r.window?.showCard(false)
        r.window = null
    }

    /** Lets [host] take over [r]'s session; false if it cannot. */
    private fun hold(r: Route, host: VoiceSessionHost): Boolean {
        if (!running(r)) return false
        // The activity arrived only after the session had moved on without it.
        if (r.path == VoiceMicPath.DIRECT && VoicePathFallback.ACTIVITY_NOT_SHOWN in r.fallbacks) {
            Log.w(TAG, "the session activity came up late; it takes the session over")
            r.fallbacks += VoicePathFallback.HOST_LATE_ACCEPTED
            r.path = VoiceMicPath.SESSION_ACTIVITY
        }
        // Once the session has said it has no microphone, no host may take it over.
        if (r.path != VoiceMicPath.SESSION_ACTIVITY ||
            VoicePathFallback.HOST_NEVER_SHOWN in r.fallbacks
        ) return false
        val current = r.host
        val claimedBy = current?.get()
        // A live host other than this one already holds the session.
        if (claimedBy != null && claimedBy !== host) return false
        r.host = WeakReference(host)
        r.hostTimeout?.let { main.removeCallbacks(it) }
        r.hostTimeout = null

        if (r.waitedLate && VoicePathFallback.HOST_LATE_ACCEPTED !in r.fallbacks) {
            r.fallbacks += VoicePathFallback.HOST_LATE_ACCEPTED
        }
        // The session activity records through the microphone service; it is started if not up yet.
        r.panel = VoicePanelHost.SESSION_ACTIVITY
        // The service is started at most once per route, even when hosts change.
        if (!r.micService) {
            r.micService = VoiceMicService.start(context)
            if (!r.micService) r.fallbacks += VoicePathFallback.MIC_SERVICE_REFUSED
        }

        r.publish()
        r.session.micReady.complete(true)
        // The path is published before the panel window is taken down.
        main.postDelayed({
            if (route !== r || r.host?.get() !== host) return@postDelayed
            hideWindow(r)
        }, WINDOW_HANDOVER_MS)

        // Where activities block touches to the app beneath, the activity steps aside once the
        // microphone service holds the microphone. stepAside re-checks its gates when it runs.
        if (TOUCH_OPAQUE_ACTIVITIES && r.micService && !debugKeepsHost()) {
            r.stepAsideWhenMicHeld = true
            // If the service is already in the foreground, onPromoted will not fire again for this
            // route, so the step aside is posted now.
            if (VoiceMicService.inForeground) main.post { if (route === r) stepAside(r) }
        }
        return true
    }

    /** The session activity finishes and the panel window takes the session over. */
    private fun stepAside(r: Route) {
        // Cleared first so a later onPromoted does not repeat the step aside for this route.
        r.stepAsideWhenMicHeld = false
        val host = r.host?.get() ?: return
        if (!running(r)) return
        Log.i(TAG, "the microphone service holds the microphone; the session activity steps aside so touches reach the app beneath")
        showWindow(r)
        r.panel = if (r.window != null) VoicePanelHost.KEY_SERVICE_WINDOW else VoicePanelHost.NONE
        r.fallbacks += VoicePathFallback.HOST_STEPPED_ASIDE
        r.publish()
        // The host is cleared before finishSession so that detachHost, when this host reports
        // going away, finds another host and returns without adding PANEL_CLOSED_EARLY.
        r.host = null
        host.finishSession()
    }

    /** The panel window for the current key service, created when needed. */
    private fun panelWindow(): VoicePanelWindow? {
        val service = VoiceKeyServiceHost.current()
        val current = panel
        // A window stays in use only while it is attached and bound to the current key service.
        if (current != null && current.attached && current.keyService === service) return current
        current?.hide()
        panel = null
        if (service == null) return null
        val controller = controller.get()
        val viewModel = VoiceViewModel(controller, this)
        // If the window cannot be shown, panel stays null and the next call tries again.
        panel = VoicePanelWindow(service, viewModel).takeIf(VoicePanelWindow::show)
        return panel
    }

    /** Replaces a stale panel window with a fresh one. */
    private fun renewPanelIfStale() {
        val current = panel ?: return
        if (!current.stale()) return
        current.hide()
        panel = null
        // The fresh window is built after the warm delay rather than at once.
        warmPanel()
    }

    /** A microphone path forced through a debug property, if any. */
    private fun debugForcedPath(): VoiceMicPath? =
        when (debugProperty(FORCE_PROPERTY)) {
            "direct" -> VoiceMicPath.DIRECT
            "activity" -> VoiceMicPath.SESSION_ACTIVITY
            else -> null
        }

    private fun debugKeepsHost(): Boolean = debugProperty(KEEP_HOST_PROPERTY) == "1"

    /** Debug properties are not read in this build. */
    private fun debugProperty(name: String): String? = null

    /**
     * Truncates: 12_345 ms gives 12 s.
     */
    private fun nowSeconds(): Long = System.currentTimeMillis() / MILLIS_PER_SECOND

    /** One press's session and the path it takes. */
    class Route(val entry: VoiceEntry, val overAnotherApp: Boolean) {
        val session = VoiceSessionRoute()
        var job: Job? = null
        var path: VoiceMicPath = VoiceMicPath.APP_OPEN
        var probe: MicProbeResult = MicProbeResult.NOT_RUN
        var probeMillis: Long? = null
        var forced: Boolean = false

        /** Whether the microphone service was started for this route. */
        var micService: Boolean = false

        /** This route's activity steps aside once the microphone service holds the mic. */
        var stepAsideWhenMicHeld: Boolean = false

        /** The host's grace timer, cancelled when it arrives. */
        var hostTimeout: Runnable? = null

        /** Where the session's panel is shown. */
        var panel: VoicePanelHost = VoicePanelHost.IN_APP

        /** The session activity hosting this route, if any. */
        var host: WeakReference<VoiceSessionHost>? = null

        /** The host timeout was extended to wait for a late activity. */
        var waitedLate: Boolean = false

        /** The panel this press raised, so it can be taken down with the session. */
        var window: VoicePanelWindow? = null

        var moves: Int = 0

        val fallbacks: MutableList<VoicePathFallback> = mutableListOf()

        fun publish() {
            // The list is copied so later fallbacks do not change a note that is already
            // published.
            session.note = VoiceRoute(path, probe, probeMillis, forced, panel, fallbacks.toList())
        }
    }

    private companion object {
        const val TAG = "LandaRex.voice.route"

        /** File an earlier version kept voice paths in. */
        const val OLD_FILE_NAME = "voice_paths.txt"

        /** Debug property that forces a microphone path. */
        const val FORCE_PROPERTY = "debug.landarex.voice_path"

        /** Whether activities block touches to the app beneath them. */
        val TOUCH_OPAQUE_ACTIVITIES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

        /** How long the session activity may take to come up. */
        const val HOST_TIMEOUT_MS = 3_000L

        /** How much longer to wait for a late session activity before giving up on it. */
        const val HOST_GIVE_UP_MS = 5_000L

        /** Debug property that keeps the session activity from stepping aside. */
        const val KEEP_HOST_PROPERTY = "debug.landarex.voice_keep_host"

        /** Delay before the panel window is built ahead of a press. */
        const val PANEL_WARM_DELAY_MS = 1_000L

        /** How long the panel window stays up after a host takes the session over. */
        const val WINDOW_HANDOVER_MS = 150L

        const val MILLIS_PER_SECOND = 1_000L
    }

}

/** The display [host] is on, or null when it is unknown or invalid. */
internal fun displayIdOrNull(host: VoiceSessionHost): Int? = run {
    val id = host.hostDisplayId
    // Any id at or below INVALID_DISPLAY is treated as unknown; the default display, 0, is kept.
    if (id <= Display.INVALID_DISPLAY) null
    else id
}
