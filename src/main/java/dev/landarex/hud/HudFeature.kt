package dev.landarex.hud

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log

import dev.landarex.core.hud.AmapIcons
import dev.landarex.core.hud.AmapMessageBuilder
import dev.landarex.core.hud.EncodeResult
import dev.landarex.core.hud.FrameComposer
import dev.landarex.core.hud.FrameEncoder
import dev.landarex.core.hud.GuidanceSnapshot
import dev.landarex.core.hud.GuidanceStore
import dev.landarex.core.hud.HudDiagnostics
import dev.landarex.core.hud.HudOverrides
import dev.landarex.core.hud.HudPushPlanner
import dev.landarex.core.hud.HudStatus
import dev.landarex.core.hud.HudSupport
import dev.landarex.core.hud.HudSupportVerdict
import dev.landarex.core.hud.HudTeardown
import dev.landarex.core.hud.ManoeuvreJournal
import dev.landarex.core.hud.ManoeuvreTransition
import dev.landarex.core.hud.PushAction
import dev.landarex.core.hud.ServiceStart
import dev.landarex.core.hud.TeardownStep
import dev.landarex.licence.LicenceGate

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

/**
 * The HUD navigation-guidance feature: one guidance engine, up to TWO output channels.
 *
 *  - **Channel A — the fire-event** over the HUD gateway's bound channel.
 *  - **Channel B — the AutoNavi broadcast** to the receiver named in the probe's verdict.
 *
 * Each channel has its own [HudPushPlanner]: the two channels do not deduplicate each other, so
 * decisions about one never touch the other's state.
 *
 * ### Toggling
 *
 * Everything that starts or stops the feature goes through ONE serial command channel, so a rapid
 * on/off sequence collapses to one coherent end state. The feature runs when it is enabled,
 * licensed and the hosting service is up ([serviceUp]).
 *
 *  - A [Command.Stop] with [Command.Stop.releaseGrants] revokes the guidance-source grants after
 *    teardown; the user turning the feature off asks for that.
 *  - [teardown] settles the status ITSELF, so a licence dropping mid-ride lands on OFF/UNSUPPORTED
 *    rather than staying on LIVE.
 *
 * State changes happen on the one serial [commands] consumer, or in [teardown] after that
 * consumer's run job has been joined.
 */
