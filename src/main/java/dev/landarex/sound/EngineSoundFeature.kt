package dev.landarex.sound

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Log

import dagger.Lazy

import dev.landarex.car.VehicleRepository
import dev.landarex.core.car.Decoded
import dev.landarex.core.engine.CarInput
import dev.landarex.core.engine.EnginePack
import dev.landarex.core.engine.EnginePackReader
import dev.landarex.core.engine.EngineSoundRules
import dev.landarex.core.engine.Gear
import dev.landarex.core.engine.ParkQuiet
import dev.landarex.core.widget.WidgetRules
import dev.landarex.licence.LicenceGate
import dev.landarex.voice.VoiceController
import dev.landarex.widget.AppVisibility
import dev.landarex.widget.WidgetPrefs

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** Wires the sound rules to the car and owns the player's life. */
class EngineSoundFeature(
    private val context: Context,
    private val scope: CoroutineScope,
    private val prefs: EngineSoundPrefs,
    private val vehicle: VehicleRepository,
    private val gate: LicenceGate,
    private val voiceLazy: Lazy<VoiceController>,
    private val visibility: AppVisibility,
    private val widgetPrefs: WidgetPrefs,
) {

    /** The switch's own window. Built lazily — nothing exists until first summoned. */
    private var switchWindow: EngineSwitchWindow? = null

    fun setEnabled(on: Boolean) = prefs.setEnabled(on)

    fun setLevel(db: Float) = prefs.setLevel(db)

    fun setPack(id: String) = prefs.setPack(id)

    fun setFloatingSwitch(on: Boolean) = prefs.setFloatingSwitch(on)

    fun setPops(on: Boolean) = prefs.setPops(on)

    private val running = MutableStateFlow(false)
    private val live = MutableStateFlow(EngineSoundRules.Status.PLAYING)

    val ui: StateFlow<EngineSoundUi> = combine(prefs.settings, running, live) { s, run, l ->
        val status = when {
            // OFF outranks WAITING_FOR_CAR, and both outrank the live status.
            !s.enabled -> EngineSoundRules.Status.OFF
            !run -> EngineSoundRules.Status.WAITING_FOR_CAR
            else -> l
        }
        EngineSoundUi(settings = s, status = status)
    }.stateIn(scope, SharingStarted.Eagerly, EngineSoundUi(prefs.settings.value))

    /** Read by the running switch window only. */
    private val switchUi: StateFlow<EngineSwitchUi> = prefs.settings
        .map { EngineSwitchUi(it.enabled, it.pops, it.packId) }
        .stateIn(scope, SharingStarted.Eagerly, EngineSwitchUi())

    private var job: Job? = null
    private var switchJob: Job? = null
    private var player: EngineSoundPlayer? = null
    private var packs: Map<String, EnginePack>? = null

    // Fed by the read loop, pulled by the player thread.
    @Volatile private var latest: CarInput? = null
    @Volatile private var latestAt = 0L

    fun start() {
        // Calling start again while running changes nothing.
        if (running.value) return
        running.value = true
        job = scope.launch { supervise() }
        switchJob = scope.launch { superviseSwitch() }
        Log.i(TAG, "engine sound supervision started")
    }

    fun stop() {
        // Cleared first so `ui` reports WAITING_FOR_CAR even before the player is freed.
        running.value = false
        job?.cancel()
        job = null
        switchJob?.cancel()
        switchJob = null
        // Cancelling `supervise` does not free the player — that is
        // done in a coroutine of its own.
        scope.launch { stopPlayer() }
        // The window dies with the feature, not with its visibility
        scope.launch(Dispatchers.Main) {
            switchWindow?.hide()
            switchWindow = null
        }
        Log.i(TAG, "engine sound supervision stopped")
    }

    // The brain lives in `dev.landarex.core.engine.EngineSoundRules` — see there.

    private suspend fun supervise() {
        gate.features.map { it.engineSound }.distinctUntilChanged()
            .combine(prefs.settings) { feature, s -> feature to s }
            .collectLatest { (feature, s) ->
                if (!EngineSoundRules.shouldRun(running.value, feature, s.enabled)) {
                    stopPlayer()
                    live.value = EngineSoundRules.Status.OFF
                    return@collectLatest
                }
                // An existing player is reused. A null start has already set FAILED, so there is
                // nothing to read.
                val p = player ?: startPlayer() ?: return@collectLatest
                // Settings are read again on every start, so each change takes effect.
                p.packId = s.packId
                p.level = s.level
                p.pops = s.pops

                // Runs until collectLatest cancels it on the next feature or settings change, and
                // the player outlives that cancel.
                readLoop(p)
            }
    }

    /** Shows or hides the floating switch on every tick. */
    private suspend fun superviseSwitch() {
        // The foreground app is a binder call, so it is refreshed on its
        // own slower cadence, not on the visibility tick.
        var foreground: String? = null
        // Zero makes the first eligible tick query at once.
        var foregroundAt = 0L

        // Grace period before the first evaluation.
        delay(SWITCH_START_GRACE_MS)

        while (true) {
            val inFront = running.value && gate.features.value.engineSound
                && prefs.settings.value.floatingSwitch
            val hidden = widgetPrefs.settings.value.hiddenApps
            val now = SystemClock.elapsedRealtime()

            // A failed lookup keeps the last known foreground app.
            if (inFront && hidden.isNotEmpty() && now - foregroundAt >= FOREGROUND_POLL_MS) {
                latestForeground()?.let { foreground = it }
                // Stamped even when the lookup fails, so the retry waits a full
                // FOREGROUND_POLL_MS.
                foregroundAt = now
            }

            val visible = WidgetRules.visible(
                running = running.value,
                enabled = inFront,
                // A failed permission check counts as no permission.
                overlayGranted = runCatching { Settings.canDrawOverlays(context) }.getOrDefault(false),
                appInForeground = visibility.inFront.value,
                foregroundPackage = foreground,
                hiddenApps = hidden,
                gear = gearCode(now),
            )
            withContext(Dispatchers.Main) {
                // The window is built on first need and then only hidden, never rebuilt, until
                // stop.
                if (visible) (switchWindow ?: newSwitchWindow().also { switchWindow = it }).show()
                else switchWindow?.hide()
            }
            delay(SWITCH_TICK_MS)
        }
    }

    /** Gear from a fresh fast read, else from the slow poll. */
    private fun gearCode(now: Long): Int? {
        // A fast read counts only within 1000 ms; an older one, or an unknown gear, falls back to
        // the slow poll.
        val fresh = latest?.takeIf { now - latestAt <= 1000L }
        when (fresh?.gear) {
            Gear.P -> return 1
            Gear.R -> return 2
            Gear.N -> return 3
            Gear.D -> return 4
            Gear.UNKNOWN, null -> Unit
        }
        // Slow-poll fallback.
        return vehicle.state.value.snapshot?.gear
    }

    private fun newSwitchWindow() = EngineSwitchWindow(
        context = context,
        ui = switchUi,
        position = { prefs.switchPosition },
        onMoved = prefs::setSwitchPosition,
        onMaster = { prefs.setEnabled(!prefs.settings.value.enabled) },
        onPops = { prefs.setPops(!prefs.settings.value.pops) },
        onCycle = { prefs.setPack(EnginePackReader.next(prefs.settings.value.packId)) },
        onHide = { prefs.setFloatingSwitch(false) },
    )

    /** Last app to come to the front, via the usage stats. Null on any failure. */
    private fun latestForeground(): String? = runCatching {
        val usm = context.getSystemService(UsageStatsManager::class.java) ?: return null
        val end = System.currentTimeMillis()
        // Covers the last 10 minutes. With no resume event in that span the result is null.
        val events = usm.queryEvents(end - FOREGROUND_WINDOW_MS, end)
        val event = UsageEvents.Event()
        var top: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Events arrive oldest first, so the last resumed package wins.
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) top = event.packageName
        }
        top
    }.getOrNull()

    /** Whether a voice session is active; false on any failure. */
    private fun voiceSession(): Boolean =
        gate.features.value.voice && runCatching { voiceLazy.get().sessionActive() }.getOrDefault(false)

    @Throws(IOException::class)
    private fun loadPacks(): Map<String, EnginePack> = EnginePacks.load(context.assets)

    private suspend fun startPlayer(): EngineSoundPlayer? {
        // Packs are cached only after a successful load, so a failed load is tried again on the
        // next start.
        val p = packs ?: withContext(Dispatchers.IO) {
            // A bad asset must take the feature down, not the app.
            runCatching { loadPacks() }
                .onFailure { Log.w(TAG, "engine packs unreadable", it) }
                .getOrNull()
        }?.also { packs = it }
        if (p == null) {
            live.value = EngineSoundRules.Status.FAILED
            return null
        }
        // The device's native output rate when it reports one.
        val rate = context.getSystemService(AudioManager::class.java)
            ?.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
            ?.toIntOrNull()
            ?: DEFAULT_RATE
        // The player thread calls this lambda itself, which is why `latest` and `latestAt` are
        // volatile.
        player = EngineSoundPlayer(p, rate) { EngineSoundRules.heard(latest, SystemClock.elapsedRealtime() - latestAt) }
            .also(EngineSoundPlayer::start)
        live.value = EngineSoundRules.Status.PLAYING
        Log.i(TAG, "engine sound playing at $rate Hz")
        return player
    }

    private fun stopPlayer() {
        // The field is cleared before stopping, so a second call returns at once.
        val p = player ?: return
        player = null
        p.stop()
        p.error?.let { Log.w(TAG, "engine sound ended: $it") }
    }

    /** Reads the fast signals once per tick and feeds the player. */
    private suspend fun readLoop(p: EngineSoundPlayer) = withContext(Dispatchers.IO) {
        val quiet = ParkQuiet()
        // Starting from loop entry gives a new loop 3 s before it can count as stale.
        var lastFreshRead = SystemClock.elapsedRealtime()
        while (isActive) {
            // The deadline is taken before the read, so a tick lasts 50 ms from its start. A 20 ms
            // read then waits 30 ms, and a 70 ms read waits only MIN_GAP_MS (5 ms).
            val wakeAt = SystemClock.elapsedRealtime() + 50L
            val raw = runCatching { vehicle.readFast(EngineSoundRules.READS) }.getOrNull()
            val readAt = SystemClock.elapsedRealtime()
            // An all-refused map records nothing.
            if (raw != null && raw.values.any { it is Decoded.Value }) {
                val values = raw.mapNotNull { (k, v) -> v.valueOrNull()?.let { k to it } }.toMap()
                latest = EngineSoundRules.inputOf(values)
                latestAt = readAt
                lastFreshRead = readAt
            }
            // More than 3000 ms with no usable value mutes the player and reports NO_FAST_READS.
            val stale = readAt - lastFreshRead > 3000L
            val input = EngineSoundRules.heard(latest, readAt - latestAt)

            // Any one of staleness, an active voice session or park quiet mutes; the player keeps
            // running.
            p.muted = stale || voiceSession() || quiet.quiet(readAt, input)

            live.value = when {
                // A player that stopped on its own reports FAILED, even when reads are also stale.
                !p.playing -> EngineSoundRules.Status.FAILED
                stale -> EngineSoundRules.Status.NO_FAST_READS
                else -> EngineSoundRules.Status.PLAYING
            }
            // Keeps a steady tick, with a minimum gap between reads.
            delay((wakeAt - readAt).coerceAtLeast(MIN_GAP_MS))
        }
    }

    companion object {
        private const val TAG = "LandaRex.sound"
        private const val DEFAULT_RATE = 48000
        /**
         * 10 × 60,000 = 600,000 ms.
         */
        private const val FOREGROUND_WINDOW_MS = 10 * 60_000L
        private const val SWITCH_START_GRACE_MS = 2_000L
        private const val MIN_GAP_MS = 5L

        /** How often the switch's visibility is re-evaluated. */
        private const val SWITCH_TICK_MS = 300L

        /** How often the foreground app is refreshed. */
        private const val FOREGROUND_POLL_MS = 1_500L
    }
}
