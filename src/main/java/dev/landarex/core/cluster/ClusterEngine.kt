/*
 * Carries requests to show something on the car's cluster display and gives back every change they
 * made. Each request takes the gate mutex, asks LifecyclePolicy whether to act, and then either
 * sends or stops. A send resolves the cluster display, tries the dashboard page first, and
 * otherwise places the target app through a mirror pipeline or a direct freeform window, ending in
 * projecting or fail. Every change to the car is first written as a ClusterMarkers through mark,
 * and runRecovery walks ClusterRecovery.plan over those markers, on stop, on failure, or in a
 * later process. When BYD's map is closed, a launched loop watches it and closes it again on an
 * interval, and further looks can run alongside a placement.
 */
package dev.landarex.core.cluster

import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.helper.SettingValue
import dev.landarex.core.text.Say
import dev.landarex.core.text.Trace
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The cluster state machine. It decides, through the rules beside it, what the cluster shows and
 * how a request is carried out; [port] does each step. One step runs at a time under [gate].
 *
 * Everything it changes on the car is first written down as a [ClusterMarkers] in [store], so a
 * process that dies half-way leaves enough behind for [recover] to give it back.
 */
class ClusterEngine(
    internal val port: ClusterPort,
    private val store: ClusterStore,
    private val scope: CoroutineScope,
    /** Whether the dashboard may be hosted in its activity when the helper can start it. */
    private val canForceActivityHost: () -> Boolean = { false },
    /** Whether a refused free-floating window mode is learned as evidence about this firmware. */
    private val shouldAcquireLearningVerdict: () -> Boolean = { false },
    private val licence: () -> ClusterLicence = { ClusterLicence.ALL },
) {
    /** One send, recall, recovery or look at BYD's map at a time. */
    internal val gate = Mutex()

    /** What the cluster was asked to do, kept across processes in the store. */
    val journal: ClusterJournal =
        ClusterJournal(persist = { store.journalBlob = it }).also { it.restore(store.journalBlob) }

    // The one state the class publishes. Every update to it happens while gate is held: in the
    // send, stop and failure paths, or in the dashboard and calibration handlers that lock it
    // themselves.
    private val statusFlow = MutableStateFlow(ClusterStatus())
    val status: StateFlow<ClusterStatus> = statusFlow.asStateFlow()

    /** The display the current projection went to, for a re-plan of its geometry. */
    private var projectedDisplay: DisplayRecord? = null

    // Only onCarCameraSignal reads or writes this, under gate; stop resets it so a new projection
    // starts unpaused.
    private var pause = MirrorPauseState()

    /** The watch on BYD's own map after we closed it, or null when none runs. */
    @Volatile
    internal var bydMapState: BydMapWatchState? = null

    // Identifies the current watch of BYD's map. The launched loop compares it by reference, so
    // stop clearing it, or a later closeBydMap replacing it, ends the older loop at its next turn.
    @Volatile
    internal var bydMapRun: BydMapWatchRun? = null

    /** One watch of BYD's map: when it started and when it last looked. */
    class BydMapWatchRun(val startedAt: Long, val origin: ClusterOrigin) {
        /**
         * Set by every look. lookingForBydMapMeanwhile uses it to wait only the remainder of the
         * interval after any look, wherever that look came from.
         */
        @Volatile
        var lastLookAt: Long = startedAt
    }

    // Journal times are whole seconds: 12_345 ms is recorded as 12, because Long division
    // truncates.
    internal fun note(kind: JournalKind, origin: ClusterOrigin, text: String) {
        journal.record(kind, origin, text, port.nowMillis() / MILLIS_PER_SECOND)
    }

    fun renderJournal(): String = journal.render()

    fun projectionWanted(): Boolean = store.projectionWanted()

    /** Whether markers or the freeform gate still owe the car a step. */
    fun recoveryOwed(): Boolean {
        // Recovery is owed when the markers are not clean, or when the gate wants a value it has
        // not last written. A null desiredValue makes the let yield null, which is not true, so a
        // gate with no wish owes nothing.
        val freeform = store.freeformGate
        return !store.markers().isClean ||
            freeform.desiredValue()?.let { it != freeform.lastWrittenValue } == true
    }

    // ----- requests ---------------------------------------------------------------------------

    /** SEND, RECALL or TOGGLE, as [LifecyclePolicy] resolves it against the phase. */
    suspend fun request(request: ClusterRequest, origin: ClusterOrigin): ClusterReply = gate.withLock {
        // The decision is taken against the phase read under the lock, so two requests racing each
        // see the phase the other left behind.
        when (val decision = LifecyclePolicy.decide(request, statusFlow.value.phase)) {
            is RequestDecision.NoOp -> {
                // A NoOp changes nothing on the car; it is only journaled with its reason.
                note(JournalKind.TRANSITION, origin, "${request.name.lowercase()}: nothing to do (${decision.why.name})")
                ClusterReply.NoOp(decision.why)
            }
            is RequestDecision.Act -> {
                // The phase is read after send or stop has finished, so the wish to project at the
                // car's start follows what actually happened. ProjectionWish returning null leaves
                // the stored wish untouched.
                val reply = if (decision.project) send(origin) else stop(origin)
                val projecting = statusFlow.value.phase == ClusterPhase.PROJECTING
                ProjectionWish.afterRequest(origin, decision.project, projecting, licence().any)
                    ?.let { store.writeProjectionWanted(it) }
                reply
            }
        }
    }

    /** Ends the projection for another feature's; the wish to project stays. */
    suspend fun endForHandover(origin: ClusterOrigin): ClusterReply = gate.withLock {
        // Already OFF answers Done without touching the car. Unlike request, no projection wish is
        // written, so the wish survives the handover.
        if (statusFlow.value.phase == ClusterPhase.OFF) ClusterReply.Done(nowProjecting = false) else stop(origin)
    }

    fun forgetProjectionWish(origin: ClusterOrigin, why: String) {
        // Returns early when nothing is wanted, so forgetting twice writes and journals only once.
        if (!store.projectionWanted()) return
        store.writeProjectionWanted(false)
        note(JournalKind.NOTE, origin, "the projection is no longer wanted at the car's start: $why")
    }

    /** Re-derives the wish after "return to the cluster when the car starts" was switched. */
    suspend fun followReturnSwitch(origin: ClusterOrigin) {
        // The lock is held only to read the phase. The store write and the journal entry follow
        // after the lock has been released.
        val projecting = gate.withLock { statusFlow.value.phase == ClusterPhase.PROJECTING }
        ProjectionWish.afterReturnSwitch(store.settings.returnAtStart, projecting, licence().any)?.let {
            store.writeProjectionWanted(it)
            note(JournalKind.NOTE, origin, "the projection is ${if (it) "" else "not "}wanted at the car's start")
        }
    }

    /** What a changed licence demands of a running projection, carried out. */
    suspend fun followLicence(origin: ClusterOrigin): LicenceFollow = gate.withLock {
        val now = statusFlow.value
        // The licence judges the running phase and projection. KEEP leaves the projection as it
        // is, GIVE_BACK stops everything, and DASHBOARD_WITHOUT_MAP keeps the dashboard but
        // detaches its map. The verdict is returned so the caller can act on it too.
        val follow = licence().follow(now.phase, now.projection)
        when (follow) {
            LicenceFollow.KEEP -> Unit
            LicenceFollow.GIVE_BACK -> stop(origin)
            LicenceFollow.DASHBOARD_WITHOUT_MAP -> now.projection?.let { dropDashboardMap(it, origin) }
        }
        follow
    }

    // ----- send ---------------------------------------------------------------------------------

    private suspend fun send(origin: ClusterOrigin, fellBack: ClusterFailure? = null): ClusterReply {
        val allowed = licence()
        // The licence is checked before the phase moves to STARTING. A licence with neither part
        // fails straight away and leaves the phase OFF.
        if (!allowed.any) {
            return fail(origin, ClusterFailure.NOT_IN_LICENCE, "the licence includes neither dashboards nor the map on the cluster")
        }
        // The stored settings are narrowed to what the licence allows before anything else reads
        // them.
        val settings = allowed.effective(store.settings)
        // One monotonic deadline, 20 s from now, is shared by the dashboard page wait and the task
        // placement.
        val deadline = port.monotonicMillis() + JOURNEY_MS
        // From here every exit ends either in projecting (phase PROJECTING) or in fail (phase
        // OFF).
        statusFlow.update { it.copy(phase = ClusterPhase.STARTING) }
        note(JournalKind.TRANSITION, origin, "sending ${if (settings.shows == ClusterShows.DASHBOARD) "the dashboard" else settings.targetPackage} to the cluster")

        // The display list comes through the privileged path. A failure there is mapped by
        // failPriv before anything on the car has changed.
        val inventory = when (val listed = port.listDisplaysPrivileged()) {
            is Priv.Ok -> listed.value
            is Priv.Failure -> return failPriv(origin, listed, "the display list")
        }
        // The resolver picks the cluster display. The settings decide whether a weak marker may
        // decide and whether a guessed display id is accepted. Unresolved fails with the
        // resolver's own reason.
        val candidate = when (
            val resolved = ClusterDisplayResolver.resolve(
                inventory, store.ownPackage, settings.band,
                weakMarkerDecides = settings.acceptWeakMarker,
                guessAllowed = settings.acceptFallbackDisplayId,
            )
        ) {
            is ClusterResolution.Resolved -> resolved.chosen
            is ClusterResolution.Unresolved -> return fail(origin, ClusterFailure.NO_CLUSTER_DISPLAY, resolved.why)
        }
        val display = candidate.display
        note(JournalKind.DISPLAY, origin, "the cluster is display ${display.id} '${display.name}' ${display.widthPx}x${display.heightPx} (${candidate.why})")

        // A non-null fellBack means the dashboard has already failed, as when dashboardLost calls
        // send, so this path is skipped and the app goes up directly.
        if (settings.shows == ClusterShows.DASHBOARD && fellBack == null) {
            // The dashboard never overrides the panel density; only a direct app placement may do
            // that.
            val plan = ClusterGeometry.plan(display, settings.calibration, overrideDensity = false)
            when (val shown = showDashboard(origin, plan, DashboardSurface.of(candidate.band), deadline)) {
                is DashboardStep.Shown -> return projecting(origin, ActiveProjection(
                    packageName = store.ownPackage, transport = ClusterTransport.MIRROR, displayId = display.id,
                    band = candidate.band, plan = plan, pipeline = shown.pipeline,
                    startedAtMillis = port.nowMillis(), dashboard = true, appMoved = false,
                    hostedInActivity = shown.inActivity,
                ), display, null)
                is DashboardStep.Failed -> {
                    // The app goes up in its place only when the licence has the map.
                    if (!allowed.map) return fail(origin, shown.failure, shown.detail)
                    // The dashboard's failure is passed on as fellBack and lands in
                    // ClusterStatus.dashboardFellBack. onDashboardLateReady looks for it when the
                    // page comes up after all.
                    note(JournalKind.DASHBOARD, origin, "the dashboard did not come up (${shown.detail}); the app goes up in its place")
                    return sendApp(origin, settings, candidate, deadline, shown.failure)
                }
            }
        }
        // This is reached for an app target, or for a dashboard send that has already fallen back.
        return sendApp(origin, settings, candidate, deadline, fellBack)
    }

    // The two ways showDashboard ends. inActivity records whether the page was hosted in its
    // activity rather than a window.
    private sealed interface DashboardStep {
        data class Shown(val pipeline: MirrorPipeline, val inActivity: Boolean) : DashboardStep
        data class Failed(val failure: ClusterFailure, val detail: String) : DashboardStep
    }

    // Picks the hosting, grants the app-ops, prepares the page, and opens the pipeline within the
    // remaining budget. Each failure is mapped to the ClusterFailure that send reports.
    private suspend fun showDashboard(
        origin: ClusterOrigin,
        plan: GeometryPlan,
        surface: DashboardSurface,
        deadline: Long,
    ): DashboardStep {
        // The activity host is used only when the caller allows it and the port reports the
        // activity available; otherwise the page goes in a window.
        val hosting = if (canForceActivityHost() && port.dashboardActivityAvailable()) {
            DashboardHosting.ACTIVITY
        } else {
            DashboardHosting.WINDOW
        }
        // The page needs the overlay and projection app-ops; a refusal is noted, the page may
        // still come up in an activity.
        val granted = port.grantClusterAppOps()
        if (granted is Priv.Failure) note(JournalKind.DASHBOARD, origin, "the app-ops for the dashboard: ${granted.describe()}")
        port.prepareDashboard(plan, surface, hosting)
        // The page wait is what DashboardBudget allows out of the time left before the send's
        // deadline.
        val waitMs = DashboardBudget.INSTANCE.pageLimit(deadline - port.monotonicMillis())
        return when (
            val opened = port.openDashboardPipeline(plan, surface, TransportSelector.virtualDisplayFlagPlan(), waitMs, hosting)
        ) {
            is DashboardOpen.Up -> if (port.showDashboard(opened.pipeline)) {
                // The page counts as shown only once port.showDashboard confirms it. Without that
                // confirmation the pipeline is closed and the page discarded, so nothing is left
                // open.
                DashboardStep.Shown(opened.pipeline, hosting == DashboardHosting.ACTIVITY)
            } else {
                port.closeMirrorPipeline(opened.pipeline)
                port.discardDashboard()
                DashboardStep.Failed(ClusterFailure.SURFACE_NEVER_ARRIVED, "the dashboard page did not acknowledge being shown")
            }
            is DashboardOpen.MapFailed ->
                DashboardStep.Failed(ClusterFailure.DISPLAY_CREATION_REFUSED, opened.refusal.describe())
            is DashboardOpen.HostFailed ->
                DashboardStep.Failed(ClusterFailure.PRIVILEGED_STEP_FAILED, opened.evidence)
            is DashboardOpen.PageFailed -> {
                // A page that only missed the wait goes on loading and upgrades later; any other
                // failure is given up.
                if (opened.notReady) port.deferDashboard() else port.discardDashboard()
                DashboardStep.Failed(ClusterFailure.SURFACE_NEVER_ARRIVED, opened.evidence)
            }
        }
    }

    // Chooses a transport, plans the geometry, closes BYD's map, records any existing task, then
    // opens a mirror pipeline or arms the freeform gate, and places the target. Each failure after
    // a change to the car goes through giveBackAfter, which undoes that change.
    private suspend fun sendApp(
        origin: ClusterOrigin,
        settings: ClusterSettings,
        candidate: ClusterCandidate,
        deadline: Long,
        fellBack: ClusterFailure?,
    ): ClusterReply {
        val display = candidate.display
        val target = settings.targetPackage
        // The result is null when the app process could not list displays. Only a definite answer
        // updates appProcessBlindToCluster, so a failed listing keeps the last known value.
        val appSees = port.listDisplaysFromAppProcess().valueOrNull()?.any { it.id == display.id }
        if (appSees != null) store.appProcessBlindToCluster = !appSees
        // An unreadable boot count is taken as 0 for the transport choice and the freeform
        // evidence.
        val boot = port.bootCount().valueOrNull() ?: 0
        // The freeform evidence is kept per firmware fingerprint, so what was learned on one
        // firmware does not decide for another.
        val evidence = store.freeformEvidence.forFirmware(store.firmwareFingerprint)
        // privilegedSeesCluster is true because the display was just found through the privileged
        // list.
        val choice = TransportSelector.choose(
            TransportInputs(
                appProcessSeesCluster = appSees,
                privilegedSeesCluster = true,
                freeform = evidence,
                bootCount = boot,
                overlayOpGranted = port.overlayOpGranted(),
                preferred = settings.transport,
            )
        )
        // Unavailable fails before anything on the car has changed, so there is nothing to give
        // back.
        val use = when (choice) {
            is TransportChoice.Use -> choice
            is TransportChoice.Unavailable -> return fail(origin, ClusterFailure.TRANSPORT_UNAVAILABLE, choice.why)
        }
        note(JournalKind.TRANSPORT, origin, "${use.transport.name.lowercase()} transport: ${use.why}")
        // Arms the restart hint in the published status; nothing here disarms it.
        if (use.askForRestart) statusFlow.update { it.copy(restartHintArmed = true) }

        // Density memory is kept per app build. The native density for this panel is read before
        // the memory records this observation, and the override is planned only when the target is
        // not marked unsafe.
        val memory = store.densityMemory.forBuild(store.appBuildIdentity)
        val panelKey = DensityMemory.panelKey(display)
        val native = memory.nativeDensityFor(panelKey, display.densityDpi, memory.isUnsafe(target))
        store.densityMemory = memory.observingNative(panelKey, display.densityDpi, memory.isUnsafe(target))
        val plan = ClusterGeometry.plan(display, settings.calibration, native, overrideDensity = !memory.isUnsafe(target))

        // BYD's map is closed before the placement. closeBydMap returns at once for an origin that
        // may not take the centre screen.
        closeBydMap(origin)
        val existing = port.findTask(target).valueOrNull()
        // An existing task is recorded as parkedTask, with its display and task id, before
        // anything moves it. A later ReclaimTask can then move it back to that display. If the
        // marker cannot be written, the send fails before the move.
        if (existing != null) {
            mark { it.copy(parkedTask = ParkedTask(target, existing.displayId, existing.taskId, port.nowMillis())) }
                ?: return markerFailure(origin)
        }

        var pipeline: MirrorPipeline? = null
        val placeOn: Int
        val panel: PanelRect
        if (use.transport == ClusterTransport.MIRROR) {
            // The projection-mode marker is written only after the mode was set. A refused mode is
            // only journaled; the mirror goes on without it.
            if (settings.driveCompositor) {
                val mode = port.setProjectionMode(true)
                if (mode is Priv.Ok) {
                    mark { it.copy(projectionModeOn = true) } ?: return markerFailure(origin)
                } else {
                    note(JournalKind.TRANSPORT, origin, "projection mode: ${mode.describe()}")
                }
            }
            // This placeholder is reported only when the flag plan is empty and no open was tried.
            var refusal: Priv.Failure = Priv.Refused("no virtual display flags were tried")
            // Flag sets are tried in the plan's order. The first Ok wins; otherwise the last
            // refusal is kept for the report.
            for (flags in TransportSelector.virtualDisplayFlagPlan()) {
                when (val opened = port.openMirrorPipeline(plan, flags)) {
                    is Priv.Ok -> { pipeline = opened.value; break }
                    is Priv.Failure -> refusal = opened
                }
            }
            val open = pipeline ?: return giveBackAfter(origin, ClusterFailure.DISPLAY_CREATION_REFUSED, refusal.describe(), refusal.outcome)
            // The virtual display is marked as an orphan before its output is attached, so a
            // process that dies here leaves it for ReleaseVirtualDisplay. If the marker cannot be
            // written, the pipeline is closed directly and no marker is left.
            mark { it.copy(orphanVirtualDisplays = it.orphanVirtualDisplays + open.virtualDisplayId) }
                ?: run { port.closeMirrorPipeline(open); return markerFailure(origin) }
            val attached = port.attachMirrorOutput(open)
            if (attached is Priv.Failure) {
                return giveBackAfter(origin, ClusterFailure.SURFACE_NEVER_ARRIVED, attached.describe(), attached.outcome, open)
            }
            // On a mirror the app is placed on the virtual display and fills its whole buffer from
            // 0,0. Example: a 1920x720 buffer gives PanelRect(0, 0, 1920, 720).
            placeOn = open.virtualDisplayId
            panel = PanelRect(0, 0, plan.bufferWidthPx, plan.bufferHeightPx)
        } else {
            // A direct placement needs the freeform gate. The gate is armed first, and the
            // evidence records an attempt at this boot before the app is placed on the cluster
            // display itself, in plan.window.
            armFreeformGate(origin)
            store.freeformEvidence = evidence.attempting(boot)
            placeOn = display.id
            panel = plan.window
        }

        // The budget lambda is evaluated on each call, so every placement step sees only what is
        // left of the 20 s deadline.
        val placement = TaskPlacement(port, { deadline - port.monotonicMillis() }) { note(JournalKind.TRANSPORT, origin, it) }
        val run = bydMapRun
        // While an unfinished watch of BYD's map exists, looks at the map run alongside the
        // placement, because the send holds gate and the watch loop cannot take it.
        val verdict = if (run != null && bydMapState?.finished == false) {
            lookingForBydMapMeanwhile(run) { placement.place(target, placeOn, panel, null, existing) }
        } else {
            placement.place(target, placeOn, panel, null, existing)
        }
        return when (verdict) {
            is PlacementVerdict.Placed -> {
                // The density override applies only to a DIRECT placement whose plan carries one.
                // The marker is written only after the override succeeded, and a refused marker
                // write does not fail the send.
                plan.densityOverrideDpi?.takeIf { use.transport == ClusterTransport.DIRECT }?.let { dpi ->
                    if (port.overrideDensity(display.id, dpi) is Priv.Ok) {
                        mark { it.copy(densityOverride = DensityOverrideMarker(panelKey, display.id, native, dpi)) }
                    }
                }
                projecting(origin, ActiveProjection(
                    packageName = target, transport = use.transport, displayId = placeOn, band = candidate.band,
                    plan = plan, pipeline = pipeline, startedAtMillis = port.nowMillis(),
                    directFullscreen = use.transport == ClusterTransport.DIRECT && settings.calibration.isFullPanel,
                ), display, fellBack)
            }
            is PlacementVerdict.WindowingUnavailable -> {
                // Only a DIRECT refusal, and only when learning is allowed, is recorded as
                // evidence that this firmware coerces the windowing mode. The gate's armed state
                // goes into that evidence.
                if (use.transport == ClusterTransport.DIRECT && shouldAcquireLearningVerdict()) {
                    store.freeformEvidence = evidence.coerced(boot, store.freeformGate.isArmed)
                }
                // The pipeline is null on DIRECT, so giveBackAfter has nothing to close in that
                // case.
                giveBackAfter(origin, ClusterFailure.WINDOWING_UNAVAILABLE, verdict.detail, null, pipeline)
            }
            is PlacementVerdict.ChannelUnknown ->
                giveBackAfter(origin, ClusterFailure.PRIVILEGED_CHANNEL_UNAVAILABLE, verdict.detail, null, pipeline)
            is PlacementVerdict.MoveRefused ->
                giveBackAfter(origin, ClusterFailure.PRIVILEGED_STEP_FAILED, verdict.detail, null, pipeline)
            is PlacementVerdict.StartRefused -> giveBackAfter(
                origin,
                if (verdict.outcome is PrivilegedOutcome.NotLaunchable) ClusterFailure.TARGET_APP_MISSING
                else ClusterFailure.PRIVILEGED_STEP_FAILED,
                verdict.detail, verdict.outcome, pipeline,
            )
            is PlacementVerdict.TargetMissing ->
                giveBackAfter(origin, ClusterFailure.TARGET_APP_MISSING, verdict.detail, null, pipeline)
            is PlacementVerdict.NeverAppeared ->
                giveBackAfter(origin, ClusterFailure.APP_NEVER_APPEARED, verdict.detail, null, pipeline)
        }
    }

    // Remembers the display for applyCalibration and clears the failure fields left by any earlier
    // attempt. dashboardFellBack is set to this send's fellBack, which is null on a first try.
    private fun projecting(
        origin: ClusterOrigin,
        projection: ActiveProjection,
        display: DisplayRecord,
        fellBack: ClusterFailure?,
    ): ClusterReply {
        projectedDisplay = display
        statusFlow.update {
            it.copy(
                phase = ClusterPhase.PROJECTING, projection = projection, lastFailure = null,
                lastFailureOutcome = null, lastFailureDetail = null, dashboardFellBack = fellBack,
            )
        }
        note(JournalKind.TRANSITION, origin, "projecting ${if (projection.dashboard) "the dashboard" else projection.packageName} on display ${projection.displayId}")
        return ClusterReply.Done(nowProjecting = true)
    }

    // ----- stop ---------------------------------------------------------------------------------

    private suspend fun stop(origin: ClusterOrigin): ClusterReply {
        // The projection is read before the phase changes; everything below works from this
        // snapshot.
        val projection = statusFlow.value.projection
        // Order matters here: page, pipeline and gate consumer are released, the BYD map watch is
        // cleared, and recovery runs, all before the phase turns OFF.
        statusFlow.update { it.copy(phase = ClusterPhase.STOPPING) }
        note(JournalKind.TRANSITION, origin, when {
            projection == null -> transportStop()
            projection.dashboard -> residentStop()
            else -> mediaControl()
        })
        // A dashboard projection discards its page as well as closing its pipeline.
        if (projection?.dashboard == true) port.discardDashboard()
        projection?.pipeline?.let { closePipeline(it) }
        // Only a direct app projection holds the cluster-direct claim on the freeform gate. The
        // claim is dropped before runRecovery so that recovery computes the gate value without it.
        if (projection?.transport == ClusterTransport.DIRECT && !projection.dashboard) {
            store.freeformGate = store.freeformGate.withoutConsumer(FreeformGate.CONSUMER_CLUSTER_DIRECT)
        }
        // Clearing both makes lookForBydMap return false and ends the launched loop at its next
        // turn. The watch therefore cannot close the map again after recovery has restored it.
        bydMapRun = null
        bydMapState = null
        pause = MirrorPauseState()
        runRecovery(origin, freeformOnly = false)
        projectedDisplay = null
        // The status goes to OFF only after recovery, and the knob override flag is reset with it.
        statusFlow.update { it.copy(phase = ClusterPhase.OFF, projection = null, dashboardFellBack = null, knobIsBeingOverridden = false) }
        return ClusterReply.Done(nowProjecting = false)
    }

    // The marker is updated with whether the close succeeded, so a failed close keeps the virtual
    // display owed. A pipeline without a display has no orphan entry to update.
    private suspend fun closePipeline(pipeline: MirrorPipeline) {
        val closed = port.closeMirrorPipeline(pipeline)
        if (pipeline.hasDisplay) {
            mark { ClusterRecovery.afterVirtualDisplayRelease(it, pipeline.virtualDisplayId, closed is Priv.Ok) }
        }
    }

    // ----- failures -----------------------------------------------------------------------------

    private suspend fun giveBackAfter(
        origin: ClusterOrigin,
        failure: ClusterFailure,
        detail: String,
        outcome: PrivilegedOutcome?,
        pipeline: MirrorPipeline? = null,
    ): ClusterReply {
        // The order is fixed: the pipeline is closed, the direct claim on the gate dropped, and
        // recovery run, so fail publishes OFF only after the car has been given back what this
        // send changed.
        pipeline?.let { closePipeline(it) }
        store.freeformGate = store.freeformGate.withoutConsumer(FreeformGate.CONSUMER_CLUSTER_DIRECT)
        runRecovery(origin, freeformOnly = false)
        return fail(origin, failure, detail, outcome)
    }

    // A Refused failure means the helper answered and said no (PRIVILEGED_STEP_FAILED); any other
    // failure is reported as PRIVILEGED_CHANNEL_UNAVAILABLE.
    private fun failPriv(origin: ClusterOrigin, failed: Priv.Failure, what: String): ClusterReply =
        fail(
            origin,
            if (failed is Priv.Refused) ClusterFailure.PRIVILEGED_STEP_FAILED else ClusterFailure.PRIVILEGED_CHANNEL_UNAVAILABLE,
            "$what: ${failed.describe()}",
            failed.outcome,
        )

    // Used wherever a marker write was refused. The change it would have recorded is not made.
    private fun markerFailure(origin: ClusterOrigin): ClusterReply =
        fail(origin, ClusterFailure.MARKER_NOT_WRITTEN, "what is about to change could not be written down first")

    // Sets the phase OFF and drops the projection, but leaves dashboardFellBack as it was; only
    // projecting and stop reset it.
    private fun fail(
        origin: ClusterOrigin,
        failure: ClusterFailure,
        detail: String,
        outcome: PrivilegedOutcome? = null,
    ): ClusterReply {
        statusFlow.update {
            it.copy(
                phase = ClusterPhase.OFF, projection = null, lastFailure = failure,
                lastFailureOutcome = outcome, lastFailureDetail = detail,
            )
        }
        note(JournalKind.FAILURE, origin, "${failure.name}: $detail")
        return ClusterReply.Failed(failure, detail)
    }

    // ----- the dashboard's own events -------------------------------------------------------------

    suspend fun onDashboardFailure(why: String) = dashboardLost(ClusterFailure.SURFACE_NEVER_ARRIVED, why)

    // A lost host is reported as a failed privileged step, while a failed page counts as a surface
    // that never arrived.
    suspend fun onDashboardHostLost(why: String) = dashboardLost(ClusterFailure.PRIVILEGED_STEP_FAILED, why)

    /** A shown dashboard went away: the app goes up in its place, where the licence has the map. */
    private suspend fun dashboardLost(failure: ClusterFailure, why: String) {
        // The lock is taken so the event cannot interleave with a send or stop. An event arriving
        // when no dashboard is up, for example after a stop, is ignored.
        gate.withLock {
            if (statusFlow.value.projection?.dashboard != true) return
            note(JournalKind.DASHBOARD, ClusterOrigin.WATCHDOG, "the dashboard went away: $why")
            // After the stop, send is given the failure as fellBack, so it skips the dashboard and
            // puts the app up instead. Without the map in the licence, the failure is only
            // published.
            stop(ClusterOrigin.WATCHDOG)
            if (licence().map) send(ClusterOrigin.WATCHDOG, fellBack = failure)
            else fail(ClusterOrigin.WATCHDOG, failure, why)
        }
    }

    /** The page missed the wait and came up after all: the app in its place gives way to it. */
    suspend fun onDashboardLateReady() {
        // Acts only while the app stands in for a dashboard, that is PROJECTING with
        // dashboardFellBack set.
        gate.withLock {
            val now = statusFlow.value
            if (now.phase != ClusterPhase.PROJECTING || now.dashboardFellBack == null) return
            note(JournalKind.DASHBOARD, ClusterOrigin.WATCHDOG, "the dashboard is ready after all; it replaces the app")
            // The fresh send has no fellBack, so it tries the dashboard again rather than the app.
            stop(ClusterOrigin.WATCHDOG)
            send(ClusterOrigin.WATCHDOG)
        }
    }

    // Only journaled; the state is not touched.
    suspend fun onDashboardLateFailure(why: String) =
        note(JournalKind.DASHBOARD, ClusterOrigin.WATCHDOG, "the dashboard page did not come up after the press either: $why")

    suspend fun onDashboardLateHostFailure(why: String) =
        note(JournalKind.DASHBOARD, ClusterOrigin.WATCHDOG, "the dashboard's host did not start after the press either: $why")

    /** The dashboard asks for another map: the map display is opened again for it. */
    suspend fun onMapRefit() {
        gate.withLock {
            // Only a dashboard projection with a pipeline can have its map reopened.
            val projection = statusFlow.value.projection?.takeIf { it.dashboard } ?: return
            val pipeline = projection.pipeline ?: return
            // An Ok carrying null leaves the projection as it is; only a fresh pipeline replaces
            // the one in status.
            when (val reopened = port.reopenDashboardMap(pipeline, TransportSelector.virtualDisplayFlagPlan())) {
                is Priv.Ok -> reopened.value?.let { fresh ->
                    statusFlow.update { it.copy(projection = projection.copy(pipeline = fresh)) }
                }
                is Priv.Failure -> note(JournalKind.DASHBOARD, ClusterOrigin.WATCHDOG, "the dashboard's map: ${reopened.describe()}")
            }
        }
    }

    /** Moves the navigator into the dashboard's map, or out of it, as the setting now says. */
    suspend fun applyMapOnCluster(origin: ClusterOrigin) {
        gate.withLock {
            val projection = statusFlow.value.projection?.takeIf { it.dashboard } ?: return
            // The map goes onto the cluster only when the setting asks for it and the licence has
            // the map; otherwise the dashboard keeps running without it.
            if (store.settings.mapOnCluster && licence().map) {
                val pipeline = projection.pipeline ?: return
                when (val reopened = port.reopenDashboardMap(pipeline, TransportSelector.virtualDisplayFlagPlan())) {
                    is Priv.Ok -> reopened.value?.let { fresh ->
                        statusFlow.update { it.copy(projection = projection.copy(pipeline = fresh, appMoved = true)) }
                    }
                    is Priv.Failure -> note(JournalKind.DASHBOARD, origin, "the map back onto the cluster: ${reopened.describe()}")
                }
            } else {
                dropDashboardMap(projection, origin)
            }
        }
    }

    private suspend fun dropDashboardMap(projection: ActiveProjection, origin: ClusterOrigin) {
        // Nothing is detached when there is no pipeline or the pipeline has no display.
        val pipeline = projection.pipeline ?: return
        if (!pipeline.hasDisplay) return
        // The detach returns the pipeline that stays, which replaces the old one in status. The
        // old one is closed through closePipeline, so its orphan marker is settled.
        val kept = port.detachDashboardMap(pipeline)
        closePipeline(pipeline)
        statusFlow.update { it.copy(projection = projection.copy(pipeline = kept, appMoved = false)) }
        note(JournalKind.DASHBOARD, origin, "the dashboard stays up without its map")
    }

    // ----- changes while projecting ---------------------------------------------------------------

    /** The calibration, applied to what is up: a bounds-only change moves the window, else it goes up again. */
    suspend fun applyCalibration(calibration: ClusterCalibration, origin: ClusterOrigin): ClusterReply = gate.withLock {
        val projection = statusFlow.value.projection
        val display = projectedDisplay
        // With no app projection up, the calibration is not applied here. The reply only tells
        // whether something is projected, and a dashboard counts.
        if (projection == null || display == null || projection.dashboard) {
            return@withLock ClusterReply.Done(nowProjecting = projection != null)
        }
        // Keeps the native density and whether an override was in effect, so only the calibration
        // changes between the old plan and the new.
        val plan = ClusterGeometry.plan(display, calibration, projection.plan.nativeDensityDpi, projection.plan.densityOverrideDpi != null)
        note(JournalKind.GEOMETRY, origin, "the calibration is now ${calibration.widthPercent} % x ${calibration.heightPercent} % at ${calibration.xPercent} %/${calibration.yPercent} %, scale ${calibration.contentScalePercent} %")
        // A DIRECT window whose change is only in its bounds is moved in place. If the task cannot
        // be found, the reply is still Done and nothing changes. The plan in status is updated
        // only when the move succeeded.
        if (projection.transport == ClusterTransport.DIRECT && ClusterGeometry.boundsOnlyChange(projection.plan, plan)) {
            val task = port.findTask(projection.packageName).valueOrNull()
                ?: return@withLock ClusterReply.Done(nowProjecting = true)
            val moved = port.setTaskBounds(task.taskId, plan.window)
            if (moved is Priv.Ok) statusFlow.update { it.copy(projection = projection.copy(plan = plan)) }
            return@withLock ClusterReply.Done(nowProjecting = true)
        }
        // Any other change takes the projection down and sends it again with the new calibration.
        stop(origin)
        send(origin)
    }

    /** After an outside intent opened the navigator: it is put back on the cluster if it left. */
    suspend fun keepNavigatorAfterOutsideIntent(identity: String?): NavigatorStay = gate.withLock {
        val projection = statusFlow.value.projection ?: return@withLock NavigatorStay.NOT_PROJECTED
        if (projection.dashboard) return@withLock NavigatorStay.IN_DASHBOARD
        // A null identity matches any navigator; a different package is not this projection's
        // concern.
        if (identity != null && identity != projection.packageName) return@withLock NavigatorStay.NOT_PROJECTED
        // UNKNOWN covers both a failed task lookup and a failed move. STAYED means the task is
        // still on the projection's display.
        val task = port.findTask(projection.packageName).valueOrNull() ?: return@withLock NavigatorStay.UNKNOWN
        if (task.isOn(projection.displayId)) return@withLock NavigatorStay.STAYED
        // A mirror task is sized to the whole virtual buffer, a direct one to the planned window.
        val bounds = projection.pipeline?.let { PanelRect(0, 0, it.plan.bufferWidthPx, it.plan.bufferHeightPx) }
            ?: projection.plan.window
        if (port.moveTaskToDisplay(task.taskId, projection.displayId) !is Priv.Ok) return@withLock NavigatorStay.UNKNOWN
        // The result of setting the bounds is not checked. Once the move has succeeded, the answer
        // is PUT_BACK.
        port.setTaskBounds(task.taskId, bounds)
        note(JournalKind.TRANSPORT, ClusterOrigin.OTHER_FEATURE, "${projection.packageName} was opened on display ${task.displayId} from outside; it is put back on the cluster")
        NavigatorStay.PUT_BACK
    }

    /** Pauses the mirror's output while the camera is up, when the setting asks for it. */
    suspend fun onCarCameraSignal(cameraUp: Boolean) {
        gate.withLock {
            // Applies only to an app projection with a mirror pipeline; the dashboard is never
            // paused here.
            val pipeline = statusFlow.value.projection?.takeIf { !it.dashboard }?.pipeline ?: return
            when (MirrorPausePolicy.onCameraSignal(pause, cameraUp, store.settings.pauseMirrorWhileCameraUp)) {
                // The state becomes paused only when the detach succeeded, so a failed detach
                // leaves the mirror counted as running.
                MirrorPauseDecision.PAUSE -> if (port.detachMirrorOutput(pipeline) is Priv.Ok) {
                    pause = MirrorPausePolicy.paused(port.nowMillis(), "camera")
                }
                MirrorPauseDecision.RESUME -> if (port.attachMirrorOutput(pipeline) is Priv.Ok) {
                    pause = MirrorPausePolicy.resumed()
                } else {
                    // A failed re-attach keeps the pause and records the attempt, so the policy
                    // can decide later.
                    pause = MirrorPausePolicy.resumeAttempted(pause)
                }
                MirrorPauseDecision.STAY, MirrorPauseDecision.GIVE_UP_AND_TEAR_DOWN -> Unit
            }
        }
    }

    // ----- the freeform gate --------------------------------------------------------------------

    private suspend fun armFreeformGate(origin: ClusterOrigin) {
        // The current value of the global setting is handed to capturingFactory before the
        // cluster-direct claim is added, and the setting is then written if the gate now owes it.
        // An unreadable value goes in as null.
        val current = port.readGlobalSetting(FreeformGate.SETTING_KEY).valueOrNull()
        store.freeformGate = store.freeformGate.capturingFactory(current).withConsumer(FreeformGate.CONSUMER_CLUSTER_DIRECT)
        writeGateIfOwed(origin, current)
    }

    /** Drops [name]'s claim on the gate without touching the car. */
    fun forgetFreeformConsumer(name: String) {
        // Only the stored gate changes. No setting is written, even when the gate now owes one.
        store.freeformGate = store.freeformGate.withoutConsumer(name)
    }

    /** Drops [name]'s claim on the gate and gives the car what the gate should now hold. */
    suspend fun releaseFreeformConsumer(name: String, origin: ClusterOrigin) {
        gate.withLock {
            store.freeformGate = store.freeformGate.withoutConsumer(name)
            writeGateIfOwed(origin, port.readGlobalSetting(FreeformGate.SETTING_KEY).valueOrNull())
        }
    }

    // A null from writeOwed means the car already holds what the gate wants, which counts as
    // success.
    private suspend fun writeGateIfOwed(origin: ClusterOrigin, current: SettingValue?): Boolean {
        val owed = store.freeformGate.writeOwed(current) ?: return true
        return writeGate(origin, owed)
    }

    // A number is written and Unset deletes the key. lastWrittenValue moves only when the port
    // confirms the write, so a failed write stays owed.
    private suspend fun writeGate(origin: ClusterOrigin, value: SettingValue): Boolean {
        val written = when (value) {
            is SettingValue.Number -> port.writeGlobalSetting(FreeformGate.SETTING_KEY, value.value)
            SettingValue.Unset -> port.deleteGlobalSetting(FreeformGate.SETTING_KEY)
        }
        if (written is Priv.Ok) {
            store.freeformGate = store.freeformGate.afterWrite(value)
        } else {
            note(JournalKind.FAILURE, origin, "the freeform gate to $value: ${written.describe()}")
        }
        return written is Priv.Ok
    }

    // ----- BYD's own map --------------------------------------------------------------------------

    /** Closes BYD's map on the cluster, remembers what it was, and watches that it stays closed. */
    private suspend fun closeBydMap(origin: ClusterOrigin) {
        // Closes nothing for an origin that may not take the centre screen, when the register
        // cannot be read, or when the map is already closed.
        if (!origin.mayTakeCentreScreen) return
        val navType = port.readPanelRegister(PanelRegister.NAVI_TYPE).valueOrNull() ?: return
        if (navType == PanelRegister.NAVI_TYPE_CLOSED) return
        // The stock value is remembered only when it is restorable and no earlier value is
        // recorded, so a second close never overwrites the first. A refused marker write leaves
        // the map open.
        if (navType in PanelRegister.NAVI_TYPE_RESTORABLE && store.markers().bydMapSetting == null) {
            mark { it.copy(bydMapSetting = navType) } ?: return
        }
        val outcome = port.writePanelRegister(PanelRegister.NAVI_TYPE_SET, PanelRegister.NAVI_TYPE_CLOSED).valueOrNull()
        // taken records whether the car acted on the close. simple and full tell the watch which
        // kind of map was showing.
        val first = BydMapWatch.start(
            origin, taken = outcome == PanelWriteOutcome.ACTED_ON,
            simple = navType == PanelRegister.NAVI_TYPE_SIMPLE, full = navType == PanelRegister.NAVI_TYPE_FULL,
        )
        // The new run replaces any older one, which ends that older loop. The watch itself is
        // launched in scope outside the gate, and its looks take the gate one at a time.
        val run = BydMapWatchRun(port.monotonicMillis(), origin)
        bydMapState = first
        bydMapRun = run
        note(JournalKind.FRAME, origin, "BYD's map (type $navType) is closed on the cluster: ${outcome ?: "no answer"}")
        scope.launch { startBydMapWatch(first, run) }
    }

    /**
     * One look at BYD's map: closes it again when it came back. Returns whether the watch goes
     * on looking.
     */
    internal suspend fun lookForBydMap(run: BydMapWatchRun): Boolean {
        // Takes no lock itself. It is called from the watch loop, which holds gate, or from the
        // looker inside a send, which already holds gate. A missing watch ends the looking.
        val watching = bydMapState ?: return false
        val now = port.monotonicMillis()
        run.lastLookAt = now
        val navType = port.readPanelRegister(PanelRegister.NAVI_TYPE).valueOrNull()
        val seen = BydMapWatch.statusSeen(watching, navType)
        // The open flag is null when the register could not be read, and the elapsed time is
        // measured from the run's start.
        val (next, step) = BydMapWatch.next(seen, navType?.let { it != PanelRegister.NAVI_TYPE_CLOSED }, now - run.startedAt)
        bydMapState = when (step) {
            BydMapWatchStep.CLOSE -> {
                // The close written again is recorded in the new state as taken or not, from the
                // car's answer.
                val outcome = port.writePanelRegister(PanelRegister.NAVI_TYPE_SET, PanelRegister.NAVI_TYPE_CLOSED).valueOrNull()
                note(JournalKind.FRAME, run.origin, "BYD's map came back (type $navType); closed again: ${outcome ?: "no answer"}")
                BydMapWatch.closed(next, taken = outcome == PanelWriteOutcome.ACTED_ON)
            }
            BydMapWatchStep.GIVE_UP, BydMapWatchStep.STOP_TRYING -> {
                note(JournalKind.FRAME, run.origin, "BYD's map keeps coming back; it is left alone for this projection (${step.name})")
                next
            }
            BydMapWatchStep.LOOK_AGAIN, BydMapWatchStep.DONE -> next
        }
        // Looking goes on only after a close or a LOOK_AGAIN; GIVE_UP, STOP_TRYING and DONE end
        // it.
        return step == BydMapWatchStep.CLOSE || step == BydMapWatchStep.LOOK_AGAIN
    }

    // ----- recovery -----------------------------------------------------------------------------

    /** Waits, within a bound, for the helper to answer, and then runs [block] when anything is owed. */
    suspend fun recoverWhenHelperAnswers(block: suspend () -> Unit) {
        // Returns at once when nothing is owed. Otherwise it polls the privileged display list
        // once a second for up to 60 s while the helper is unavailable, and then runs block
        // whether or not the helper answered.
        if (!recoveryOwed()) return
        val until = port.monotonicMillis() + HELPER_WAIT_MS
        while (port.listDisplaysPrivileged() is Priv.Unavailable && port.monotonicMillis() < until) {
            port.settle(HELPER_POLL_MS)
        }
        block()
    }

    /** Gives back what an earlier process left changed on the car. */
    suspend fun recover(origin: ClusterOrigin) {
        gate.withLock {
            // Recovery is refused while a projection is up or being sent, so it never undoes the
            // markers of a running projection.
            if (statusFlow.value.phase != ClusterPhase.OFF) return
            val outstanding = runRecovery(origin, freeformOnly = false)
            note(JournalKind.RECOVERY, origin, if (outstanding.isEmpty()) "nothing left to give back" else "still owed: ${outstanding.joinToString()}")
        }
    }

    /** Ends any projection and gives back everything the app changed, the freeform gate included. */
    suspend fun restoreFactoryState(origin: ClusterOrigin): FactoryRestore = gate.withLock {
        if (statusFlow.value.phase != ClusterPhase.OFF) stop(origin)
        // Clearing every claim lets runRecovery write the gate back, even when its last write
        // already matched, because a gate with no consumers that has touched the car is always
        // re-asserted.
        store.freeformGate = store.freeformGate.copy(consumers = emptySet())
        val outstanding = runRecovery(origin, freeformOnly = false)
        note(JournalKind.RECOVERY, origin, if (outstanding.isEmpty()) "the factory state is restored" else "the factory state is restored except: ${outstanding.joinToString()}")
        FactoryRestore(
            complete = outstanding.isEmpty(),
            outstanding = outstanding.map { Say.Verbatim(it) },
            trace = Trace.of(*outstanding.toTypedArray()),
        )
    }

    /** Runs [ClusterRecovery.plan] step by step and returns what could not be given back. */
    private suspend fun runRecovery(origin: ClusterOrigin, freeformOnly: Boolean): List<String> {
        val freeform = store.freeformGate
        // && binds before ||: the gate value is re-asserted when it differs from the last write,
        // or when no consumer remains and the gate has touched the car. Example: desired Unset,
        // last written Unset, no consumers, touched gives Unset again; with one consumer it gives
        // null.
        val gateValue = freeform.desiredValue()?.takeIf { it != freeform.lastWrittenValue || freeform.consumers.isEmpty() && freeform.hasTouchedTheCar }
        val outstanding = ArrayList<String>()
        // Actions run in the order the plan gives. Each one updates the markers through mark right
        // away, so a process dying midway leaves only what is still owed.
        for (action in ClusterRecovery.plan(store.markers(), freeformOnly, clearProjectionMode = true, freeformGate = gateValue)) {
            when (action) {
                is RecoveryAction.RestorePanelFrame -> for (change in action.marker.changes) {
                    // A missing answer counts as UNKNOWN. Both UNKNOWN and REJECTED stay owed and
                    // are reported by the register's description.
                    val outcome = port.writePanelRegister(change.register, change.stockValue).valueOrNull() ?: PanelWriteOutcome.UNKNOWN
                    mark { ClusterRecovery.afterFrameRestore(it, change.register, outcome) }
                    if (outcome == PanelWriteOutcome.REJECTED || outcome == PanelWriteOutcome.UNKNOWN) outstanding += change.register.what
                }
                is RecoveryAction.ReclaimTask -> {
                    val parked = action.parked
                    val task = port.findTask(parked.packageName)
                    val found = task.valueOrNull()
                    // Because of short-circuiting, nothing is moved when the task is missing or
                    // already on its old display. The task counts as committed only when both the
                    // move and the full-screen mode succeed.
                    val committed = found != null && found.displayId != parked.displayId &&
                        port.moveTaskToDisplay(found.taskId, parked.displayId) is Priv.Ok &&
                        port.setWindowingMode(found.taskId, FULLSCREEN) is Priv.Ok
                    // A task that is gone, or already home, is not retained.
                    val retained = task !is Priv.Ok || found != null && found.displayId != parked.displayId
                    mark { ClusterRecovery.afterReclaim(it, committed, retained) }
                    // Only a task that is still retained and could not be moved back is reported
                    // as outstanding.
                    if (!committed && retained) outstanding += "${parked.packageName} back on display ${parked.displayId}"
                }
                is RecoveryAction.ResetDensity -> {
                    val reset = port.resetDensity(action.marker.displayId) is Priv.Ok
                    mark { ClusterRecovery.afterDensityReset(it, reset) }
                    // A failed reset keeps the density marker and reports the display.
                    if (!reset) outstanding += "the density of display ${action.marker.displayId}"
                }
                is RecoveryAction.ReleaseVirtualDisplay -> {
                    val released = port.releaseVirtualDisplay(action.displayId) is Priv.Ok
                    mark { ClusterRecovery.afterVirtualDisplayRelease(it, action.displayId, released) }
                    if (!released) outstanding += "virtual display ${action.displayId}"
                }
                is RecoveryAction.RestoreBydMap -> {
                    val outcome = port.writePanelRegister(PanelRegister.NAVI_TYPE_SET, action.value).valueOrNull() ?: PanelWriteOutcome.UNKNOWN
                    mark { ClusterRecovery.afterBydMapRestore(it, outcome) }
                    // The restore of BYD's map is judged like a frame restore: REJECTED or no
                    // answer stays owed.
                    if (outcome == PanelWriteOutcome.REJECTED || outcome == PanelWriteOutcome.UNKNOWN) outstanding += PanelRegister.NAVI_TYPE_SET.what
                }
                RecoveryAction.ProjectionModeOff -> {
                    val off = port.setProjectionMode(false) is Priv.Ok
                    mark { ClusterRecovery.afterProjectionOff(it, off) }
                    if (!off) outstanding += "projection mode"
                }
                is RecoveryAction.ReassertFreeformGate ->
                    if (!writeGate(origin, action.value)) outstanding += FreeformGate.SETTING_KEY
            }
        }
        // The journal gets one line listing everything still owed; the caller gets the same list.
        if (outstanding.isNotEmpty()) note(JournalKind.RECOVERY, origin, "not given back yet: ${outstanding.joinToString()}")
        return outstanding
    }

    /** Writes the markers [change] makes; null when the store did not take them. */
    private fun mark(change: (ClusterMarkers) -> ClusterMarkers): ClusterMarkers? {
        // Builds the next markers from the stored ones. A null return means the store refused
        // them, and callers then skip the change it would have recorded.
        val next = change(store.markers())
        return if (store.writeMarkers(next)) next else null
    }

    companion object {
        /**
         * Converts monotonic or wall milliseconds into the whole seconds the journal keeps.
         */
        const val MILLIS_PER_SECOND = 1_000L

        /** The whole of one send, from the press to the window on the cluster. */
        const val JOURNEY_MS = 20_000L

        /** How long recovery at the start waits for the helper. */
        const val HELPER_WAIT_MS = 60_000L
        /**
         * The gap between helper polls in recoverWhenHelperAnswers, so the 60 s wait makes about
         * 60 tries.
         */
        const val HELPER_POLL_MS = 1_000L

        /** The platform's full-screen windowing mode. */
        const val FULLSCREEN = 1

        /** What stopping with nothing up says. */
        fun transportStop(): String = "stopping: the projection is taken off the cluster"

        /** What stopping the dashboard says. */
        fun residentStop(): String = "stopping: the dashboard is taken off the cluster"

        /** What stopping a projected app says. */
        fun mediaControl(): String = "stopping: the app is given back to the main screen"
    }
}

