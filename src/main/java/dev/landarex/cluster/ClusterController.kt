package dev.landarex.cluster

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.util.Log

import dev.landarex.car.HelperSupervisor
import dev.landarex.core.cluster.ClusterCalibration
import dev.landarex.core.cluster.ClusterEngine
import dev.landarex.core.cluster.ClusterFeature
import dev.landarex.core.cluster.ClusterLicence
import dev.landarex.core.cluster.ClusterOrigin
import dev.landarex.core.cluster.ClusterPhase
import dev.landarex.core.cluster.ClusterRequest
import dev.landarex.core.cluster.ClusterResume
import dev.landarex.core.cluster.ClusterResumer
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.ClusterShows
import dev.landarex.core.cluster.ClusterStatus
import dev.landarex.core.cluster.ClusterTransport
import dev.landarex.core.cluster.Compositor
import dev.landarex.core.cluster.DashboardFit
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.FactoryRestore
import dev.landarex.core.cluster.FeatureStep
import dev.landarex.core.cluster.JournalKind
import dev.landarex.core.cluster.KeepAliveOccasion
import dev.landarex.core.cluster.KeyDecision
import dev.landarex.core.cluster.KeyFilterKeeper
import dev.landarex.core.cluster.KeyFilterLiveness
import dev.landarex.core.cluster.KeyFilterMode
import dev.landarex.core.cluster.KeyServiceEnable
import dev.landarex.core.cluster.LicenceFollow
import dev.landarex.core.cluster.PanelSize
import dev.landarex.core.cluster.Priv
import dev.landarex.core.cluster.ProjectionWish
import dev.landarex.core.cluster.RetiredTemplates
import dev.landarex.core.cluster.TransportSelector
import dev.landarex.core.cluster.WheelKeyFilter
import dev.landarex.core.cluster.WheelKeys
import dev.landarex.core.helper.HelperCommands
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.voice.VoiceTrigger
import dev.landarex.debug.DashboardDebug
import dev.landarex.licence.LicenceGate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The cluster feature wired: commands out to the helper, the wheel-key
 * filter, the dashboard host and the car-start resume. The decisions
 * all live in `core.cluster`; this is the plumbing.
 */