class HudFeature(
    private val context: Context,
    private val scope: CoroutineScope,
    internal val prefs: HudPrefs,
    private val config: HudSourceConfig,
    private val grants: HudGrants,
    private val store: GuidanceStore,
    private val gate: LicenceGate,
) {

    sealed interface Command {
        data object Start : Command
        /**
         * @param releaseGrants true to revoke the guidance-source grants after teardown.
         */
        data class Stop(val releaseGrants: Boolean) : Command
    }

    private val gateway = HudGateway(context)
    private val prober = HudProber(context)
    private val glyphs = HudGlyphs()
    private val signs = HudSigns()
    private val broadcaster = AmapBroadcaster(context)
    private val formatting = AndroidHudFormatting(context)

    private val journal = ManoeuvreJournal()

    /**
     * One planner per channel, deliberately: the glass fire-event and the AutoNavi broadcasts
     * have independent results, so one flag cannot report both.
     */
    private val glassPlanner = HudPushPlanner()
    private val channelBPlanner = HudPushPlanner()

    private val _status = MutableStateFlow(HudStatus.OFF)
    val status: StateFlow<HudStatus> = _status.asStateFlow()

    /** Serial command channel — the consumer in [init] is the only place [onStart]/[onStop] run. */
    private val commands = Channel<Command>(Channel.UNLIMITED)

    /** The connect+push job. Nulled on stop. */
    private var runJob: Job? = null

    /** The probe's answer, cached for the diagnostics screen and the status. */
    private var verdict: HudSupportVerdict? = null

    /** Pushes skipped because the previous tick was still running. Reported so a stuck channel is
     *  visible instead of being silence. */
    @Volatile private var skippedTicks = 0L

    @Volatile private var framesSent = 0L
    @Volatile private var lastFrameAt: Long? = null
    @Volatile private var lastResultCode: Int? = null

    /** Nonzero fire-event results since this instance was created. */
    @Volatile private var nonZeroResults = 0L
    @Volatile private var clearFrames = 0L
    @Volatile private var encodeFailures = 0L
    @Volatile private var channelOpen = false

    /** Other guidance readers the prober found. Empty means sole source. */
    @Volatile private var otherReaders: List<String> = emptyList()

    /** Set while the binding is being established; cleared before the channel flag is published. */
    @Volatile private var binding = false
    /** Set when the gateway connect attempt fails; cleared on every start. */
    @Volatile private var connectionFailed = false

    /** Runtime overrides, reloaded on every start. */
    private var overrides: HudOverrides = HudOverrides.parse(null)

    init {
        // One serial consumer. run/push/teardown therefore never interleave with each other.
        scope.launch {
            for (command in commands) {
                when (command) {
                    // Re-checked at RUN time, not only at enqueue: the licence flow can go false
                    // between the command being sent and this command being consumed.
                    Command.Start -> if (licensed()) onStart()
                    is Command.Stop -> onStop(command.releaseGrants)
                }
            }
        }

        // The licence entitlement starts and stops the feature while it runs.
        //
        // distinctUntilChanged + drop(1): the first emission is left to [start].
        scope.launch {
            // The features flow exposes a current value (see licensed()), so drop(1) skips the
            // value present at subscription.
            gate.features
                .map { it.hudGuidance }
                .distinctUntilChanged()
                .drop(1)
                .collect { nowAllowed ->
                    if (nowAllowed) {
                        // Start only if the SERVICE is already here.
                        if (serviceUp && prefs.enabled) commands.trySend(Command.Start)
                    } else {
                        // A licence loss stops the feature but leaves the user's grants in place.
                        commands.trySend(Command.Stop(releaseGrants = false))
                    }
                }
        }
    }

    /**
     * Everything an engineer needs to answer "why isn't this working" without reading logcat.
     */
    fun diagnostics(): HudDiagnostics = diagnostics(verdict ?: prefs.verdict)

    /**
     * Assembled from the GIVEN verdict, not from `this.verdict`.
     */
    private fun diagnostics(verdict: HudSupportVerdict?): HudDiagnostics {
        return HudDiagnostics(
            status = _status.value,
            userEnabled = prefs.enabled,
            gatewayPackagePresent = verdict?.gatewayPresent,
            gatewayComponent = if (verdict != null && verdict.gatewayClass != null) {
                "${overrides.gatewayPackage}/${verdict.gatewayClass}"
            } else null,
            lastBindResult = gateway.lastBindDetail,
            lastOpenResult = gateway.lastOpenDetail,
            verdictFirmware = verdict?.firmwareFingerprint,
            verdictAtMillis = verdict?.atMillis,
            framesSent = framesSent,
            lastFrameAtMillis = lastFrameAt,
            lastResultCode = lastResultCode,
            nonZeroResults = nonZeroResults,
            clearFramesSent = clearFrames,
            reconnects = gateway.reconnects,
            encodeFailures = encodeFailures,
            channelBCapable = HudSupport.channelBCapable(verdict),
            channelBReceiver = verdict?.channelBReceiver,
            channelBFrames = broadcaster.sent,
            channelBStops = broadcaster.stops,
            screenSourceState = "${HudAccessibilityService.state()} / grant ${grants.accessibilityState}",
            notificationSourceState = "${HudNotificationListener.state()} / grant ${grants.notificationState}",
            guidanceActive = store.peek(System.currentTimeMillis()).active,
            lastEndReason = store.peek(System.currentTimeMillis()).lastEndReason,
            otherHudFeeders = otherReaders,
            journal = journal.entries(),
        )
    }

    /** True when the licence grants HUD guidance. */
    private fun licensed(): Boolean = gate.features.value.hudGuidance

    /**
     * Load the runtime overrides, probe the firmware if needed, and bring up whichever channels
     * this car supports. The run is launched as a child of [scope].
     */
    private suspend fun onStart() {
        // A Start while a run is active does nothing. onStop nulls runJob, so a Start after a Stop
        // always gets past this.
        if (runJob?.isActive == true) return

        // Reset so refreshStatus does not report a failure from an earlier run.
        connectionFailed = false

        // Runtime overrides re-read on every start.
        overrides = config.reload()

        HudAccessibilityService.refreshEventFilter()

        val host = "47/1.1.30/v1.1.27-113-ga8441ac86a0c"
        val fingerprint = Build.FINGERPRINT.orEmpty()

        // Inputs only; the decisions live in HudSupport.
        when (HudSupport.onServiceStart(prefs.enabled, prefs.verdict, fingerprint, host)) {
            ServiceStart.NOTHING_FEATURE_OFF -> {
                _status.value = HudStatus.OFF
                return
            }
            ServiceStart.NOTHING_UNSUPPORTED -> {
                // The stored verdict is cached so diagnostics and teardown see the same answer.
                verdict = prefs.verdict
                _status.value = HudStatus.UNSUPPORTED
                Log.i(TAG, "settled: no HUD gateway and no AutoNavi receiver on this car")
                return
            }
            ServiceStart.PROBE_FIRST -> {
                // Persisted, so later starts pass it to HudSupport as prefs.verdict.
                val fresh = prober.probe(overrides, fingerprint, host, System.currentTimeMillis())
                prefs.verdict = fresh
                verdict = fresh
            }
            ServiceStart.START -> verdict = prefs.verdict
        }
        val v = verdict

        // Neither channel is available on this car.
        if (HudSupport.shouldStopRetrying(v)) {
            _status.value = HudStatus.UNSUPPORTED
            Log.i(TAG, "neither a HUD gateway nor an AutoNavi receiver here; unavailable")
            return
        }

        runJob = scope.launch { run(this, v!!) }
    }

    /** Settle the serial order EXPLICITLY: cancel, join, then own the work — rather than letting
     *  a fresh `run` interleave with the previous run's `teardown`. */
    private suspend fun onStop(releaseGrants: Boolean) {
        val job = runJob
        // runJob is nulled before cancelling, so the next Start never sees the old job.
        runJob = null
        job?.cancel()
        // Bounded: an unresponsive bind must not wedge the serial consumer.
        withTimeoutOrNull(STOP_JOIN_TIMEOUT_MS) { job?.join() }
        // Runs even when no run job existed, so a Stop always settles the status.
        teardown()
        if (releaseGrants) grants.revoke()
    }

    private suspend fun run(scope: CoroutineScope, v: HudSupportVerdict) {
        HudAccessibilityService.wanted = HudSupport.wantsGuidanceSources(prefs.enabled, v)
        // The notification listener follows the same decision as the accessibility service.
        HudNotificationListener.wanted = HudAccessibilityService.wanted
        // Request both guidance-source grants only when this car wants guidance sources.
        if (HudAccessibilityService.wanted) {
            grants.ensureAccessibility()
            grants.ensureNotificationListener()
        }
        // Read ONCE, after the grant requests.
        otherReaders = prober.otherGuidanceReaders(grants.accessibilityComponent)

        if (HudSupport.channelACapable(v)) {
            binding = true
            _status.value = HudStatus.CONNECTING
            val opened = gateway.connect(prober.bindCandidates(overrides, v), overrides.addressing)
            // Cleared before channelOpen is written, so refreshStatus never sees binding and an
            // open channel together.
            binding = false
            channelOpen = opened
            // A failed bind leaves Channel B free to run; the push loop still starts when B is
            // capable.
            if (opened) glassPlanner.onChannelReady() else connectionFailed = true
        }
        // Channel B needs no bind: a capable channel is always marked ready.
        if (HudSupport.channelBCapable(v)) channelBPlanner.onChannelReady()

        refreshStatus()
        // The push loop starts when at least one of the two channels is usable.
        if (!channelOpen && !HudSupport.channelBCapable(v)) {
            Log.i(TAG, "no usable channel; not starting the push loop")
            return
        }
        // Only pushToGlass composes frames, so glyphs are prepared only for an open glass channel.
        if (channelOpen) glyphs.prepare()
        pushLoop(scope)
    }

    /**
     * Ticks roughly every 300 ms while [scope] is active, with at most one tick in flight. A tick
     * still running when the next one is due is counted in [skippedTicks] instead.
     */
    private suspend fun pushLoop(scope: CoroutineScope) {
        while (scope.isActive) {
            val started = SystemClock.elapsedRealtime()
            // ONE push in flight, enforced HERE.
            if (tickInFlight.compareAndSet(false, true)) {
                // Launched in the run job's scope, so cancelling and joining that job also covers
                // an in-flight tick.
                scope.launch {
                    try {
                        tick()
                    } catch (t: Throwable) {
                        Log.w(TAG, "push tick failed", t)
                    } finally {
                        // Cleared even when tick throws, so one failed tick never blocks later
                        // ones.
                        tickInFlight.set(false)
                    }
                }
            } else {
                // Only this loop writes the counter.
                skippedTicks++
            }
            val elapsed = SystemClock.elapsedRealtime() - started
            // The launch returns at once, so elapsed is usually near 0 and the wait is about 300
            // ms. If the iteration took 290 ms, 300 - 290 = 10 is raised to the 20 ms floor.
            delay((300L - elapsed).coerceAtLeast(MIN_SLEEP_MS))
        }
    }

    /** Ticks in flight right now, max one. */
    private val tickInFlight = AtomicBoolean(false)

    /**
     * Push one message to Channel B, if the verdict names a receiver.
     *
     * Does not touch Channel A — the planners are independent precisely because one channel's
     * result must not reset the other's state.
     */
    private fun pushToChannelB(snapshot: GuidanceSnapshot) {
        // With no receiver the planner is not consulted, so Channel B's planner state stays
        // unchanged.
        val ch = verdict?.channelBReceiver ?: return
        val action = channelBPlanner.plan(snapshot.active, snapshot.routeGeneration)
        when (action) {
            PushAction.Idle.INSTANCE -> {}
            PushAction.SendClear.INSTANCE -> {
                broadcaster.send(AmapMessageBuilder.stopped(), listOf(ch), true)
                channelBPlanner.onSent(action, sent = true)
            }
            PushAction.SendGuidance.INSTANCE ->
                broadcaster.send(AmapMessageBuilder.guiding(snapshot), listOf(ch), false)
                    .also { channelBPlanner.onSent(action, sent = true) }
        }
    }

    /** Push one frame to Channel A, if the channel is open. */
    @Throws(IOException::class)
    private fun pushToGlass(snapshot: GuidanceSnapshot, now: Long) {
        if (!channelOpen) return
        val action = glassPlanner.plan(snapshot.active, snapshot.routeGeneration)
        when (action) {
            PushAction.Idle.INSTANCE -> {}
            PushAction.SendClear.INSTANCE -> {
                // A clear frame, numbered by its own counter.
                val delivered = record(
                    gateway.fireEvent(overrides.addressing.topicId,
                        FrameEncoder.encodeClear(++clearCounter)),
                )
                // Counted whether or not the frame was delivered.
                clearFrames++
                glassPlanner.onSent(action, delivered)
            }
            PushAction.SendGuidance.INSTANCE -> {
                val frame = FrameComposer.compose(
                    snapshot, now, formatting, glyphs, signs, prefs.showSpeedSign,
                )
                when (val encoded = FrameEncoder.encodeGuidance(frame)) {
                    is EncodeResult.TooLarge -> {
                        // Neither framesSent nor the journal changes, and the planner's onSent is
                        // not called for this action.
                        encodeFailures++
                        Log.w(TAG, "frame of ${encoded.encodedBytes} B refused; nothing sent")
                    }
                    is EncodeResult.Encoded -> {
                        val delivered = record(
                            gateway.fireEvent(overrides.addressing.topicId, encoded.bytes),
                        )
                        // Counts every frame handed to fireEvent, including rejected or
                        // undelivered ones.
                        framesSent++
                        lastFrameAt = now
                        // Only frames that were encoded and handed to fireEvent reach the journal.
                        noteJournal(snapshot, frame.arrow, now)
                        glassPlanner.onSent(action, delivered)
                    }
                }
            }
        }
    }

    /**
     * Shared by clear frames from pushToGlass and from teardown, and never reset, so numbers keep
     * rising across restarts of this instance.
     */
    private var clearCounter = 0

    private fun noteJournal(s: GuidanceSnapshot, arrowAngle: Int, at: Long) {
        journal.note(
            ManoeuvreTransition(
                atMillis = at,
                manoeuvre = s.manoeuvre,
                distanceMetres = s.distanceMetres,
                roundaboutExit = s.effectiveRoundaboutExit,
                arrowSent = arrowAngle,
                amapIconSent = AmapIcons.forManoeuvre(s.manoeuvre),
                arrowSuppressed = s.hazard != null,
            ),
        )
    }

    /**
     * Record a fire-event's outcome. Returns whether it was accepted (code 0); a missing channel
     * marks Channel A closed.
     */
    private fun record(fire: HudGateway.Fire): Boolean = when (fire) {
        is HudGateway.Fire.Result -> {
            lastResultCode = fire.code
            if (fire.code != 0) nonZeroResults++
            fire.code == 0
        }
        // Later pushToGlass calls return early until a handshake or a restart sets channelOpen
        // again.
        HudGateway.Fire.NoChannel -> { channelOpen = false; false }
        is HudGateway.Fire.Dead -> {
            Log.w(TAG, "fire-event failed: ${fire.detail}")
            // Unlike NoChannel, this leaves channelOpen as it is, so the next tick tries again.
            false
        }
    }

    /**
     * Teardown is EXPLICIT and ordered by [HudTeardown]. Failed steps are logged and the sequence
     * continues.
     */
    private fun teardown() {
        HudAccessibilityService.wanted = false
        HudNotificationListener.wanted = false
        val failed = HudTeardown.execute { step ->
            when (step) {
                TeardownStep.CLEAR_FRAME ->
                    if (channelOpen) {
                        // This result is not passed to record, so lastResultCode and
                        // nonZeroResults stay unchanged.
                        gateway.fireEvent(overrides.addressing.topicId, FrameEncoder.encodeClear(++clearCounter))
                        clearFrames++
                    }
                TeardownStep.CLOSE_SERVICE -> gateway.closeService(overrides.addressing.serviceId)
                TeardownStep.RELEASE_BINDING -> gateway.release()
            }
        }
        if (failed.isNotEmpty()) {
            Log.w(TAG, "teardown steps failed: $failed")
        }
        // Sent whenever the verdict names a receiver, whether or not Channel B pushed anything
        // during this run.
        verdict?.channelBReceiver?.let { targets ->
            broadcaster.send(AmapMessageBuilder.stopped(), listOf(targets), true)
        }
        channelOpen = false
        binding = false
        // Both planners are reset, so the next run re-arms them through onChannelReady.
        glassPlanner.onChannelLost()
        channelBPlanner.onChannelLost()
        // Settle the state HERE, not only in the feature-off path: a stop that didn't come from
        // the user (e.g. the licence going away) runs this with [prefs] still enabled.
        _status.value = if (prefs.enabled && HudSupport.shouldStopRetrying(verdict)) {
            HudStatus.UNSUPPORTED
        } else {
            HudStatus.OFF
        }
    }

    /**
     * One push tick.
     */
    @Throws(IOException::class)
    private fun tick() {
        val now = System.currentTimeMillis()

        // Returns right after queuing so this tick finishes at once; the queued Stop joins the run
        // job, and that join also waits for this tick, its child. Stop is queued before Start, so
        // the serial consumer tears down before reopening, and Start is still licence-checked when
        // consumed.
        if (gateway.bindingDied) {
            Log.i(TAG, "gateway binding died; rebuilding the channel")
            // Route through the SERIAL consumer, in order: stop tears down, then start reopens
            // the channel when still warranted.
            commands.trySend(Command.Stop(releaseGrants = false))
            commands.trySend(Command.Start)
            return
        }
        if (gateway.needsHandshake) {
            // The glass planner is reset whatever the handshake's outcome, and re-armed only when
            // it succeeded.
            channelOpen = gateway.handshake(overrides.addressing.serviceId)
            // Channel-lost, then immediately re-arm if the handshake landed.
            glassPlanner.onChannelLost()
            if (channelOpen) glassPlanner.onChannelReady()
            refreshStatus()
        }

        // One store tick per push tick; both channels get the same snapshot.
        val snapshot = store.tick(now)
        pushToGlass(snapshot, now)
        pushToChannelB(snapshot)
    }

    /** Recompute the single published [status] from the current feature/channel flags. */
    private fun refreshStatus() {
        _status.value = HudSupport.statusFor(
            prefs.enabled, verdict, binding, channelOpen, connectionFailed,
        )
    }

    /**
     * User-facing toggle for the speed-limit sign. Setting it enqueues nothing: the next composed
     * frame carries the new state.
     */
    var speedSignVisible: Boolean
        get() = prefs.showSpeedSign
        set(value) { prefs.showSpeedSign = value }

    /** The override-file path, as the prefs report it. */
    fun overrideFilePath(): String = prefs.overrideFilePath()

    /**
     * Pushes skipped because the previous tick was still running — an indication the channel has
     * stalled.
     */
    fun skippedTicks(): Long = skippedTicks

    /**
     * User-facing toggle. Turning on enqueues Start when licensed; turning off enqueues a Stop
     * that also revokes the guidance-source grants.
     */
    var enabled: Boolean
        get() = prefs.enabled
        set(value) {
            prefs.enabled = value
            if (value) {
                // Enabling while unlicensed queues nothing; the licence flow queues Start later if
                // the service is up.
                if (licensed()) commands.trySend(Command.Start)
            } else {
                commands.trySend(Command.Stop(releaseGrants = true))
            }
        }

    fun start() {
        serviceUp = true
        // serviceUp is set before the checks, so a later licence grant can still queue Start.
        if (!prefs.enabled || !licensed()) {
            _status.value = HudStatus.OFF
            return
        }
        commands.trySend(Command.Start)
    }

    /** Whether the hosting service is up; set by [start] and [stop]. */
    @Volatile internal var serviceUp = false
    fun stop() {
        // Cleared first, so a licence grant arriving afterwards queues no Start.
        serviceUp = false
        commands.trySend(Command.Stop(releaseGrants = false))
    }

    private companion object {
        const val TAG = "LandaRex.hud"
        /** Shortest wait between two push ticks. */
        const val MIN_SLEEP_MS = 20L
        /** Bound on how long [onStop] waits for the run job before continuing with teardown. */
        const val STOP_JOIN_TIMEOUT_MS = 2_000L
    }
}