/**
 * Runs block while a child coroutine looks at BYD's map on the watch's interval. coroutineScope
 * would wait for the endless looker, so it is cancelled and joined on both the normal and the
 * failing path. The block's result is returned unchanged.
 */
internal suspend fun <T> ClusterEngine.lookingForBydMapMeanwhile(run: ClusterEngine.BydMapWatchRun, block: suspend () -> T): T =
    coroutineScope {
        // The looker is a child of this scope; its looks run while the caller holds gate.
        val looker: Job =
            launch {
                try {
                    while (true) {
                        // The loop ends as soon as the watch is gone, for example after stop has
                        // cleared it.
                        val observing: BydMapWatchState = bydMapState ?: break
                        val interval: Long = BydMapWatch.intervalFor(observing)
                        // Waits out only what is left of the interval since the last look. With an
                        // interval of 1000 and a look 300 ms ago, it waits 700. The clamp keeps
                        // the wait within 0..interval.
                        delay((interval - (port.monotonicMillis() - run.lastLookAt)).coerceIn(0L, interval))
                        // The look itself is not cut short when the send ends.
                        if (!withContext(NonCancellable) {
                                lookForBydMap(run)
                            }
                        ) break
                    }
                } catch (e: kotlin.Throwable) {
                    // Cancellation is rethrown so that cancelAndJoin can end the looker.
                    if (e is CancellationException) {
                        throw e
                    }
                    // A failed look ends only the looker, not the send. Errors that are not
                    // Exceptions still propagate.
                    if (e is Exception) {
                        note(JournalKind.FAILURE, ClusterOrigin.WATCHDOG, "a look for BYD's map's window during the send failed (" + e::class.java.simpleName + "); the watch's own looks carry on after the send (spec 02 R66i.2)")
                    } else {
                        throw e
                    }
                }
            }
        // A failure of block is rethrown unchanged once the looker has ended.
        val result: T = try {
            block()
        } catch (t: Throwable) {
            // The looker is stopped before the failure escapes, so no look starts after the block
            // has ended.
            looker.cancelAndJoin()
            throw t
        }
        // On the normal path the looker is ended before the result is returned, so no look
        // outlives the send.
        looker.cancelAndJoin()
        result
    }

