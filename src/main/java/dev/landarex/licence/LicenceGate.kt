package dev.landarex.licence

import android.util.Log

import dev.landarex.core.licence.FeatureAccess
import dev.landarex.core.licence.FeatureCar
import dev.landarex.core.licence.FeaturePlan
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.licence.LatchStep
import dev.landarex.core.licence.LicenceFeature
import dev.landarex.core.licence.LicenceLatch
import dev.landarex.core.poll.VehicleState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf

/**
 * The gate of the licence.
 *
 * The gate reacts to the validity [LicenceStatus.validity] and to the shift position from the transport:
 *
 *  - [GateState.OPEN] — the owner drives the car.
 *  - [GateState.LOCKED] — until the licence is activated, the gate does not open.
 *  - [GateState.OPEN_UNTIL_PARKED] — the licence is no longer valid and the shift is not P: the
 *    LOCKED transition takes effect in P.
 *
 * On the same signals the gate computes the feature set ([FeaturePlan]) and puts it into [features].
 * The transitions themselves are decided by [LicenceLatch].
 */
class LicenceGate(
    private val licence: StateFlow<LicenceStatus>,
    private val scope: CoroutineScope,
) {

    /** The state of the gate; on entry — by the current licence state. */
    private val _state = MutableStateFlow(
        if (LicenceLatch.atStart(licence.value.validity)) GateState.OPEN else GateState.LOCKED,
    )
    val state: StateFlow<GateState> = _state.asStateFlow()

    /** The last claimed feature set: kept when a new status carries no claim. */
    private var lastClaimed: Set<LicenceFeature> =
        FeaturePlan.of(licence.value.validity.claimsOrNull?.features, FeatureCar.START).features

    private val _features = MutableStateFlow(FeaturePlan.of(lastClaimed, FeatureCar.START))

    /** The resolved set of the features. */
    val features: StateFlow<FeatureAccess> = _features.asStateFlow()

    /** The convenience constructor over the real [LicenceManager]. */
    constructor(manager: LicenceManager, scope: CoroutineScope) : this(manager.status, scope)

    /**
     * Recomputes the features set from the claim (if any) and the parked signal, and publishes it
     * when it changed.
     */
    internal fun applyFeatures(
        claimed: Set<LicenceFeature>?,
        parked: Boolean?,
    ) {
        // A status with no claim keeps the previously claimed set rather than clearing it.
        if (claimed != null) lastClaimed = claimed
        // While locked, the car counts as at the start; otherwise the car's own signals apply.
        val car = if (_state.value == GateState.LOCKED) {
            FeatureCar.START
        } else {
            // The cluster side is carried over from the last published set; only the parked signal
            // is fresh.
            FeatureCar(parked, _features.value.clusterSide)
        }
        val next = FeaturePlan.of(lastClaimed, car)
        // Publishing and logging happen only on a real change, so repeated polls with the same
        // inputs stay silent.
        if (next != _features.value) {
            val note = if (next.waitingForPark) "; the cluster side waits for P (spec 17 R-F8)" else ""
            Log.i(TAG, "features: $next$note")
            _features.value = next
        }
    }

    /**
     * The trinary parked signal: `null` — the transport is not answering, otherwise the result of
     * [LicenceLatch.parked] for the current gear.
     */
    internal fun parkedOf(state: VehicleState): Boolean? =
        if (!state.transportAnswering) null else LicenceLatch.parked(state.snapshot?.gear)

    /**
     * Runs [block] right away while the gate is not [GateState.LOCKED]; otherwise runs it once the
     * gate leaves LOCKED.
     */
    fun whenOpen(block: () -> Unit) {
        // The open path runs block synchronously on the caller's thread; the locked path runs it
        // later inside scope.
        if (isOpen) {
            block()
            return
        }
        scope.launch {
            // The state flow replays its current value, so a gate that opened after the isOpen
            // check resumes at once; if the scope is cancelled first, block never runs.
            state.first { it != GateState.LOCKED }
            block()
        }
    }

    /** Whether the owner of the car is given control now. */
    val isOpen: Boolean
        get() = _state.value != GateState.LOCKED

    /**
     * Allows or denies the entry depending on whether the gate is open.
     *
     * A denial is logged.
     */
    fun allows(entry: GatedEntry): Boolean {
        val allowed = LicenceLatch.allows(entry, isOpen)
        if (!allowed) Log.i(TAG, "locked: ${entry.name} does not start until the licence is activated")
        return allowed
    }

    /**
     * Binds the gate to the states: the [status][licence] of the licence and the [flow] of the vehicle.
     *
     * [lockNow] locks the car; it is invoked on the LOCK_NOW transition.
     */
    fun follow(
        flow: StateFlow<VehicleState>?,
        lockNow: () -> Unit,
    ) {
        // Without a vehicle flow, the parked signal is fixed by VehicleState.UNKNOWN and only
        // licence changes drive the gate.
        val gears = flow ?: flowOf(VehicleState.UNKNOWN)
        scope.launch {
            // Both inputs are state flows, so combine emits as soon as follow is called, and again
            // on every change of either input.
            combine(licence, gears) { status, vehicle ->
                status.validity to parkedOf(vehicle)
            }.collect { (validity, parked) ->
                // The features are updated before the gate transition.
                applyFeatures(validity.claimsOrNull?.features?.features, parked)
                // OPEN_UNTIL_PARKED counts as open here, so the latch can tell a car still being
                // driven on an expired licence from one that never opened.
                when (LicenceLatch.next(_state.value != GateState.LOCKED, validity, parked)) {
                    LatchStep.OPEN -> {
                        Log.i(TAG, "the licence is valid: opening")
                        _state.value = GateState.OPEN
                    }
                    LatchStep.STAY_LOCKED -> Unit // the gate stays locked
                    // This also returns OPEN_UNTIL_PARKED to OPEN.
                    LatchStep.STAY_OPEN -> _state.value = GateState.OPEN
                    // The guard logs the warning once per expiry, not on every vehicle update.
                    LatchStep.LOCK_WHEN_PARKED -> if (_state.value != GateState.OPEN_UNTIL_PARKED) {
                        Log.w(TAG, "the licence is no longer valid; it takes effect in P or at the next start (L-3)")
                        _state.value = GateState.OPEN_UNTIL_PARKED
                    }
                    LatchStep.LOCK_NOW -> {
                        Log.w(TAG, "the licence is no longer valid and the car is in P: locking")
                        // The state is set before lockNow, so whenOpen calls made from lockNow
                        // wait for the next opening.
                        _state.value = GateState.LOCKED
                        lockNow()
                    }
                }
            }
        }
    }

    private companion object {
        const val TAG = "DriveLab.licence"
    }
}
