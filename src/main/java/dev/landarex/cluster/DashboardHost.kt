/*
 * Keeps a dashboard web page running in a separate process and drives it over binder calls,
 * reporting what happens through state flows and callback fields. The host holds at most one
 * current Session: prepare replaces and closes the old one, awaitReady waits on the new session's
 * ready deferred, and show makes the window visible and launches a feed loop and a watchdog on the
 * given scope. Each session binds the page service, opens the page window (directly, or after the
 * go signal through an ActivityStarter), polls for the template catalogue, mounts a template for
 * the current drive look and may open a nested map surface. Calls into the page carry numeric
 * tokens, and answers coming back through the client stub are routed by token via the pending,
 * acks and mapWaits maps. Process death, failure and close all lead to onGone, fail or close,
 * which answer every outstanding wait with null so that no coroutine is left hanging.
 */
package dev.landarex.cluster

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.icu.text.DateFormatSymbols
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.os.SystemClock
import android.text.format.DateFormat
import android.util.Log
import android.view.Surface
import dev.landarex.core.cluster.CanvasPlacement
import dev.landarex.core.cluster.DashPalette
import dev.landarex.core.cluster.DashboardClock
import dev.landarex.core.cluster.DashboardData
import dev.landarex.core.cluster.DashboardDerivation
import dev.landarex.core.cluster.DashboardFit
import dev.landarex.core.cluster.DashboardGeometry
import dev.landarex.core.cluster.DashboardMapScale
import dev.landarex.core.cluster.DashboardMaps
import dev.landarex.core.cluster.DashboardModel
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.GeometryPlan
import dev.landarex.core.cluster.LateHandOff
import dev.landarex.core.cluster.LookSelection
import dev.landarex.core.cluster.MapDisplaySpec
import dev.landarex.core.cluster.MapOnCluster
import dev.landarex.core.cluster.MapRect
import dev.landarex.core.cluster.PageAnswer
import dev.landarex.core.cluster.PageCall
import dev.landarex.core.cluster.PageHealth
import dev.landarex.core.cluster.PageVerdict
import dev.landarex.core.cluster.PageWatchdog
import dev.landarex.core.cluster.PanelRect
import dev.landarex.core.cluster.PanelSize
import dev.landarex.core.cluster.RuntimeCalls
import dev.landarex.core.cluster.TemplateStrikes
import dev.landarex.core.cluster.ThemeCatalogue
import dev.landarex.core.licence.GatedEntry
import dev.landarex.debug.DashboardDebug
import dev.landarex.licence.LicenceGate
import dev.landarex.ui.LanguagePrefs
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Hosts the brand dashboard page on the cluster panel. The page runs in its own process and is
 * reached over binder calls; each stand-up of it is one [Session].
 */