/**
 * Looks for BYD's map's window on the watch's interval, the first look one
 * interval after the start. A look is skipped when another one happened in the
 * meantime. The looks end once the run is no longer current, the watch is gone
 * or finished, or a look says to stop.
 */
internal suspend fun ClusterEngine.startBydMapWatch(first: BydMapWatchState, run: ClusterEngine.BydMapWatchRun) {
    // The look count seen at the last turn. A change in it shows that another look, such as one
    // during a send, happened in the meantime.
    var lastLooks: Int = first.looks
    var interval: Long = BydMapWatch.intervalFor(first)
    while (true) {
        delay(interval)
        // Each turn takes gate, so a look never runs at the same time as a send, a stop or
        // recovery. A send that holds gate for its full budget delays the turn until it is done.
        val keepGoing: Boolean = gate.withLock {
                val watch: BydMapWatchState? = bydMapState
                val doneHere: Boolean
                // The run is compared by reference; any newer run, or a cleared one, makes this
                // loop stale.
                if (bydMapRun == run && watch != null && !watch.finished) {
                    // A changed look count means another look happened meanwhile. This one is
                    // skipped, but the loop keeps going.
                    if (watch.looks == lastLooks) {
                        doneHere = lookForBydMap(run)
                    } else {
                        // true here keeps the loop going without a look, since the other look was
                        // recent enough.
                        doneHere = true
                    }
                } else {
                    // A stale run or a gone or finished watch ends the loop.
                    doneHere = false
                }
                // The state is read again after the look, so the count and interval follow any
                // change the look made.
                val localWatch: BydMapWatchState? = bydMapState
                // lastLooks follows the state as it is after any look, so the next turn compares
                // against the count this turn left behind.
                lastLooks = if (localWatch != null) 
                    localWatch.looks
                else 
                    lastLooks
                // The next delay follows the state's current interval. 1000 is used only when the
                // watch is gone, and then the loop is about to end anyway.
                interval = if (localWatch != null) 
                    BydMapWatch.intervalFor(localWatch)
                else 
                    1000L
                doneHere
            }
        // false ends the watch: a stale run, a gone or finished watch, or a look that says stop.
        if (keepGoing == false) return
    }
}
