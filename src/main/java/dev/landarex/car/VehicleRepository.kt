package dev.landarex.car

import android.content.Context
import android.os.SystemClock
import dev.landarex.core.car.Decoded
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.licence.CarPoll
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.poll.ActingRead
import dev.landarex.core.poll.ActingValue
import dev.landarex.core.poll.CachedRoute
import dev.landarex.core.poll.CadenceInputs
import dev.landarex.core.poll.ComparisonResult
import dev.landarex.core.poll.LivenessGate
import dev.landarex.core.poll.PollCadence
import dev.landarex.core.poll.PromotionSession
import dev.landarex.core.poll.PromotionState
import dev.landarex.core.poll.TransportPromotion
import dev.landarex.core.poll.TransportVerdict
import dev.landarex.core.poll.ValueHolds
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState
import dev.landarex.helper.IVehicleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The single source of vehicle state for the app.
 *
 * Polls the address table over the helper transport, the shell transport or
 * both, shadows the fast lane against the slow one via [TransportPromotion],
 * applies [ValueHolds] and the [LivenessGate], and publishes the result as a
 * [StateFlow]. A tick where all primary signals are absent is a failed tick
 * and is never published as a live state.
 */
class VehicleRepository(
    context: Context,
    private val scope: CoroutineScope,
    private val addressBook: AddressBook,
    private val helperTransport: HelperTransport,
    private val shellTransport: ShellTransport,
    /** Convergence: when the helper is dead, this self-heals it. */
    private val supervisor: HelperSupervisor,
    private val prefs: HelperPrefs,
    private val catalogues: CatalogueRepository,
    /** Brings up the address map. */
    private val resolution: AddressResolutionRunner,
) {

    private val readPass = ReadPass()
    private val holds = ValueHolds(DefaultParams.ALL)

    /** Stores snapshots published by FULL ticks. */
    internal val lastKnown = LastKnownStateStore(context)

    private val _state = MutableStateFlow(VehicleState.UNKNOWN)
    val state: StateFlow<VehicleState> = _state.asStateFlow()

    /** Whether any availability probe answered in the last published tick. */
    @Volatile
    var serviceAvailable: Boolean = false
        private set

    private var pollJob: Job? = null

    /** True while the polling loop is running. */
    val polling: Boolean
        get() = pollJob?.isActive == true

    /**
     * What shadowing has concluded about the fast transport on the current
     * firmware; restored from [prefs] on [start] and saved back when it changes.
     */
    @Volatile
    private var promotion: PromotionState = PromotionState()

    val promotionState: PromotionState
        get() = promotion

    /** Per-session shadowing state — see [PromotionSession]. */
    @Volatile
    private var session: PromotionSession = PromotionSession()

    /** The fast lane's cached helper. */
    private val fastRoute = CachedRoute<IVehicleHelper>()

    /** What the last tick did, for diagnostics. */
    @Volatile
    var lastTickNote: String = "not started"
        private set

    /**
     * The current polling scope. [CarPoll.FULL] reads the whole table; any
     * other value reads only the licence params. Starts at FULL; [start] sets it.
     */
    @Volatile
    var poll: CarPoll = CarPoll.FULL
        private set

    /**
     * The polling loop's wake bell. A send ends the loop's current inter-tick
     * sleep early, so a "look now" takes effect without waiting out the cadence.
     * Buffer of `Channel.CONFLATED`: multiple nudges before the loop wakes
     * coalesce to ONE extra tick rather than queueing.
     */
    internal val looks = Channel<Unit>(Channel.CONFLATED)

    /**
     * Earliest `elapsedRealtime` until which polling is LOOKING (fast). Extended
     * by [pollNow]; the loop compares the real clock against it via
     * [PollCadence.lookingIntervalMillis] to choose short vs cadence intervals.
     * Kept on elapsedRealtime so the comparison is monotonic.
     */
    @Volatile
    private var lookUntil: Long = 0L

    @Volatile
    private var resolutionStarted = false

    private suspend fun loop() {
        var lastSnapshot: VehicleSnapshot? = null
        var failureCount = 0
        var ticks = 0
        var sawAlive = 0L // wall-clock of the last tick that found a live helper
        while (scope.isActive) {
            lastSnapshot = tick()
            // A run of failed ticks feeds the cadence's backoff; any published tick clears it.
            failureCount = if (lastSnapshot == null) failureCount + 1 else 0
            // Liveness check on the helper every LIVENESS_EVERY_TICKS ticks.
            if (++ticks >= LIVENESS_EVERY_TICKS) {
                ticks = 0
                val alive = supervisor.ping()
                if (alive) {
                    // `sawAlive` starts at 0, so the first successful ping after start also counts
                    // as a comeback and triggers resolution.
                    if (sawAlive == 0L) onHelperCameBack() // dead → alive transition
                    sawAlive = System.currentTimeMillis()
                } else {
                    // Converge in the background so the loop keeps ticking.
                    scope.launch { if (supervisor.converge()) onHelperCameBack() }
                    sawAlive = 0L
                }
            }
            // Cadence from the last snapshot's signals, shortened while a look is pending.
            val sig = lastSnapshot?.let {
                CadenceInputs(it.gunState, it.powerState, it.speedKmh, it.gear)
            }
                ?: CadenceInputs(null, null, null, null)
            val cadence = PollCadence.nextIntervalMillis(sig, failureCount)
            // Once the look window has passed, the remaining time is negative.
            val interval = PollCadence.lookingIntervalMillis(cadence, lookUntil - SystemClock.elapsedRealtime(), sig)
            // Sleep until the interval expires or a look is requested.
            withTimeoutOrNull(interval) { looks.receive() }
        }
    }

    private suspend fun tick(): VehicleSnapshot? {
        val table = addressBook.snapshot()
        // `poll` is read once so a concurrent `start` cannot mix scopes within one tick.
        val full = poll == CarPoll.FULL
        val polled = table.polled()
        // A non-FULL poll reads only the licence params.
        val params = if (full) polled else polled.filter { it.name in DefaultParams.LICENCE_READS }
        val fastUp = TransportPromotion.shouldTryFast(promotion, session) && helperTransport.isAvailable()
        val slowRequired = TransportPromotion.mustRunSlow(promotion, session)
        val fastValues = if (fastUp) readPass.read(helperTransport, params) else null
        // Slow runs when promotion demands it or when fast was skipped or failed, so every tick
        // tries at least one lane.
        val slowValues = if (slowRequired || fastValues == null) readPass.read(shellTransport, params) else null
        val now = System.currentTimeMillis()
        val fast = fastValues?.let { VehicleSnapshot.assemble(now, it) }
        val slow = slowValues?.let { VehicleSnapshot.assemble(now, it) }
        // Shadowing: compare both lanes when both were read on a FULL tick.
        if (full && slow != null && fastUp) {
            val result = TransportPromotion.compare(slow, fast)
            session = TransportPromotion.onSession(session, result)
            val next = TransportPromotion.onComparison(promotion, result)
            if (next != promotion) {
                promotion = next
                // A FAST_ANSWERED_NOTHING result still changes the in-memory state but is not
                // saved, so the saved state for this firmware is left as it was.
                if (result != ComparisonResult.FAST_ANSWERED_NOTHING) {
                    prefs.setPromotionState(catalogues.firmwareFingerprint, promotion)
                }
            }
        }
        // Fast wins only when promoted and live. When slow is null, fast is taken even if null or
        // not live, and the checks below turn that into a failure.
        val chosen = if (
            (promotion.verdict == TransportVerdict.PROMOTED && fast != null && LivenessGate.isLive(fast)) ||
            slow == null
        ) fast else slow
        if (chosen == null) {
            publishFailure("no transport answered")
            return null
        }
        if (!LivenessGate.isLive(chosen)) {
            publishFailure("the three primary signals were all absent")
            return null
        }
        // This is true when any availability probe is present in the chosen lane's values.
        serviceAvailable = DefaultParams.AVAILABILITY_PROBES.any { chosen.values.containsKey(it) }
        val published = holds.apply(chosen)
        _state.value = VehicleState(published, true, 0)
        // Identity tells which lane's snapshot was published, even if both hold equal data.
        val via = if (chosen === fast) "helper" else "shell"
        val held = if (published.held.isEmpty()) "" else ", held ${published.held}"
        lastTickNote = "ok via $via, ${published.values.size} values, ${published.rejected.size} dropped$held"
        if (full) {
            // Only FULL ticks are stored, and the store runs off the loop so it never delays the
            // next tick.
            scope.launch { lastKnown.maybeStore(published) }
        }
        return published
    }

    private fun publishFailure(reason: String) {
        lastTickNote = "tick failed: $reason"
        val value = _state.value
        // A failed tick keeps the last published values but marks them not live and counts the
        // failure. The next good tick resets the count to 0.
        _state.value = value.copy(transportAnswering = false, consecutiveFailures = value.consecutiveFailures + 1)
    }

    /**
     * A dead→alive helper transition under the FULL poll: re-attempt address
     * resolution in the background.
     */
    internal fun onHelperCameBack() {
        // Under a licence-only poll the address map is not needed, so no resolution is attempted.
        if (poll == CarPoll.FULL) {
            scope.launch { resolution.attempt() }
        }
    }

    /**
     * Start polling with the given scope (default FULL). A FULL start also
     * launches address resolution, once per process. If the loop is already
     * running nothing else happens; otherwise the saved promotion state is
     * restored, the loop is launched and a background convergence is kicked.
     */
    fun start(poll: CarPoll = CarPoll.FULL) {
        this.poll = poll
        // Resolution is launched at most once per repository, however often FULL is started.
        if (poll == CarPoll.FULL && !resolutionStarted) {
            resolutionStarted = true
            scope.launch { resolution.runUntilResolvedOrExhausted() }
        }
        // An already running loop keeps its in-memory promotion state; only `poll` above is
        // updated.
        if (pollJob?.isActive == true) return
        // Promotion state is stored per firmware fingerprint, so a firmware change starts
        // shadowing afresh.
        promotion = prefs.promotionState(catalogues.firmwareFingerprint)
        pollJob = scope.launch { loop() }
        // Background convergence; never blocks the reads.
        scope.launch { supervisor.converge(force = true) }
    }

    fun stop() {
        pollJob?.cancel()
        pollJob = null
    }

    /** Poll at the looking cadence for at least [millis] from now, and wake the loop. */
    fun pollNow(millis: Long) {
        // `maxOf` keeps a shorter request from cutting an existing look window short.
        lookUntil = maxOf(lookUntil, SystemClock.elapsedRealtime() + millis)
        // On a conflated channel `trySend` never suspends, and repeated nudges collapse into one.
        looks.trySend(Unit)
    }

    /**
     * Read [names] over the fast lane only, if promotion allows it and a live
     * helper is at hand; null otherwise. A non-empty answer without a single
     * value drops the cached helper.
     */
    suspend fun readFast(names: List<String>): Map<String, Decoded>? {
        if (!TransportPromotion.fastLaneAllowed(promotion, session)) return null
        val helper = fastRoute.get(
            nowMillis = SystemClock.elapsedRealtime(),
            alive = { it.asBinder().isBinderAlive },
            lookup = { supervisor.helperFor(HelperOp.READ_MANY) },
        ) ?: return null
        val table = addressBook.snapshot()
        // Names missing from the address table are skipped rather than failing the read.
        val read = readPass.read(helperTransport.through(helper), names.mapNotNull { table[it] })
        // A non-empty answer with no decoded value suggests a stale helper, so it is dropped and
        // the next call redials. An empty answer, where no name was in the table, keeps it.
        if (read.isNotEmpty() && read.values.none { it is Decoded.Value }) {
            fastRoute.drop()
        }
        return read
    }

    /**
     * Current values for acting on [names]: reads whatever [ActingRead] says is
     * needed, and describes the result against the published state. A failed
     * read degrades to no fresh values.
     */
    suspend fun actingValues(names: List<String>): Map<String, ActingValue> {
        val demand = ActingRead.needed(state.value, names, System.currentTimeMillis())
        if (demand.isEmpty()) {
            return ActingRead.described(state.value, names, System.currentTimeMillis(), emptyMap())
        }
        // Any failure of the read degrades to no fresh values, so every name is described from the
        // published state.
        val read = runCatching { readOnce(demand) }.getOrNull() ?: emptyMap()
        val fresh = read.mapValues { it.value.valueOrNull() }
        return ActingRead.described(state.value, names, System.currentTimeMillis(), fresh)
    }

    suspend fun valuesForActing(names: List<String>): Map<String, Double?> =
        actingValues(names).mapValues { it.value.value }

    /**
     * Read an arbitrary set of catalog names ONCE, resolved, over the helper
     * when it is available, else over the shell. Names missing from the
     * address table are skipped.
     */
    suspend fun readOnce(names: List<String>): Map<String, Decoded> {
        val table = addressBook.snapshot()
        val params = names.mapNotNull { table[it] }
        val transport: ReadTransport = if (helperTransport.isAvailable()) helperTransport else shellTransport
        return readPass.read(transport, params)
    }

    private companion object {
        const val TAG = "VehicleRepository"

        /** Re-ping the helper every this many polling ticks. */
        const val LIVENESS_EVERY_TICKS = 30
    }
}