class DashboardHost(
    private val context: Context,
    private val scope: CoroutineScope,
    private val prefs: ClusterPrefs,
    private val feed: DashboardFeed,
    private val gate: LicenceGate,
) {

    /** The fit being adjusted right now, for the surface it belongs to; `null` when none is. */
    @Volatile
    var fitting: Pair<DashboardSurface, DashboardFit>? = null

    /**
     * Receives readable log lines about session events; it can be invoked from binder threads as
     * well as from coroutines on Dispatchers.Default.
     */
    @Volatile
    var journal: ((String) -> Unit)? = null

    /**
     * Set from outside; while false, askForRefitIfWanted does nothing and tick never counts the
     * navigator as shown.
     */
    @Volatile
    var navigatorInside: Boolean = false

    /**
     * Invoked by fail only for a session that was shown, and only when hostFailed is false or no
     * onHostLost handler is set.
     */
    @Volatile
    var onFailure: ((String) -> Unit)? = null

    /**
     * Takes precedence over onFailure when the page's client reported hostGone before the failure.
     */
    @Volatile
    var onHostLost: ((String) -> Unit)? = null

    /**
     * Called from lateOutcome when a stand-up that outlived awaitReady's timeout ends in a failure
     * without hostNotStarted.
     */
    @Volatile
    var onLateFailure: ((String) -> Unit)? = null

    /**
     * Called from lateOutcome for a late failure flagged hostNotStarted, meaning the activity
     * helper did not start or the host reported itself gone.
     */
    @Volatile
    var onLateHostFailure: ((String) -> Unit)? = null

    /**
     * Called from lateOutcome when a stand-up that missed the timeout later becomes ready,
     * provided the session is still open.
     */
    @Volatile
    var onLateReady: (() -> Unit)? = null

    /**
     * Asked to remake the map display, either when the page reports its map surface lost or when
     * the wanted map spec no longer matches the current one.
     */
    @Volatile
    var onMapRefit: (() -> Unit)? = null

    /**
     * The single current session. prepare, discard and release swap it under synchronized(this),
     * while the other methods read the volatile value directly.
     */
    @Volatile
    private var session: Session? = null

    /**
     * Holds the latest non-empty catalogue offered by a session; it is null until the first one
     * arrives.
     */
    private val catalogueFlow = MutableStateFlow<ThemeCatalogue?>(null)

    /**
     * Lives on the host rather than on a session, so a strike recorded by one session is visible
     * to the sessions that follow it.
     */
    private val strikes = TemplateStrikes()

    val catalogue: StateFlow<ThemeCatalogue?> = catalogueFlow.asStateFlow()

    /** What the running dashboard reports; updated only while it is shown. */
    private val liveFlow = MutableStateFlow<DashboardLive?>(null)

    /**
     * Cleared back to null when a shown session closes.
     */
    val live: StateFlow<DashboardLive?> = liveFlow.asStateFlow()

    private val languages = LanguagePrefs(context)

    /**
     * Source of session ids, starting at 1; each RemoteDashboardWindow carries its session's id,
     * so calls made through a window from an older session are ignored.
     */
    private val sessions = AtomicLong(0L)

    /**
     * Reads the gate's current feature value on every call, so a licence change takes effect at
     * the next check.
     */
    private fun mapInLicence(): Boolean = gate.features.value.dashboardMap

    /**
     * Stands the page up (or reuses the one already standing for the same plan) and waits up to
     * [timeoutMs] for it. A page that is not ready in time keeps loading and reports late.
     */
    suspend fun awaitReady(
        plan: GeometryPlan,
        surface: DashboardSurface,
        timeoutMs: Long,
        starter: ActivityStarter? = null,
    ): Opened {
        // Reuse needs the same plan and surface, an open session and the same mode; for example, a
        // session stood up without a starter is replaced when a starter is now given.
        val session = this.session?.takeIf {
            it.plan == plan && it.surface == surface && !it.closed && it.inActivity == (starter != null)
        } ?: run {
            prepare(plan, surface, starter)
            // prepare has just stored the new session in this.session.
            this.session!!
        }
        // go releases the activity path's wait in standUpInActivity; completing it a second time
        // has no effect.
        session.go()
        // withTimeoutOrNull gives up at once for zero or negative times, so a timeout of 0 still
        // gets 1 ms to read a result that is already complete.
        val result = withTimeoutOrNull(timeoutMs.coerceAtLeast(1L)) { session.ready.await() }
        if (result == null) {
            // goLate calls late.defer; start later offers the eventual result to the same
            // LateHandOff, whose handler is lateOutcome.
            session.goLate()
            Log.w(TAG, "the dashboard page was not ready within $timeoutMs ms; it goes on loading")
            return Opened.Failed("the page was not ready within $timeoutMs ms", notReady = true)
        }
        // ready is already complete at this point, so close does not overwrite the failure, but it
        // does end the page's process.
        if (result is Opened.Failed) {
            session.close("it did not come up: ${result.evidence}")
            Log.w(TAG, "the dashboard did not come up: ${result.evidence}")
        }
        return result
    }

    /**
     * Formats the current time in the page's locale, using the "Hm" or "hm" skeleton according to
     * the device's 24-hour setting. In 24-hour mode both texts are the same and there is no
     * marker. In 12-hour mode the locale's AM/PM string is cut out and the rest is trimmed of
     * ordinary, no-break and narrow no-break spaces; for example, "9:05 PM" gives a time of "9:05"
     * and a marker of "PM". If the marker is not found in the text, time stays equal to full and
     * marker is null.
     */
    fun clock(): DashboardClock {
        val locale = Locale(pageLang())
        val is24 = DateFormat.is24HourFormat(context)
        val now = Date()
        val full = android.icu.text.DateFormat.getInstanceForSkeleton(if (is24) "Hm" else "hm", locale).format(now)
        if (is24) return DashboardClock(full, full, null)
        val calendar = Calendar.getInstance().apply { time = now }
        // The AM/PM marker from the locale's own data, cut out of the formatted time when it is there.
        val symbol = runCatching { DateFormatSymbols.getInstance(locale).amPmStrings[calendar.get(Calendar.AM_PM)] }.getOrNull()
        val marker = symbol?.takeIf { !it.isBlank() && full.contains(it) }
        val time = marker?.let { full.replace(it, "").trim { ch -> ch.isWhitespace() || ch == NBSP || ch == NARROW_NBSP } } ?: full
        return DashboardClock(full, time, marker)
    }

    /**
     * Ignores windows from a session that is no longer current.
     */
    fun closeMap(window: RemoteDashboardWindow, token: Long) {
        session?.takeIf { it.id == window.sessionId }?.closeMap(token)
    }

    /**
     * Combines the scales with the current value of feed.packKwh.
     */
    fun configFor(scales: DashboardScales): String = scales.configJson(feed.packKwh.value)

    /**
     * Used when the caller does not wait through awaitReady: go lets the activity path continue,
     * and goLate sends the eventual outcome to the late callbacks; nothing happens without an open
     * session.
     */
    fun defer() {
        val session = session
        if (session != null && !session.closed) {
            session.go()
            session.goLate()
        }
    }

    /** Drops a session that was prepared but never shown. */
    fun discard() {
        // The check and the clearing share the lock so that a concurrent prepare's session is not
        // dropped; close runs outside the lock because it makes binder calls and may kill a
        // process.
        val dropped = synchronized(this) {
            session?.takeIf { !it.isShown() }?.also { session = null }
        }
        dropped?.close("not wanted")
    }

    /**
     * Goes through fail, so the failure callbacks fire only if the session was already shown.
     */
    fun failForTest(evidence: String) {
        session?.fail(evidence)
    }

    /**
     * True only when the licence includes the map, the user enabled the map on the cluster, and
     * the catalogue stored in prefs (not the live flow) says these settings host the navigator.
     */
    fun hostsNavigator(settings: DashboardSettings): Boolean {
        if (mapInLicence() && prefs.settings.mapOnCluster) {
            if (DashboardMaps.hostsNavigator(settings, DashboardMaps.decode(prefs.dashboardMaps))) return true
        }
        return false
    }

    /**
     * Uses the user's chosen language tag, otherwise the first system locale's language,
     * normalised by DashboardModel.lang.
     */
    fun lang(): String = DashboardModel.lang(languages.choice.tag ?: context.resources.configuration.locales[0]?.language)

    /**
     * An empty catalogue is ignored so a failed listing cannot wipe a good one; prefs are written
     * only when the encoded form changes.
     */
    fun offerCatalogue(catalogue: ThemeCatalogue) {
        if (catalogue.isEmpty) return
        catalogueFlow.value = catalogue
        val encoded = DashboardMaps.encode(catalogue)
        if (prefs.dashboardMaps != encoded) prefs.dashboardMaps = encoded
    }

    fun pageLang(): String = DashboardModel.pageLang(lang())

    /**
     * The old session is closed before the new one starts, so its unbind and process kill come
     * before the new binding is made.
     */
    fun prepare(plan: GeometryPlan, surface: DashboardSurface, starter: ActivityStarter? = null) {
        val next = Session(sessions.incrementAndGet(), plan, surface, starter)
        val previous = synchronized(this) {
            session.also { session = next }
        }
        previous?.close("replaced by a new stand-up")
        next.start()
    }

    /**
     * The session is closed first; it is cleared only if it is still the current one, so a session
     * prepared in the meantime survives.
     */
    fun release(window: RemoteDashboardWindow) {
        val session = session?.takeIf { it.id == window.sessionId } ?: return
        session.close("released")
        synchronized(this) {
            if (this.session === session) this.session = null
        }
    }

    suspend fun reopenMap(window: RemoteDashboardWindow): Reopened =
        session?.takeIf { it.id == window.sessionId && !it.closed }?.reopenMap()
            ?: Reopened.Failed("the dashboard is not on the panel any more")

    /**
     * Sends the script with token -1, so no answer is routed back and the watchdog does not track
     * it.
     */
    fun runInPageForTest(script: String) {
        session?.fire(script)
    }

    suspend fun show(window: RemoteDashboardWindow, mapDisplayId: Int?): Boolean =
        session?.takeIf { it.id == window.sessionId && !it.closed }?.show(mapDisplayId) ?: false

    /** Starts the dashboard's activity on a display; answers `null` on success, or why it did not. */
    interface ActivityStarter {
        suspend fun start(displayId: Int): String?
    }

    /**
     * Outcome of awaitCatalogue: a non-empty catalogue or the reason there is none.
     */
    sealed interface CatalogueRead {
        data class Failed(val why: String) : CatalogueRead

        data class Listed(val catalogue: ThemeCatalogue) : CatalogueRead
    }

    /**
     * Outcome of mount; mapRect is null when the mounted template has no map region.
     */
    sealed interface Mounted {
        data class Done(val mapRect: MapRect?) : Mounted

        data class Failed(val why: String) : Mounted
    }

    sealed interface Opened {
        /**
         * notReady is set only by awaitReady's timeout; hostNotStarted marks the activity helper
         * not starting or attaching, or a hostGone report during the stand-up.
         */
        data class Failed(
            val evidence: String,
            val notReady: Boolean = false,
            val hostNotStarted: Boolean = false,
        ) : Opened

        /**
         * mapSurface stays null and mapToken stays -1 when no map was opened; otherwise the token
         * keys the session's maps and is what closeMap expects.
         */
        data class Ready(
            val window: RemoteDashboardWindow,
            val mapSurface: Surface?,
            val map: MapDisplaySpec? = null,
            val mapToken: Long = -1L,
        ) : Opened
    }

    /**
     * NoChange covers three cases: no mounted map rect, the pattern is showing, or the wanted spec
     * is already the current one.
     */
    sealed interface Reopened {
        data class Failed(val evidence: String) : Reopened

        data object NoChange : Reopened

        data class Opened(val surface: Surface, val token: Long, val map: MapDisplaySpec) : Reopened
    }

    /** One stand-up of the page: its process binding, its window and, once shown, its feed loop and watchdog. */
    inner class Session(
        val id: Long,
        val plan: GeometryPlan,
        val surface: DashboardSurface,
        private val activityStarter: ActivityStarter? = null,
    ) {
        /**
         * True from a successful bindService until unbind, which checks it so unbindService runs
         * at most once.
         */
        @Volatile
        private var bound = false

        @Volatile
        var closed = false
            private set

        /**
         * Once set, the feed loop and the watchdog stop and fail does not run again.
         */
        @Volatile
        private var failed = false

        /**
         * The first reason the page went away, set only by onGone; after that, send answers null
         * at once.
         */
        @Volatile
        private var gone: String? = null

        /**
         * Set while the watchdog has hidden a silent page; stats are then checked as not visible.
         */
        @Volatile
        private var hiddenForSilence = false

        /**
         * Set by the client's hostGone; it routes failures to onHostLost and marks stand-up
         * failures as hostNotStarted.
         */
        @Volatile
        private var hostFailed = false

        /**
         * These timestamps use elapsedRealtime; zero in lastTickFailureAt means no tick has failed
         * yet.
         */
        private var lastJournalAt = 0L
        private var lastMapFrames = 0L
        private var lastStatsAt = 0L
        private var lastTickFailureAt = 0L
        /**
         * The last look chosen; null until standUpPage picks the first one.
         */
        private var look: DriveLook? = null
        private var loop: Job? = null

        /**
         * Running frame count pushed by the page; tick turns the difference between two stats
         * rounds into frames per second.
         */
        @Volatile
        private var mapFramesTotal = 0L

        /**
         * What the page last confirmed as mounted; tick remounts whenever wanted gives something
         * different.
         */
        private var mounted: Shown? = null
        /**
         * The mounted template's map rect as the page reported it; null when the template has no
         * map.
         */
        private var mountedRect: MapRect? = null

        /**
         * Binder proxy to the page service, set on connection; null before that.
         */
        @Volatile
        private var page: IDashboardPage? = null

        /**
         * Set by the client's opened call; when it is still 0, endProcess looks the process up by
         * name instead.
         */
        @Volatile
        private var pid = 0

        /**
         * The stand-up coroutine, cancelled by close.
         */
        private var prep: Job? = null

        /**
         * The spec most recently asked for through onMapRefit, so the same mismatch does not fire
         * the callback on every tick.
         */
        @Volatile
        private var refitAskedFor: MapDisplaySpec? = null

        @Volatile
        private var shown = false

        private var shownAt = 0L
        private var tickFailures = 0
        private var ticks = 0
        /**
         * The fit and pattern pair last sent to the page; tellFit sends again only when it
         * changes.
         */
        private var toldFit: Pair<DashboardFit, Boolean>? = null
        private var watchdog: Job? = null

        /**
         * Gate that standUpInActivity waits on before it opens anything.
         */
        private val goSignal = CompletableDeferred<Unit>()
        /**
         * Completed once, with the stand-up result or with the failure set by close.
         */
        val ready = CompletableDeferred<Opened>()
        val window = RemoteDashboardWindow(this@DashboardHost, id)
        private val watch = PageWatchdog(SystemClock::elapsedRealtime)
        private val health = PageHealth()
        /**
         * Token counter starting at 1, so the untracked token -1 never matches a real call.
         */
        private val calls = AtomicLong(1L)
        /**
         * Callbacks keyed by token: evaluate answers, acknowledgements and map surfaces; each
         * entry is removed before its callback runs, so it runs at most once.
         */
        private val pending = ConcurrentHashMap<Long, (String?) -> Unit>()
        private val acks = ConcurrentHashMap<Long, () -> Unit>()
        private val mapWaits = ConcurrentHashMap<Long, (Surface?) -> Unit>()
        /**
         * Completed with the proxy, or with null on a null binding or when the page goes away.
         */
        private val connected = CompletableDeferred<IDashboardPage?>()
        /**
         * Completed with null on a successful open, otherwise with the reason it failed.
         */
        private val opened = CompletableDeferred<String?>()
        private val late = LateHandOff<Opened> { result -> lateOutcome(result) }
        /**
         * Snapshots of the settings, refreshed by readSettings at stand-up and every
         * SETTINGS_EVERY_TICKS ticks.
         */
        private var settings: DashboardSettings = prefs.settings.dashboard
        private var scales: DashboardScales = prefs.settings.dashboardScales

        /**
         * readSettings stores this clamped; the first value is not clamped, but effectiveFit
         * clamps again anyway.
         */
        @Volatile
        private var savedFit: DashboardFit = prefs.settings.dashboardFitFor(surface)

        @Volatile
        private var mapScale: Int = prefs.settings.dashboardMapScalePercent

        @Volatile
        private var mapOnCluster: Boolean = prefs.settings.mapOnCluster

        /**
         * Open map displays by token, in insertion order, so the last entry is the newest and
         * counts as the current one.
         */
        private val maps = LinkedHashMap<Long, MapDisplaySpec>()
        private var catalogue: ThemeCatalogue = ThemeCatalogue.EMPTY
        private val derivation = DashboardDerivation(feed.history)

        /**
         * Only the first connection completes connected, but a later reconnection still replaces
         * page; a disconnection and a dead binding both count as the process dying.
         */
        private val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val bound = IDashboardPage.Stub.asInterface(service)
                page = bound
                if (!connected.isCompleted) connected.complete(bound)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                onGone("the dashboard page's process died", true)
            }

            override fun onBindingDied(name: ComponentName?) =
                onGone("the page's process went away", true)

            override fun onNullBinding(name: ComponentName?) {
                if (!connected.isCompleted) connected.complete(null)
            }
        }

        /** The page's calls home. */
        private val client = object : IDashboardPageClient.Stub() {
            // The watchdog is told of the answer before the callback runs.
            override fun answered(call: Long, json: String?) {
                watch.answered(call)
                pending.remove(call)?.invoke(json)
            }

            override fun acked(call: Long) {
                acks.remove(call)?.invoke()
            }

            override fun mapSurface(call: Long, mapSurface: Surface?) {
                mapWaits.remove(call)?.invoke(mapSurface)
            }

            override fun mapFrames(total: Long) {
                mapFramesTotal = total
            }

            // The page service answers with its pid; a failed open carries why in the last field.
            override fun opened(pagePid: Int, success: Boolean, why: String?) {
                // The pid is recorded even when the open failed, so endProcess can still target
                // the process.
                pid = pagePid
                val why = if (success) null else why ?: "the page did not open"
                if (!opened.isCompleted) opened.complete(why)
            }

            // hostFailed is set before onGone so that the fail call it leads to already sees it.
            override fun hostGone(why: String) {
                hostFailed = true
                onGone(why)
            }

            override fun pageGone(why: String) {
                onGone(why)
            }

            override fun surfaceLost() {
                journal?.invoke("the dashboard's map surface was lost; its display is remade")
                onMapRefit?.invoke()
            }
        }

        val inActivity: Boolean
            get() = activityStarter != null

        /** Sends [call] with a fresh token and waits up to [timeoutMs] for the page to acknowledge it. */
        private suspend fun acked(timeoutMs: Long, call: (Long) -> Unit): Boolean {
            // The ack handler is registered before the call goes out, so a fast ack is not lost;
            // if the binder call throws, the wait ends false at once, and on a timeout the handler
            // is removed and the result is false.
            val token = calls.getAndIncrement()
            val took = withTimeoutOrNull(timeoutMs) {
                val done = CompletableDeferred<Boolean>()
                acks[token] = { done.complete(true) }
                if (remote { call(token) } == null) done.complete(false)
                done.await()
            }
            acks.remove(token)
            return took == true
        }

        /**
         * Keys are copied first, and each entry is removed before it is invoked, so an answer
         * arriving on a binder thread at the same moment cannot run a callback twice.
         */
        private fun answerAllWithNoPage() {
            for (call in pending.keys.toList()) {
                watch.answered(call)
                pending.remove(call)?.invoke(null)
            }
            for (call in mapWaits.keys.toList()) {
                mapWaits.remove(call)?.invoke(null)
            }
        }

        /**
         * PageCall wraps send, turning its callback into Said, Silent or Gone within the time
         * limit.
         */
        private suspend fun ask(script: String, timeoutMs: Long): PageAnswer =
            PageCall.ask(timeoutMs) { answer -> send(script, answer) }

        /**
         * With wanted spec A and current spec B, the journal line and onMapRefit fire once and
         * refitAskedFor becomes A; later ticks stay quiet until the wanted spec changes again, say
         * to C.
         */
        private fun askForRefitIfWanted() {
            if (!shown || !navigatorInside) return
            val wanted = wantedMap() ?: return
            val current = currentMap() ?: return
            if (wanted != current && wanted != refitAskedFor) {
                refitAskedFor = wanted
                journal?.invoke("the dashboard's map region wants ${wanted.describe()}; its display is ${current.describe()}, so it is remade (spec 13 R-C33)")
                onMapRefit?.invoke()
            }
        }

        /** Polls the page for its template list for up to 6 s. */
        private suspend fun awaitCatalogue(): CatalogueRead {
            // Each ask waits at most 2 s or whatever time is left, for example 1500 ms with 1.5 s
            // remaining. An answer that cannot be read as a catalogue, such as the null returned
            // before the runtime is ready, leads to another poll. silent records whether the last
            // attempt timed out, and that chooses the final message.
            val deadline = SystemClock.elapsedRealtime() + 6000L
            var silent = false
            while (true) {
                gone?.let { return CatalogueRead.Failed(it) }
                val left = deadline - SystemClock.elapsedRealtime()
                if (left <= 0L) break
                when (val answer = ask("JSON.stringify(window.ClusterRuntime && ClusterRuntime.ready ? ClusterRuntime.catalogue() : null)", minOf(left, 2000L))) {
                    is PageAnswer.Said -> {
                        val listed = DashboardCatalogueJson.catalogue(answer.json)
                        if (listed != null) {
                            return if (listed.isEmpty) CatalogueRead.Failed("the page found no templates") else CatalogueRead.Listed(listed)
                        }
                        silent = false
                    }

                    PageAnswer.Silent -> silent = true

                    PageAnswer.Gone -> return CatalogueRead.Failed(gone ?: "the page went away before it listed its templates")
                }
                delay(PAGE_POLL_MS)
            }
            return CatalogueRead.Failed(
                if (silent) "the page did not answer within 6 s: its renderer is stuck" else "the page did not list its templates within 6 s",
            )
        }

        private fun currentMap(): MapDisplaySpec? = synchronized(maps) { maps.values.lastOrNull() }

        /**
         * A fit being adjusted for this surface overrides the saved one.
         */
        private fun effectiveFit(): DashboardFit = (fittingHere() ?: savedFit).clamped()

        /**
         * The page is unbound first; the pid comes from opened or from a process whose name ends
         * in ":cluster", and this app's own process is never killed.
         */
        private fun endProcess() {
            unbind()
            val target = pid.takeIf { it > 0 } ?: pageProcessByName()
            if (target > 0 && target != Process.myPid()) {
                Log.w(TAG, "ending the dashboard page's process $target")
                Process.killProcess(target)
            }
        }

        private fun fittingHere(): DashboardFit? = fitting?.takeIf { it.first == surface }?.second

        /**
         * Ignored once the session is closed, for example after a newer stand-up replaced it.
         */
        private fun lateOutcome(result: Opened) {
            if (closed) return
            when (result) {
                is Opened.Ready -> {
                    journal?.invoke("the dashboard page is ready after the press; upgrading the plain projection (spec 13 R-C20)")
                    onLateReady?.invoke()
                }

                is Opened.Failed -> {
                    Log.w(TAG, "the dashboard page did not come up after the press either: ${result.evidence}")
                    close("it did not come up: ${result.evidence}")
                    if (result.hostNotStarted) {
                        onLateHostFailure?.invoke(result.evidence)
                    } else {
                        onLateFailure?.invoke(result.evidence)
                    }
                }
            }
        }

        /**
         * Builds the select script from wanted and waits 2 s; on success it records the mount and
         * its map rect and tells the derivation that a mount happened.
         */
        private suspend fun mount(look: DriveLook): Mounted {
            val next = wanted(look, pageLang())
                ?: return Mounted.Failed("the page lists neither the chosen template nor a default one")
            val script = RuntimeCalls.select(next.themeId, next.palette, look, next.lang, next.config)
            return when (val answer = ask(script, 2000L)) {
                is PageAnswer.Said -> {
                    val selected = DashboardCatalogueJson.selected(answer.json)
                    if (selected.ok) {
                        mounted = next
                        mountedRect = selected.mapRect
                        derivation.mounted()
                        Mounted.Done(selected.mapRect)
                    } else {
                        Mounted.Failed("template ${next.themeId} in ${look.key} did not mount: ${selected.error ?: "the page's answer could not be read"}")
                    }
                }

                PageAnswer.Silent -> Mounted.Failed("the page did not take template ${next.themeId} in ${look.key} within 2 s: its renderer is stuck")

                PageAnswer.Gone -> Mounted.Failed(gone ?: "the page went away while template ${next.themeId} in ${look.key} was mounting")
            }
        }

        /** Moves the map's view inside the page; `null` parks it at an empty rectangle. */
        private fun moveMap(rect: PanelRect?) {
            val page = page ?: return
            // An all-zero rectangle parks the map view out of sight.
            val region = rect ?: PanelRect(0, 0, 0, 0)
            remote { page.moveMap(region.left, region.top, region.right, region.bottom) }
        }

        /**
         * Stats that cannot be read are ignored. An unhealthy result first tries to strike the
         * template; if the strike is accepted, the next tick sees wanted differ and mounts the
         * fallback instead of failing the session. High memory only ever strikes, and never fails
         * the session by itself.
         */
        private fun onStats(json: String?, tick: Tick, visible: Boolean) {
            val stats = DashboardCatalogueJson.stats(json) ?: return
            val unhealthy = health.check(stats.asPageStats(), visible)
            if (unhealthy != null) {
                if (setAside(mounted?.themeId, unhealthy)) return
                fail(unhealthy)
                return
            }
            val memory = stats.memory?.takeIf { it.tooHigh }
            if (memory != null && setAside(mounted?.themeId, "the page reached ${memory.describe()}")) return
            val live = DashboardLive(
                mounted?.themeId ?: "?",
                look ?: DriveLook.DEFAULT,
                stats.fps,
                DashboardModel.speedAgeMillis(tick.sample.readings, tick.now),
                window.surface != null,
                tick.mapFps,
                feed.fastReadMillis,
                tick.sample.fake,
                tick.data.nulls,
                pid,
                surface,
                LookSelection.live(look, tick.sample.rawMode, tick.sample.modeFresh),
                stats.memory,
                strikes.all().keys,
            )
            liveFlow.value = live
            val now = SystemClock.elapsedRealtime()
            // The running line is journalled at most once every five minutes.
            if (now - lastJournalAt >= JOURNAL_EVERY_MS) {
                lastJournalAt = now
                journal?.invoke("dashboard running: ${live.line()}")
            }
            stats.lastError?.let { Log.w(TAG, "the page reported: $it") }
        }

        /** Opens the page in the dashboard's activity; `null` once it attached, otherwise why it did not. */
        private suspend fun openInActivity(page: IDashboardPage, starter: ActivityStarter, url: String): Opened.Failed? {
            val region = plan.window
            remote { page.openInActivity(client, plan.displayId, region.left, region.top, region.width, region.height, url) }
                ?: return Opened.Failed(gone ?: "the page's process went away")
            // The helper is started only after the page has been told to open; a non-null reply
            // from it is the reason it failed.
            starter.start(plan.displayId)?.let {
                return Opened.Failed("the helper did not start the dashboard's activity: $it", hostNotStarted = true)
            }
            val why = withTimeoutOrNull(8000L) { opened.await() }
            // A timeout and a success both leave why null, so isCompleted is what tells them
            // apart.
            if (!opened.isCompleted) {
                return Opened.Failed("the dashboard's activity did not attach to the page within 8 s", hostNotStarted = true)
            }
            if (why != null) return Opened.Failed(why, hostNotStarted = hostFailed)
            return null
        }

        /**
         * Waits up to 3.5 s for the surface, with the handler registered before the call and
         * always removed afterwards. On a timeout or a failed call, closeMap is sent with the
         * token so the page drops any half-made map, and null is returned. Only a delivered
         * surface is recorded in maps.
         */
        private suspend fun openMap(rect: PanelRect, spec: MapDisplaySpec): Pair<Surface, Long>? {
            val page = page ?: return null
            val token = calls.getAndIncrement()
            val mapSurface = withTimeoutOrNull(3500L) {
                val arrived = CompletableDeferred<Surface?>()
                mapWaits[token] = { arrived.complete(it) }
                try {
                    if (remote { page.openMap(token, rect.left, rect.top, rect.right, rect.bottom, spec.widthPx, spec.heightPx) } == null) {
                        null
                    } else {
                        arrived.await()
                    }
                } finally {
                    mapWaits.remove(token)
                }
            }
            if (mapSurface == null) {
                remote { page.closeMap(token) }
                return null
            }
            synchronized(maps) { maps[token] = spec }
            return Pair(mapSurface, token)
        }

        /**
         * Any failure of the lookup gives 0, which endProcess treats as having no target.
         */
        private fun pageProcessByName(): Int = runCatching {
            context.getSystemService(ActivityManager::class.java)?.runningAppProcesses
                ?.firstOrNull { it.processName.endsWith(":cluster") }?.pid
        }.getOrNull() ?: 0

        /**
         * The pattern shows only while a fit is being adjusted for this session's surface.
         */
        private fun patternWanted(): Boolean = fittingHere() != null

        private fun placement(): CanvasPlacement =
            DashboardGeometry.placement(plan.panelWidthPx, plan.panelHeightPx, effectiveFit())

        /**
         * Applies the clamping rules for the fit and the map scale percentage.
         */
        private fun readSettings() {
            val current = prefs.settings
            settings = current.dashboard
            scales = current.dashboardScales
            savedFit = current.dashboardFitFor(surface).clamped()
            mapScale = DashboardMapScale.clamp(current.dashboardMapScalePercent)
            mapOnCluster = current.mapOnCluster
        }

        private fun regionOf(rect: MapRect): PanelRect = DashboardGeometry.onPanel(rect, placement())

        /** Runs a call into the page's process; `null` when the process did not take it. */
        private inline fun <T> remote(block: () -> T): T? = try {
            block()
        } catch (e: RemoteException) {
            Log.w(TAG, "the page's process did not take a call", e)
            null
        }

        /** The feed loop: one tick every poll until the session fails or closes; a failed tick does not end it. */
        private suspend fun run() {
            // A cancellation is rethrown so that cancelling the job ends the loop; any other
            // failure is logged and the loop goes on after the usual delay.
            while (coroutineContext.isActive && !failed && !closed) {
                try {
                    tick()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    tickFailed(e)
                }
                delay(PAGE_POLL_MS)
            }
        }

        /**
         * With no proxy, or after the page went away, the answer is null at once. The callback is
         * registered before evaluate so an early answer finds it, and a call the process refuses
         * is answered null straight away.
         */
        private fun send(script: String, answer: (String?) -> Unit) {
            val page = page
            if (page == null || gone != null) {
                answer(null)
                return
            }
            val call = calls.getAndIncrement()
            pending[call] = answer
            watch.sent(call)
            if (remote { page.evaluate(call, script) } == null) {
                watch.answered(call)
                pending.remove(call)?.invoke(null)
            }
        }

        /**
         * Returns false without logging when strikes does not accept the strike; the caller then
         * fails the session instead.
         */
        private fun setAside(themeId: String?, why: String): Boolean {
            if (!strikes.strike(themeId, why)) return false
            Log.w(TAG, "template $themeId set aside: $why")
            journal?.invoke("template $themeId set aside for the rest of this run: $why; drawing t9 in its place (spec 13 R-C83)")
            return true
        }

        /**
         * The licence is checked before anything is bound. A bindService that throws counts as not
         * bound, and a null from connected covers a null binding, the page going away and the 8 s
         * timeout. The activity path branches off before the direct open.
         */
        private suspend fun standUp(): Opened {
            if (!gate.allows(GatedEntry.CLUSTER_DASHBOARD)) {
                return Opened.Failed("the licence is not activated (spec 14 L-1); no dashboard was started")
            }
            val intent = DashboardPageService.bindIntent(context)
            bound = runCatching { context.bindService(intent, connection, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT) }.getOrDefault(false)
            if (!bound) return Opened.Failed("the dashboard page's process could not be started")
            val page = withTimeoutOrNull(8000L) { connected.await() }
                ?: return Opened.Failed(gone ?: "the dashboard page's process did not start within 8 s")
            val url = ClusterWebView.runtimeUrl(context, DashboardDebug.pageOverride ?: RUNTIME_PAGE)
            activityStarter?.let { return standUpInActivity(page, it, url) }
            val region = plan.window
            remote { page.open(client, plan.displayId, region.left, region.top, region.width, region.height, url) }
                ?: return Opened.Failed(gone ?: "the page's process went away")
            val why = withTimeoutOrNull(8000L) { opened.await() }
            // As in openInActivity, only isCompleted separates a timeout from a success.
            if (!opened.isCompleted) return Opened.Failed("the page's window did not go up within 8 s")
            if (why != null) return Opened.Failed(why)
            return standUpPage()
        }

        /** Waits for the go signal, then opens the page in the activity and stands it up there. */
        private suspend fun standUpInActivity(page: IDashboardPage, starter: ActivityStarter, url: String): Opened {
            goSignal.await()
            // The 20 s limit covers both attaching the activity and standing the page up.
            var result: Opened = withTimeoutOrNull(20000L) { openInActivity(page, starter, url) ?: standUpPage() }
                ?: Opened.Failed("standing the dashboard up in its activity took longer than 20 s")
            // A hostGone reported during the stand-up turns any failure into a host failure.
            if (result is Opened.Failed && hostFailed && !result.hostNotStarted) {
                result = result.copy(hostNotStarted = true)
            }
            return result
        }

        /**
         * The order matters: the catalogue is needed for mounting, the fit is told before the
         * first mount, and the first look is chosen from no previous one. A map is opened only
         * when the licence, the user setting and the catalogue's nested rect for these settings
         * and look all allow it. The map opens at the mounted template's rect when the page
         * reported one, else at the nested rect, and is parked when there was no mounted rect or
         * the pattern is showing. The spec always comes from the nested region.
         */
        private suspend fun standUpPage(): Opened {
            when (val read = awaitCatalogue()) {
                is CatalogueRead.Listed -> catalogue = read.catalogue
                is CatalogueRead.Failed -> return Opened.Failed(read.why)
            }
            offerCatalogue(catalogue)
            readSettings()
            val size = PanelSize(plan.panelWidthPx, plan.panelHeightPx, plan.nativeDensityDpi)
            if (prefs.lastDashboardPanel != size) prefs.lastDashboardPanel = size
            tellFit()
            val sample = feed.sample(SystemClock.elapsedRealtime())
            val look = LookSelection.next(null, sample.rawMode, sample.modeFresh)
            this.look = look
            val mapRect = when (val result = mount(look)) {
                is Mounted.Done -> result.mapRect
                is Mounted.Failed -> return Opened.Failed(result.why)
            }
            if (!mapInLicence()) return Opened.Ready(window, null)
            if (!mapOnCluster) return Opened.Ready(window, null)
            val nested = catalogue.nestedMapRect(settings, look) ?: return Opened.Ready(window, null)
            val nestedRegion = regionOf(nested)
            val spec = MapDisplaySpec.of(nestedRegion, mapScale)
            val mountedRegion = mapRect?.let { regionOf(it) }
            val map = openMap(mountedRegion ?: nestedRegion, spec)
                ?: return Opened.Failed(gone ?: "the map's view produced no surface within 3 s")
            if (mountedRegion == null || patternWanted()) moveMap(null)
            window.surface = map.first
            return Opened.Ready(window, map.first, spec, map.second)
        }

        /** Tells the page the canvas fit and the pattern switch, only when either changed. */
        private fun tellFit() {
            val fit = effectiveFit()
            val pattern = patternWanted()
            val told = Pair(fit, pattern)
            if (told == toldFit) return
            toldFit = told
            send(RuntimeCalls.fit(placement().pageBox())) { }
            send(RuntimeCalls.pattern(pattern)) { }
            // The map view follows the mounted rect except while the pattern shows or when there
            // is no rect, in which case it is parked.
            moveMap(if (!pattern) mountedRect?.let { regionOf(it) } else null)
        }

        /**
         * Settings are reread on the first tick and on every tenth, about once a second with a 100
         * ms poll plus the tick's own time. Any change in template, palette, look, language or
         * config triggers a remount; a failed mount strikes the template so the fallback mounts on
         * the next tick, unless the page has gone or the strike is refused, in which case the
         * session fails. Stats are requested every 2 s or more.
         */
        private suspend fun tick() {
            val now = SystemClock.elapsedRealtime()
            if (ticks++ % SETTINGS_EVERY_TICKS == 0) readSettings()
            tellFit()
            val sample = feed.sample(now)
            val look = LookSelection.next(this.look, sample.rawMode, sample.modeFresh)
            val lang = pageLang()
            val next = wanted(look, lang)
            if (next != mounted) {
                val before = this.look
                when (val result = mount(look)) {
                    is Mounted.Failed -> {
                        if (gone == null && setAside(next?.themeId, result.why)) return
                        fail(result.why)
                        return
                    }

                    is Mounted.Done -> {
                        val mapRect = result.mapRect
                        moveMap(if (patternWanted() || mapRect == null) null else regionOf(mapRect))
                        if (before != look) {
                            journal?.invoke(
                                "dashboard look ${before?.key} -> ${look.key} (template ${mounted?.themeId}, frame and colours faded in 400 ms)" +
                                    if (mapRect == null) ", no map in this template" else "",
                            )
                        }
                    }
                }
            }
            this.look = look
            val data = DashboardModel.build(sample.readings, look, now, clock(), lang)
            feed.noteSeen(data.speed, data.powerKw)
            val navigatorShown = navigatorInside && window.surface != null && mountedRect != null
            val mapShown = MapOnCluster.INSTANCE.mapShown(mapOnCluster, navigatorShown)
            val derived = derivation.derive(data, now, mapShown)
            send(RuntimeCalls.update(derived)) { }
            askForRefitIfWanted()
            if (now - lastStatsAt >= 2000L) {
                val frames = mapFramesTotal
                // For example, 120 new frames over 2000 ms give 120 * 1000 / 2000 = 60 fps; the
                // elapsed time is kept at 1 ms or more to avoid dividing by zero.
                val mapFps = ((frames - lastMapFrames) * MS_PER_S / (now - lastStatsAt).coerceAtLeast(1L)).toInt()
                lastMapFrames = frames
                lastStatsAt = now
                val visible = shown && !hiddenForSilence
                send("JSON.stringify(window.ClusterRuntime ? ClusterRuntime.stats() : null)") { json ->
                    onStats(json, Tick(derived, sample, now, mapFps), visible)
                }
            }
        }

        /**
         * The count covers the whole session, but the journal line is written at most once per
         * minute.
         */
        private fun tickFailed(e: Throwable) {
            tickFailures++
            Log.w(TAG, "a dashboard feed tick failed", e)
            val now = SystemClock.elapsedRealtime()
            if (lastTickFailureAt == 0L || now - lastTickFailureAt >= MINUTE_MS) {
                lastTickFailureAt = now
                journal?.invoke("the dashboard feed's tick failed ($tickFailures so far): ${e.javaClass.simpleName}: ${e.message}; the feed goes on, and the page shows a dash for anything that ages out (spec 13 R-C17)")
            }
        }

        private fun unbind() {
            if (!bound) return
            bound = false
            runCatching { context.unbindService(connection) }
        }

        /** The template the page should show for [look]; a struck template gives way to t9. */
        private fun wanted(look: DriveLook, lang: String): Shown? {
            // Returns null when the chosen template is not in the catalogue, or when it is struck
            // and no t9 template exists; t9 takes its default palette for the look, or the
            // catalogue's fallback palette.
            val info = catalogue.resolve(settings.lookFor(look).themeId) ?: return null
            if (strikes.isStruck(info.id)) {
                val fallback = catalogue.resolve("t9") ?: return null
                val palette = fallback.defaults[look] ?: ThemeCatalogue.FALLBACK_PALETTE
                return Shown(fallback.id, palette, look, lang, configFor(scales))
            }
            return Shown(info.id, catalogue.paletteFor(settings, look), look, lang, configFor(scales))
        }

        /**
         * Null while the pattern shows or when the template has no map; otherwise a spec built
         * from the mounted region at the current map scale.
         */
        private fun wantedMap(): MapDisplaySpec? {
            if (patternWanted()) return null
            val rect = mountedRect ?: return null
            return MapDisplaySpec.of(regionOf(rect), mapScale)
        }

        /** Hides a page that stops answering, shows it again when it answers, and fails it when it stays silent. */
        private suspend fun watch() {
            // The verdicts come from PageWatchdog. A page is hidden only once per silence, and if
            // its process does not acknowledge the hide within 2 s, the process is killed and the
            // session fails. When answers resume, the page is shown again with the untracked token
            // -1. A STOPPED verdict fails the session, and the watchdog also stops if there is no
            // proxy.
            watch.looked(PAGE_POLL_MS)
            while (coroutineContext.isActive && !failed && !closed) {
                delay(PAGE_POLL_MS)
                watch.looked(PAGE_POLL_MS)
                val longest = watch.longestWait()
                when (watch.verdictFor(longest)) {
                    PageVerdict.ANSWERING -> {
                        if (hiddenForSilence) {
                            hiddenForSilence = false
                            page?.let { page -> remote { page.setPageVisible(-1L, true) } }
                            journal?.invoke("the dashboard page answers again; shown (spec 13 R-C17)")
                        }
                    }

                    PageVerdict.HIDE -> {
                        if (!hiddenForSilence) {
                            hiddenForSilence = true
                            val page = page ?: return
                            if (!acked(2000L) { token -> page.setPageVisible(token, false) }) {
                                endProcess()
                                fail("the page stopped answering ($longest ms) and its process did not take a hide within 2000 ms: its main thread is held -- a renderer frozen whole -- so the process was ended, and its window with it (spec 13 R-C23)")
                                return
                            }
                            Log.w(TAG, "the page stopped answering for $longest ms; hidden")
                            journal?.invoke("the dashboard page stopped answering ($longest ms); hidden at once (spec 13 R-C17)")
                        }
                    }

                    PageVerdict.STOPPED -> {
                        fail("the page stopped answering: a call waited $longest ms (limit 5 s)")
                        return
                    }
                }
            }
        }

        /**
         * Runs only once. It completes ready if still pending so awaitReady returns, and for a
         * shown session it stops the fast lane, journals whole minutes shown (150 s gives 2) and
         * clears live. The page is then told to close, every wait is answered null and the process
         * is ended.
         */
        fun close(why: String) {
            if (closed) return
            closed = true
            prep?.cancel()
            loop?.cancel()
            watchdog?.cancel()
            if (!ready.isCompleted) ready.complete(Opened.Failed("closed: $why"))
            if (shown) {
                feed.stopFastLane()
                val minutes = (SystemClock.elapsedRealtime() - shownAt) / MINUTE_MS
                journal?.invoke("dashboard off after $minutes min" + (liveFlow.value?.let { "; last: ${it.line()}" } ?: ""))
                liveFlow.value = null
            }
            page?.let { page -> remote { page.close() } }
            answerAllWithNoPage()
            endProcess()
        }

        /**
         * Only a token this session recorded is passed on to the page.
         */
        fun closeMap(token: Long) {
            val spec = synchronized(maps) { maps.remove(token) }
            if (spec != null) {
                page?.let { page -> remote { page.closeMap(token) } }
            }
        }

        /**
         * Runs once and only before close. It stops the loop and watchdog and hides the page with
         * an untracked call; for a session that was never shown, it only logs.
         */
        fun fail(evidence: String) {
            if (failed || closed) return
            failed = true
            loop?.cancel()
            watchdog?.cancel()
            page?.let { page -> remote { page.setPageVisible(-1L, false) } }
            Log.w(TAG, "the dashboard stopped: $evidence")
            if (!shown) return
            val hostLost = onHostLost
            if (hostFailed && hostLost != null) {
                hostLost(evidence)
            } else {
                onFailure?.invoke(evidence)
            }
        }

        fun fire(script: String) {
            val page = page ?: return
            remote { page.evaluate(-1L, script) }
        }

        /**
         * Completing an already completed deferred has no effect, so repeat calls are harmless.
         */
        fun go() {
            goSignal.complete(Unit)
        }

        fun goLate() {
            late.defer()
        }

        fun isShown(): Boolean = shown

        /** The page went away; [died] when its process is gone with it. */
        fun onGone(why: String, died: Boolean = false) {
            if (gone != null || closed) return
            gone = why
            Log.w(TAG, "the dashboard page went away: $why")
            if (died && shown) setAside(mounted?.themeId, why)
            if (died) unbind()
            if (!connected.isCompleted) connected.complete(null)
            if (!opened.isCompleted) opened.complete(why)
            answerAllWithNoPage()
            if (shown) fail(why)
        }

        /**
         * The new map is added to maps under its own token and so becomes the current one; the
         * previous entry stays until closeMap is called with its token.
         */
        suspend fun reopenMap(): Reopened {
            val rect = mountedRect ?: return Reopened.NoChange
            val spec = wantedMap() ?: return Reopened.NoChange
            if (spec == currentMap()) return Reopened.NoChange
            val map = openMap(regionOf(rect), spec)
                ?: return Reopened.Failed(gone ?: "the new map view produced no surface")
            return Reopened.Opened(map.first, map.second, spec)
        }

        /**
         * The page must acknowledge being shown within 2 s. The stats and journal timers start
         * from now, so the first stats request and running line wait a full interval.
         */
        suspend fun show(mapDisplayId: Int?): Boolean {
            if (gone != null || failed) return false
            val page = page ?: return false
            if (!acked(2000L) { token -> page.setWindowShown(token, true) }) return false
            shown = true
            val now = SystemClock.elapsedRealtime()
            shownAt = now
            lastStatsAt = now
            lastJournalAt = now
            feed.startFastLane()
            val placement = placement()
            journal?.invoke(
                run {
                    val map = mapDisplayId?.let { "map on display $it at ${currentMap()?.describe() ?: "?"}" } ?: "no map"
                    val fit = surface.name.lowercase(Locale.ROOT)
                    val scale = String.format(Locale.ROOT, "%.3f", placement.scale)
                    val held = if (inActivity) ", held by DriveLab's activity on the panel (spec 13 R-C58)" else ""
                    "dashboard on the cluster: template ${mounted?.themeId} in ${look?.key}, $map, canvas in ${placement.window.toBoundsString()} (the $fit fit) at scale $scale, page in its own process $pid$held (spec 13 R-C23, R-C32, R-C33)"
                },
            )
            loop = scope.launch(Dispatchers.Default) { this@Session.run() }
            watchdog = scope.launch(Dispatchers.Default) { watch() }
            return true
        }

        /**
         * close may already have completed ready, so the result is offered to the late hand-off
         * either way.
         */
        fun start() {
            prep = scope.launch(Dispatchers.Default) {
                val result = standUp()
                if (!ready.isCompleted) ready.complete(result)
                late.offer(result)
            }
        }
    }

    /**
     * tick compares whole values, so a change in any field, such as the language alone, causes a
     * remount.
     */
    data class Shown(
        val themeId: String,
        val palette: DashPalette,
        val look: DriveLook,
        val lang: String,
        val config: String,
    )

    /**
     * Snapshot taken by tick and handed to onStats when the stats answer arrives.
     */
    data class Tick(
        val data: DashboardData,
        val sample: DashboardSample,
        val now: Long,
        val mapFps: Int,
    )

    /**
     * PAGE_POLL_MS paces both the feed loop and the watchdog, and JOURNAL_EVERY_MS is five
     * minutes.
     */
    private companion object {
        const val JOURNAL_EVERY_MS = 300_000L
        const val MINUTE_MS = 60_000L
        const val MS_PER_S = 1000L
        const val NARROW_NBSP = '\u202f'
        const val NBSP = '\u00a0'
        const val PAGE_POLL_MS = 100L
        const val REMOTE_SLACK_MS = 500L
        const val RUNTIME_PAGE = "runtime.html"
        const val SETTINGS_EVERY_TICKS = 10
        const val TAG = "LandaRex.dashboard"
    }
}