class ClusterController(
    private val context: Context,
    private val port: HelperClusterPort,
    internal val prefs: ClusterPrefs,
    private val scope: CoroutineScope,
    internal val supervisor: HelperSupervisor,
    /** Every effect the dashboard surface touches, behind one port. */
    private val dashboards: DashboardHost,
    /** Which features this launch may use. */
    internal val gate: LicenceGate,
) {
    internal val engine = ClusterEngine(
        port, prefs, scope,
        // Debug switches, read at every use.
        canForceActivityHost = { DashboardDebug.activityHostForced },
        shouldAcquireLearningVerdict = { DashboardDebug.standInAccepted },
        licence = { licence() },
    )

    val status: StateFlow<ClusterStatus> = engine.status

    /** The wheel key filter. */
    val keyFilter = WheelKeyFilter()

    /** Whether the accessibility service behind [keyFilter] is actually bound. */
    val keyLiveness = KeyFilterLiveness()

    /**
     * This is seeded at construction from the stored settings and the licence, so the filter is
     * right before any settings change or licence emission arrives.
     */
    private val keyModeFlow = MutableStateFlow(restingMode())

    /**
     * The wheel filter's current behaviour, readable as a flow.
     *
     * It follows the cluster feature. Only learning overrides that, and it
     * ends by asking [restingMode] again.
     */
    val keyMode: StateFlow<KeyFilterMode> = keyModeFlow.asStateFlow()

    /** Keeps the key filter alive; its lines go to the recovery journal. */
    internal val keeper = KeyFilterKeeper(
        System::currentTimeMillis,
        { delay(it) },
        { note(JournalKind.RECOVERY, ClusterOrigin.RECOVERY, it) },
    )

    private val resumer = ClusterResumer(
        System::currentTimeMillis,
        { delay(it) },
        { note(JournalKind.NOTE, ClusterOrigin.RESUME, it) },
    )

    /** The wait at the car's start, once [resumeWhenCarStarts] has set it up. */
    @Volatile private var resume: ClusterResume? = null

    /** A screen coming on is a moment to look for the car's start. */
    private val screenOn = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_ON) {
                lookForCarStart()
            }
        }
    }

    private val learnedFlow = MutableStateFlow<LearningOutcome?>(null)
    /** What the last learning attempt pressed, or why it was refused. */
    val learned: StateFlow<LearningOutcome?> = learnedFlow.asStateFlow()

    enum class LearnTarget { CLUSTER, VOICE }
    private var learningFor: LearnTarget = LearnTarget.CLUSTER

    sealed interface LearningOutcome {
        data class Learned(val keyCode: Int, val name: Say) : LearningOutcome
        data class Refused(val keyCode: Int, val why: Wording) : LearningOutcome
    }

    private val observedBandFlow = MutableStateFlow(prefs.lastObservedBand)
    /** The band a projection was last seen on. */
    val observedBand = observedBandFlow.asStateFlow()

    init {
        val notCommitted = "; the write did not commit and is made again at the next start"
        // The migration runs before any collector starts, so restingMode and the engine see the
        // stored switch from the first read. An uncommitted write is journalled and retried at the
        // next start.
        prefs.migrateFeatureSwitch()?.let { migration ->
            val verdict = migration.learnedTrigger
                ?.let { "on, because key code $it was learned before it (1.1.3)" }
                ?: "off, because no button was learned before it"
            note(
                JournalKind.RECOVERY, ClusterOrigin.RECOVERY,
                "the cluster feature switch is stored for the first time: $verdict" +
                    if (migration.written) "" else notCommitted,
            )
        }
        // Only a retirement that actually replaced templates is journalled; an empty one stays
        // silent.
        prefs.retireTemplates()
            ?.takeIf { it.replaced.isNotEmpty() }
            ?.let { retirement ->
                note(
                    JournalKind.DASHBOARD, ClusterOrigin.RECOVERY,
                    RetiredTemplates.journalLine(retirement.replaced) +
                        if (retirement.written) "" else notCommitted,
                )
            }
        scope.launch {
            // The surface's view of the navigator and the shown band. A null projection leaves the
            // last band in place, so the band survives the end of a projection.
            status.collect { current ->
                val projection = current.projection
                // False when there is no projection; otherwise all three conditions must hold.
                dashboards.navigatorInside = projection?.dashboard == true && projection.appMoved &&
                    projection.pipeline?.hasDisplay == true
                // Prefs are written only on change, the flow on every emit.
                projection?.band?.let { band ->
                    if (band != prefs.lastObservedBand) prefs.lastObservedBand = band
                    observedBandFlow.value = band
                }
            }
        }
        // The host callbacks are plain functions while the engine handlers suspend, so each one is
        // handed to scope rather than run on the caller's thread.
        dashboards.onFailure = { why -> scope.launch { engine.onDashboardFailure(why) } }
        dashboards.onHostLost = { why -> scope.launch { engine.onDashboardHostLost(why) } }
        dashboards.journal = { line -> note(JournalKind.DASHBOARD, ClusterOrigin.WATCHDOG, line) }
        dashboards.onLateReady = { scope.launch { engine.onDashboardLateReady() } }
        dashboards.onLateFailure = { why -> scope.launch { engine.onDashboardLateFailure(why) } }
        dashboards.onLateHostFailure = { why -> scope.launch { engine.onDashboardLateHostFailure(why) } }
        dashboards.onMapRefit = { scope.launch { engine.onMapRefit() } }
        scope.launch {
            // R-F2: the filter follows the licence as well as the settings, the engine follows the
            // licence, and the projection wish is dropped if it no longer fits.
            var previous = licence()
            gate.features.collect {
                val now = licence()
                // Any feature change may emit, but only a changed cluster licence goes further.
                if (now != previous) {
                    previous = now
                    // A learning session keeps its mode; cancelLearning or a learned key ends it
                    // through restingMode.
                    if (keyModeFlow.value != KeyFilterMode.LEARNING) {
                        keyModeFlow.value = restingMode()
                    }
                    val follow = engine.followLicence(ClusterOrigin.SETTINGS)
                    // Only an explicit false drops the wish; a null result leaves it in place.
                    if (ProjectionWish.afterLicence(now) == false) {
                        engine.forgetProjectionWish(ClusterOrigin.SETTINGS, "a licence that no longer includes the cluster")
                    }
                    note(
                        JournalKind.NOTE, ClusterOrigin.SETTINGS,
                        "the licence now allows ${if (now.dashboards) "dashboards" else "no dashboards"} and " +
                            "${if (now.map) "the map" else "no map"} on the cluster (spec 17 R-F2)" +
                            when (follow) {
                                // KEEP adds nothing to the note.
                                LicenceFollow.KEEP -> ""
                                LicenceFollow.DASHBOARD_WITHOUT_MAP -> "; the dashboard was put back up without its map"
                                LicenceFollow.GIVE_BACK -> "; what was on the cluster was given back"
                            },
                    )
                }
            }
        }
    }

    /**
     * Where a learned voice trigger is written. Wired by the host that owns
     * the voice feature's preferences; absent, the learned button is only
     * journalled.
     */
    @Volatile
    private var voiceTriggerStore: ((Int) -> Unit)? = null

    fun setVoiceTriggerStore(store: (Int) -> Unit) {
        voiceTriggerStore = store
    }

    val settings: ClusterSettings
        get() = prefs.settings

    /** The effective licence this launch may use. */
    internal fun licence(): ClusterLicence = ClusterLicence.of(gate.features.value)

    /** Whether the feature is on once the licence has had its say. */
    internal fun featureInForce(
        settings: ClusterSettings = prefs.settings,
    ): Boolean = licence().effective(settings).featureOn

    private fun note(kind: JournalKind, origin: ClusterOrigin, line: String) {
        // The journal takes whole seconds, truncated; for example, 12_999 ms is recorded as 12.
        engine.journal.record(kind, origin, line, System.currentTimeMillis() / MILLIS_PER_SECOND)
    }

    /** Whether the app's key accessibility service is listed in the secure settings. */
    private fun keyServiceListed(): Boolean = try {
        // Entries in the secure setting are "package/class" components joined by ':'. A null
        // setting becomes an empty string, which matches nothing and gives false.
        val component = "${context.packageName}/$KEY_SERVICE_CLASS"
        val flat = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ).orEmpty()
        flat.split(':').any { entry ->
            HelperCommands.sameComponent(entry.trim(), component)
        }
    } catch (thrown: Throwable) {
        // A settings string we cannot read proves nothing either way; the
        // live connect/disconnect events still settle the status.
        false
    }

    fun lastDashboardPanel(): PanelSize? = prefs.lastDashboardPanel

    /** Whether the app's process cannot see the cluster panel, so direct is forced. */
    fun directForcedByCar(): Boolean = prefs.appProcessBlindToCluster

    /** Decides what a wheel key does and acts on it. */
    fun onKey(keyCode: Int, down: Boolean): KeyDecision {
        val decision = keyFilter.onKey(
            keyCode = keyCode,
            isDown = down,
            mode = keyModeFlow.value,
            toggleKey = prefs.settings.triggerKeyCode,
        )
        when (decision) {
            KeyDecision.CONSUME_AND_TOGGLE -> scope.launch { toggle(ClusterOrigin.WHEEL_KEY) }
            KeyDecision.CONSUME_AND_LEARN -> when (learningFor) {
                LearnTarget.CLUSTER -> {
                    // Read before the update, so the journal line can say the feature came on with
                    // this key.
                    val wasOff = !prefs.settings.featureOn
                    // Learning a trigger also switches the feature on.
                    updateSettings {
                        // Trigger and switch change in one write. The resting mode computed after
                        // it then reflects the feature being on, subject to the licence.
                        it.copy(triggerKeyCode = keyCode, featureOn = true)
                    }
                    note(
                        JournalKind.NOTE, ClusterOrigin.SETTINGS,
                        "the trigger is now key code $keyCode" +
                            if (wasOff) "; the cluster feature is switched on with it (spec 02 R31c)"
                            else "",
                    )
                    learnedFlow.value = LearningOutcome.Learned(
                        keyCode, WheelKeys.INSTANCE.describe(keyCode),
                    )
                    // Learning ends only once a key is accepted. A refused key leaves the mode at
                    // LEARNING so another button can be tried.
                    keyModeFlow.value = restingMode()
                }
                LearnTarget.VOICE -> learnVoiceTrigger(keyCode)
            }
            KeyDecision.CONSUME_AND_REFUSE -> learnedFlow.value = LearningOutcome.Refused(
                keyCode,
                WheelKeys.INSTANCE.refusalReason(keyCode) ?: Wording.WHEEL_REFUSE_MENU,
            )
            // Passed through: worth a log line only when it is our trigger
            // with the feature off.
            KeyDecision.PASS -> if (
                down && keyCode == prefs.settings.triggerKeyCode &&
                keyModeFlow.value == KeyFilterMode.INERT
            ) {
                Log.i(
                    TAG,
                    "key code $keyCode passed through: the cluster feature is off (spec 02 R29)",
                )
            }
            KeyDecision.CONSUME -> Unit
        }
        return decision
    }

    /** Called by the accessibility service when it binds and unbinds. */
    fun onKeyServiceConnected() {
        keyLiveness.onConnected(System.currentTimeMillis())
        // The filter is reset on bind and unbind, so a press whose down was seen by the previous
        // connection does not pair with a later up.
        keyFilter.reset()
    }

    fun onKeyServiceDisconnected() {
        keyLiveness.onDisconnected(System.currentTimeMillis())
        keyFilter.reset()
    }

    /** What the settings screen shows about the wheel-key filter right now. */
    fun keyFilterState(): Say = keyLiveness.describe(keyServiceListed())

    fun keepKeyFilterAlive(occasion: KeepAliveOccasion) {
        scope.launch { KeepKeyFilterAliveTask(occasion, this@ClusterController).run() }
    }

    private fun learnVoiceTrigger(keyCode: Int) {
        when (val learned = VoiceTrigger.resolve(keyCode, prefs.settings.triggerKeyCode)) {
            is VoiceTrigger.Learned.Accepted -> {
                // With no store wired, the accepted key is only journalled and reported to the UI.
                voiceTriggerStore?.invoke(learned.keyCode)
                note(
                    JournalKind.NOTE, ClusterOrigin.SETTINGS,
                    "the voice trigger is now key code ${learned.keyCode} (spec 05 R-V6); " +
                        "the cluster's own trigger is unchanged",
                )
                // The key filter comes down only once a button is
                // actually learned, same as for the cluster key.
                learnedFlow.value = LearningOutcome.Learned(
                    learned.keyCode, WheelKeys.INSTANCE.describe(learned.keyCode),
                )
                keyModeFlow.value = restingMode()
            }
            is VoiceTrigger.Learned.Refused -> {
                note(
                    JournalKind.NOTE, ClusterOrigin.SETTINGS,
                    "a voice trigger of key code $keyCode was refused: it is the cluster's own trigger " +
                        "(spec 05 R-V6); learning stays open for another button",
                )
                // The mode is left at LEARNING here as well, so the next press is offered as the
                // voice trigger again.
                learnedFlow.value = LearningOutcome.Refused(learned.keyCode, learned.why)
            }
        }
    }

    /** Filter on and learning; the next accepted key becomes the trigger. */
    fun beginLearning(target: LearnTarget = LearnTarget.CLUSTER) {
        // The target is set before the mode turns to LEARNING, so the first accepted key is routed
        // to the right feature. The old outcome is cleared so the screen does not show the
        // previous attempt's result.
        learningFor = target
        learnedFlow.value = null
        keyModeFlow.value = KeyFilterMode.LEARNING
    }

    /** Put the filter back to what the feature asks of it. */
    fun cancelLearning() {
        // Clearing the filter drops any half-seen press from the aborted session before the
        // resting mode comes back.
        keyFilter.reset()
        keyModeFlow.value = restingMode()
    }

    /** The filter's mode while nobody is learning, read from [settings]. */
    private fun restingMode(settings: ClusterSettings = prefs.settings): KeyFilterMode =
        ClusterFeature.INSTANCE.keyMode(featureInForce(settings))

    fun onAppStart() {
        scope.launch {
            try {
                // Drop our freeform-gate claim when the transport no longer wants it.
                if (!TransportSelector.wantsFreeformGate(
                        prefs.settings.transport,
                        prefs.appProcessBlindToCluster,
                    )
                ) {
                    engine.forgetFreeformConsumer("cluster-direct-transport")
                }
                // A recovery failure is logged and swallowed, so the flag below is still set and
                // the app start goes on.
                runCatching {
                    engine.recoverWhenHelperAnswers { engine.recover(ClusterOrigin.RECOVERY) }
                }.exceptionOrNull()?.let { error ->
                    Log.w(TAG, "cluster recovery failed; markers are kept", error)
                }
            } finally {
                // This is in finally, so the resume condition stops waiting however recovery
                // ended: success, a logged failure, or the coroutine ending early. Without it, the
                // car-start resume would never see recoveryDone().
                recoveryFinished = true
            }
        }
    }

    fun onCarCameraSignal(cameraUp: Boolean) {
        scope.launch { engine.onCarCameraSignal(cameraUp) }
    }

    /** Set once the recovery at the app's start has ended, however it ended. */
    @Volatile
    internal var recoveryFinished = false

    fun recoveryOwed(): Boolean = engine.recoveryOwed()

    fun lookForCarStart() {
        // This does nothing until resumeWhenCarStarts has run.
        resume?.lookNow()
    }

    /** Set up the wait at the car's start. */
    fun resumeWhenCarStarts(
        vehicle: Flow<VehicleState>,
        /** Kicks the car's start-data poll. */
        pollNow: (millis: Long) -> Unit,
        setupSettled: () -> Boolean,
    ) {
        // The conditions are read at every check, not captured once, so a recovery that
        // finishes later is seen.
        val conditions = ClusterResumeConditions(this, setupSettled)
        val wait = ClusterResume(
            scope = scope,
            conditions = conditions,
            send = { engine.request(ClusterRequest.SEND, ClusterOrigin.RESUME) },
            resumer = resumer,
            journal = { note(JournalKind.NOTE, ClusterOrigin.RESUME, it) },
            pollNow = pollNow,
            onOutcome = { outcome ->
                Log.i(TAG, "resume at the car's start: $outcome")
            },
            onError = { error ->
                Log.w(TAG, "the resume at the car's start failed; the wish is kept for the next start", error)
            },
        )
        // resume is assigned before the vehicle collection and the screen-on receiver start. Their
        // first lookNow() then finds the wait in place.
        resume = wait
        // The vehicle values themselves are ignored. Any emission is only a prompt to check for
        // the start again.
        scope.launch { vehicle.collect { wait.lookNow() } }
        // The same states, read as ignition readings, feed the wait's car-start watch.
        scope.launch { resumeWhenCarStarts(vehicle, wait) }
        try {
            // If registration fails, the wait still works from vehicle emissions and polls; it
            // only loses the screen-on prompt.
            context.registerReceiver(
                screenOn,
                IntentFilter(Intent.ACTION_SCREEN_ON),
            )
        } catch (error: Throwable) {
            Log.w(TAG, "could not listen for the screen coming on; a start is seen at the next poll", error)
        }
    }

    suspend fun toggle(
        origin: ClusterOrigin,
    ) = engine.request(ClusterRequest.TOGGLE, origin)

    suspend fun send(origin: ClusterOrigin) =
        engine.request(ClusterRequest.SEND, origin)

    suspend fun recall(origin: ClusterOrigin) =
        engine.request(ClusterRequest.RECALL, origin)

    suspend fun applyCalibration(calibration: ClusterCalibration) =
        engine.applyCalibration(calibration, ClusterOrigin.SETTINGS)

    suspend fun restoreFactoryState() = engine.restoreFactoryState(ClusterOrigin.SETTINGS)

    /** Ends the projection for another feature's. */
    suspend fun endForHandover() = engine.endForHandover(ClusterOrigin.OTHER_FEATURE)

    suspend fun keepNavigatorAfterOutsideIntent(identity: String?) =
        engine.keepNavigatorAfterOutsideIntent(identity)

    /** The dashboard window's fit, live; a null fit ends the live fitting. */
    fun setDashboardFitting(
        surface: DashboardSurface,
        fit: DashboardFit?,
    ) {
        // The fit is clamped before it reaches the host; a null fit passes through as null and
        // ends the live fitting.
        dashboards.fitting =
            fit?.let { surface to it.clamped() }
    }

    /** What the debug screen may drive. */
    fun debugHooks(): DashboardDebugHooks = object : DashboardDebugHooks {
        override fun changeSettings(transform: (ClusterSettings) -> ClusterSettings) {
            updateSettings(transform)
        }

        override fun failDashboard(evidence: String) {
            dashboards.failForTest(evidence)
        }

        override fun fitting(surface: DashboardSurface, fit: DashboardFit?) {
            setDashboardFitting(surface, fit)
        }

        override fun recall() {
            scope.launch { recall(ClusterOrigin.SETTINGS) }
        }

        override fun runInPage(script: String) {
            dashboards.runInPageForTest(script)
        }

        override fun send() {
            scope.launch { send(ClusterOrigin.SETTINGS) }
        }
    }

    /** Change the settings and let the engine do what that choice means. */
    fun updateSettings(transform: (ClusterSettings) -> ClusterSettings) {
        // prefs is written before the mode and the engine calls, so everything launched below
        // reads the new settings. The engine effects run later on scope, not before this returns.
        val before = prefs.settings
        val after = transform(before)
        prefs.settings = after
        // The mode is taken from after, not re-read, so it matches exactly the settings just
        // stored.
        if (keyModeFlow.value != KeyFilterMode.LEARNING) {
            keyModeFlow.value = restingMode(after)
        }
        if (before.mapOnCluster != after.mapOnCluster) {
            note(
                JournalKind.NOTE, ClusterOrigin.SETTINGS,
                "the map is switched ${if (after.mapOnCluster) "on" else "off"} on the cluster; the " +
                    "dashboard stays projected and the navigator " +
                    (if (after.mapOnCluster) "moves back onto its nested display"
                    else "returns to the main screen") +
                    " (spec 02 R-CP1, R-CP4, R-CP5)",
            )
            scope.launch { engine.applyMapOnCluster(ClusterOrigin.SETTINGS) }
        }
        if (before.returnAtStart != after.returnAtStart) {
            note(
                JournalKind.NOTE,
                ClusterOrigin.SETTINGS,
                "returning to the cluster when the car starts is switched " +
                    "${if (after.returnAtStart) "on" else "off"} (spec 02 R44d)",
            )
            scope.launch { engine.followReturnSwitch(ClusterOrigin.SETTINGS) }
        }
        val blind = prefs.appProcessBlindToCluster
        // The claim is released only on a transition from wanting the freeform gate to not wanting
        // it. A change between two transports that both want it, or neither, leaves the gate
        // alone.
        if (
            TransportSelector.wantsFreeformGate(before.transport, blind) &&
            !TransportSelector.wantsFreeformGate(after.transport, blind)
        ) {
            scope.launch {
                engine.releaseFreeformConsumer("cluster-direct-transport", ClusterOrigin.SETTINGS)
            }
        }
    }

    /**
     * Switch the cluster feature and bring the rest along, step by step as
     * [ClusterFeature.plan] lays it out. What the key-filter enable and the
     * factory restore did comes back in the reply.
     */
    suspend fun setFeature(on: Boolean): FeatureSwitchReply {
        var enable: KeyServiceEnable? = null
        var receipt: FactoryRestore? = null
        // Steps run in the order the plan lists them. Steps that are absent leave enable and
        // receipt null in the reply.
        for (step in ClusterFeature.INSTANCE.plan(
            /* nowArmed = */ on,
            /* keyFilterActive = */ keyLiveness.isConnected(),
            /* keyFilterClaimedByUs = */ status.value.phase != ClusterPhase.OFF,
        )) {
            when (step) {
                FeatureStep.STORE -> {
                    updateSettings { it.copy(featureOn = on) }
                    note(
                        JournalKind.NOTE, ClusterOrigin.SETTINGS,
                        "the cluster feature is switched ${if (on) "on" else "off"} (spec 02 R31c)",
                    )
                    // afterFeatureSwitch gives a nullable answer. Only an explicit false drops the
                    // wish; null leaves it untouched.
                    if (ProjectionWish.afterFeatureSwitch(on) == false) {
                        engine.forgetProjectionWish(
                            ClusterOrigin.SETTINGS,
                            "the cluster feature switched off",
                        )
                    }
                }
                FeatureStep.ARM_TRIGGER, FeatureStep.DISARM_TRIGGER -> {
                    // A learning session keeps its mode.
                    if (keyModeFlow.value != KeyFilterMode.LEARNING) {
                        keyModeFlow.value = restingMode()
                    }
                }
                FeatureStep.ENABLE_KEY_FILTER ->
                    enable = ensureKeyServiceEnabled()
                FeatureStep.RECALL -> {
                    engine.request(ClusterRequest.RECALL, ClusterOrigin.SETTINGS)
                }
                FeatureStep.HAND_BACK -> receipt = restoreFactoryState()
            }
        }
        return FeatureSwitchReply(on = on, keyFilter = enable, restore = receipt)
    }

    /** Enables the key accessibility service and waits a while for it to bind. */
    suspend fun ensureKeyServiceEnabled(): KeyServiceEnable {
        // The time is taken before the write, so a bind that races the write and lands first still
        // counts as after the request.
        val requested = System.currentTimeMillis()
        val wrote = port.enableAccessibilityService("${context.packageName}/$KEY_SERVICE_CLASS")
        // A failed privileged write returns at once, with no wait, and carries the failure back to
        // the caller.
        if (wrote is Priv.Failure) return KeyServiceEnable.Failed(wrote)

        // The write is not the outcome: wait for a connection that began
        // after this request.
        var waited = 0L
        // The loop counts only the time spent in delay, so it makes at most 50 polls of 100 ms;
        // the real wait can run past 5 s when the scope is slow to resume. It stops early once a
        // bind newer than the request is seen.
        while (waited < KEY_BIND_WAIT_MS &&
            !keyLiveness.connectedSince(requested)
        ) {
            delay(KEY_BIND_POLL_MS)
            waited += KEY_BIND_POLL_MS
        }
        // connectedSince(requested) is the proof that this write caused the bind. isConnected()
        // also counts a service that was already bound before the request and so never reports a
        // fresh connection.
        return if (keyLiveness.connectedSince(requested) || keyLiveness.isConnected()) {
            KeyServiceEnable.Connected
        } else {
            KeyServiceEnable.NotConnected
        }
    }

    fun render(): String = buildString {
        val status = status.value
        appendLine("== cluster projection ==")
        appendLine("phase: ${status.phase}")
        status.projection?.let { projection ->
            appendLine(
                "projecting: ${projection.packageName} via " +
                    "${projection.transport} on display ${projection.displayId}" +
                    " (${projection.band})",
            )
            val plan = projection.plan
            appendLine(
                "window: ${plan.window.toBoundsString()} on " +
                    "${plan.panelWidthPx}x${plan.panelHeightPx}@${plan.nativeDensityDpi}",
            )
        }
        status.lastFailure?.let { failure ->
            appendLine(
                "last failure: ${failure.name} " +
                    "(${if (failure.retryable) "worth retrying" else "not retryable"})" +
                    ": ${status.lastFailureDetail ?: failure.message}",
            )
        }
        if (status.restartHintArmed) {
            appendLine("the head unit needs a restart for the free-floating window mode")
        }
        if (status.knobIsBeingOverridden) {
            // Said, because a mode chosen with the knob is undone while this runs.
            appendLine(
                "the map frame is being re-asserted every 5 s, so a cluster mode " +
                    "chosen with the wheel knob will not stick while this runs",
            )
        }
        val current = settings
        appendLine("target: ${current.targetPackage}")
        appendLine(
            "map on the cluster: ${if (current.mapOnCluster) "on" else "off"}" +
                "${if (current.mapOnCluster) "" else " (navigator on the main screen)"}",
        )
        appendLine("cluster shows: ${current.shows.name.lowercase()}" +
            if (current.shows == ClusterShows.DASHBOARD) {
                " (" + DriveLook.entries.joinToString(", ") { mode ->
                    val look = settings.dashboard.lookFor(mode)
                    "${mode.key} ${look.themeId ?: "first template"}" +
                        if (look.palette != null) " custom colours" else ""
                } + ")"
            } else "",
        )
        if (current.shows == ClusterShows.DASHBOARD) {
            // Only while the dashboard shows.
            for (surface in DashboardSurface.entries) {
                val fit = current.dashboardFitFor(surface)
                appendLine(
                    "dashboard window, ${surface.name.lowercase()}: " +
                        "${fit.widthPercent} % x ${fit.heightPercent} % at " +
                        "${fit.xPercent} %/${fit.yPercent} %",
                )
            }
            appendLine(
                "dashboard map scale ${current.dashboardMapScalePercent} %" +
                    prefs.lastDashboardPanel?.let {
                        ", last panel ${it.widthPx}x${it.heightPx}@${it.densityDpi}"
                    }.orEmpty(),
            )
        }
        status.projection?.takeIf { it.dashboard }?.let {
            appendLine("dashboard: ${dashboards.live.value?.line() ?: "starting"}")
        }
        status.dashboardFellBack?.let { reason ->
            appendLine("dashboard not shown: ${reason.name}")
        }
        appendLine(
            "projection mode: ${when (current.transport ?: TransportSelector.DEFAULT) {
                ClusterTransport.MIRROR -> "Factory (mirror)"
                ClusterTransport.DIRECT -> "Extended (direct)"
            }}${if (current.transport == null) ", not chosen" else ""}" +
                if (prefs.appProcessBlindToCluster) "; direct forced by this car" else "",
        )
        appendLine("app process can see the panel: ${!prefs.appProcessBlindToCluster}")
        appendLine("freeform verdict: ${prefs.freeformEvidence.verdict}")
        val gate = prefs.freeformGate
        appendLine(
            "freeform gate: ${if (gate.isArmed) "armed by us" else "not armed by us"}" +
                ", held by ${gate.consumers.ifEmpty { "(nobody)" }}" +
                ", factory value ${gate.factoryValue ?: "not read"}" +
                ", last delivered ${gate.lastWrittenValue ?: "nothing"}",
        )
        appendLine(
            "density-unsafe packages learned here: " +
                prefs.densityMemory.unsafePackages.ifEmpty { "(none)" },
        )
        appendLine(
            "compositor: " + if (current.driveCompositor) {
                "driven automatically, via " +
                    Compositor.SERVICE_NAMES.joinToString(" or ")
            } else {
                "not driven, by the user's choice (spec 02 R4)"
            },
        )
        appendLine("cluster feature: ${if (current.featureOn) "on" else "off"}, key filter ${keyModeFlow.value.name.lowercase()}")
        appendLine(
            "return to the cluster when the car starts: " +
                (if (current.returnAtStart) "on" else "off") +
                ", projection wanted: " + if (engine.projectionWanted()) "yes" else "no",
        )
        appendLine(
            "wheel key: " + keyLiveness.diagnosticLine(keyServiceListed()) +
                ", trigger key code ${current.triggerKeyCode}" + if (current.triggerKeyCode == 351) {
                    " (the right star's short press)"
                } else {
                    ""
                },
        )
        appendLine("journal:")
        append(engine.renderJournal())
    }

    /**
     * A null keyFilter or restore means that step was not part of the plan for this switch.
     */
    data class FeatureSwitchReply(
        val on: Boolean,
        val keyFilter: KeyServiceEnable?,
        val restore: FactoryRestore?,
    )

    private companion object {
        private const val TAG = "ClusterController"
        private const val MILLIS_PER_SECOND = 1_000L

        /** The wheel key-filter accessibility service in this package. */
        private const val KEY_SERVICE_CLASS = "dev.landarex.cluster.ClusterKeyService"
        /** How long to wait for the filter to actually bind. */
        private const val KEY_BIND_WAIT_MS = 5_000L
        /**
         * This is the poll step for the bind wait: 5_000 / 100 gives at most 50 checks.
         */
        private const val KEY_BIND_POLL_MS = 100L
    }
}
