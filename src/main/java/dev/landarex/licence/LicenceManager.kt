package dev.landarex.licence

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import dev.landarex.core.licence.ActivationProblem
import dev.landarex.core.licence.CheckEffect
import dev.landarex.core.licence.CheckFailure
import dev.landarex.core.licence.FeatureAccess
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.LicenceClaims
import dev.landarex.core.licence.LicenceDump
import dev.landarex.core.licence.LicenceOutcomes
import dev.landarex.core.licence.LicenceProtocol
import dev.landarex.core.licence.LicenceRules
import dev.landarex.core.licence.NormalisedKey
import dev.landarex.core.licence.Revalidation
import dev.landarex.core.licence.ServerAnswer
import dev.landarex.core.licence.SignatureVerifier
import dev.landarex.core.licence.Validity
import dev.landarex.core.licence.VinBinding
import dev.landarex.core.licence.VinChange
import dev.landarex.core.licence.VinSearchResult
import dev.landarex.core.licence.VinSearchTrigger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Single owner of the app's licence: activation, the periodic online check, the status shown to
 * the UI, and the search for the car's VIN that the licence is bound to.
 *
 * The schedule wakes every few minutes, or when poked, and checks online only when `Revalidation`
 * says a check is owed. A `ConnectivityManager` callback tells whether a network is up; when it
 * cannot be registered, the schedule simply tries the call.
 */
class LicenceManager(
    private val context: Context,
    private val store: LicenceStore,
    private val client: LicenceClient,
    private val identity: DeviceIdentity,
    private val vinFinder: VinFinder,
    private val scope: CoroutineScope,
) {
    /**
     * Declared before _status on purpose: the initial compute() reads verifier, so moving this
     * below it would see null and report no built-in key.
     */
    private val verifier: SignatureVerifier? = Ed25519Verifier.builtIn()
    private val _status = MutableStateFlow(compute(checking = false))

    /** Serialises real calls: scheduled checks and activation never overlap. */
    private val calls = Mutex()

    /** Serialises helper searches separately from licence calls. */
    private val searching = Mutex()

    /**
     * Conflated: pokes sent while the loop is busy collapse into a single pending wake.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)
    private val foregroundAsked = AtomicBoolean(false)

    /** One check is owed per process; cleared by a check that got an answer, or by an activation. */
    @Volatile
    private var processCheckOwed = true

    /** When the last check found no internet; cleared when a network becomes available. */
    @Volatile
    private var lastNoAnswerSeconds: Long? = null

    /** When a helper search last got an answer, in wall-clock milliseconds. */
    @Volatile
    private var lastAnsweredSearchAtMillis: Long = 0L

    /** Whether this process has already searched for the car's VIN on its own. */
    @Volatile
    private var lookedThisProcess = false

    val status: StateFlow<LicenceStatus> = _status.asStateFlow()

    // --- network state -------------------------------------------------------
    /**
     * The current default network, or null. Only a hint for scheduling; what a request returns is
     * what counts.
     */
    @Volatile private var network: Network? = null
    @Volatile private var networkFollowed = false

    /**
     * When the callback could not be registered, this always reports online, so the schedule
     * simply tries the call.
     */
    private fun online(): Boolean = !networkFollowed || network != null

    private fun listenForNetwork() {
        runCatching {
            val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return
            connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    this@LicenceManager.network = network
                    lastNoAnswerSeconds = null
                    poke()
                }

                override fun onLost(network: Network) {
                    // Clears only if the lost network is the current one, so a late onLost for an
                    // old network cannot wipe a newer one already reported by onAvailable.
                    if (this@LicenceManager.network == network) {
                        this@LicenceManager.network = null
                    }
                }
            })
            networkFollowed = true
        }.onFailure {
            Log.w(TAG, "cannot follow the network; the schedule still runs every few minutes", it)
        }
    }

    // ---------------------------------------------------------------------------
    private fun nowSeconds(): Long = System.currentTimeMillis() / MILLIS

    /** The held token, but only while the licence is valid. */
    fun tokenWhileValid(): String? {
        // Recomputes and publishes the status first, so the token is given out only under a fresh
        // evaluation.
        if (refresh().validity !is Validity.Valid) return null
        return store.read().token
    }

    fun heldToken(): String? = store.read().token

    // ---------------------------------------------------------------------------
    private fun compute(checking: Boolean): LicenceStatus {
        val held = store.read()
        val nowSec = nowSeconds()
        val evaluation = LicenceRules.evaluate(
            token = held.token,
            verifier = verifier,
            vin = held.vinRecord?.let(VinBinding::vinForRules),
            deviceId = identity.deviceId(),
            now = nowSec,
            lastSeen = held.maxSeenSeconds,
            verdict = held.verdict,
        )
        // Persist the highest clock reading the rules have seen.
        store.setMaxSeen(evaluation.maxSeenSeconds)
        val binding = held.vinRecord?.let(VinBinding::forValidate)
        val validity = evaluation.validity
        return LicenceStatus(
            validity = validity,
            vin = binding?.first,
            vinSource = binding?.second ?: held.vinSource,
            customer = held.customer ?: validity.claimsOrNull?.name,
            lastSuccessSeconds = held.lastSuccessSeconds,
            lastAttemptSeconds = held.lastAttemptSeconds,
            lastFailure = held.lastFailure,
            lastFailureStatus = held.lastFailureStatus,
            checking = checking,
            publicKeyBuiltIn = verifier != null,
            held.vin,
            held.vinSource,
            carVin = held.carVin,
            vinState = if (held.vinRecord == null || held.token == null) null
                else VinBinding.state(held.vinRecord!!),
            vinReportOwed = held.vinReportOwed,
        )
    }

    private fun setChecking(checking: Boolean) {
        _status.value = compute(checking)
    }

    /** Snapshot for the diagnostics export; takes no lock. */
    fun dump(gate: GateState, access: FeatureAccess? = null): LicenceDump {
        // Reads the published status, which can lag the store by one compute.
        val s = _status.value
        val held = store.read()
        return LicenceDump(
            publicKeyBuiltIn = s.publicKeyBuiltIn,
            serverBaseUrl = client.baseUrl,
            validity = s.validity,
            gate = gate,
            vinSource = s.vinSource,
            lastSuccessSeconds = s.lastSuccessSeconds,
            lastAttemptSeconds = s.lastAttemptSeconds,
            lastAttemptOutcome = s.lastFailure?.let { f ->
                f.name.lowercase() + (s.lastFailureStatus?.let { " ($it)" } ?: "")
            },
            vinState = s.vinState,
            vinReportOwed = held.vinReportOwed,
            vinSearch = held.vinSearch,
            features = access,
        )
    }

    /**
     * Keeps the current checking flag while re-evaluating, so a refresh during a call does not
     * clear it.
     */
    fun refresh(): LicenceStatus = compute(_status.value.checking).also { _status.value = it }

    // --- activation and checks ---------------------------------------------------
    suspend fun activate(key: NormalisedKey, vin: String, vinSource: String): Activation = calls.withLock {
        val verifier = this.verifier
            ?: return@withLock Activation.Failed(ActivationProblem.NO_PUBLIC_KEY)
        setChecking(true)
        try {
            val deviceId = identity.deviceId()
            val answer = client.activate(
                LicenceProtocol.activateBody(key, vin, vinSource, deviceId, identity.deviceName(), "1.1.30")
            )
            val problem = LicenceOutcomes.activationProblem(answer)
            if (problem != null) {
                return@withLock Activation.Failed(problem, (answer as? ServerAnswer.Unexpected)?.status)
            }
            // Relies on activationProblem returning null only for a Granted answer.
            val granted = answer as ServerAnswer.Granted
            val now = nowSeconds()
            // The granted token must pass the same local rules before it is kept.
            val claims = LicenceRules.evaluate(granted.token, verifier, vin, deviceId, now, 0L, null)
                .validity.claimsOrNull
                ?: return@withLock Activation.Failed(ActivationProblem.ANSWER_NOT_VERIFIED)
            store.activated(
                granted.token, vin, vinSource, granted.licence.customer, now,
                LicenceRules.markAfterOnlineCheck(now, claims.issuedAt),
            )
            Log.i(TAG, "activated: licence ${claims.licenceId}, key ...${claims.keyHint}, VIN from $vinSource")
            // A successful activation counts as this process's online check.
            processCheckOwed = false
            Activation.Done(refresh().validity)
        } finally {
            setChecking(false)
        }
    }

    /** One online check of the held token; null when there is nothing to check. */
    suspend fun check(): CheckEffect? = calls.withLock {
        val held = store.read()
        val token = held.token ?: return@withLock null
        val vinRecord = held.vinRecord ?: return@withLock null
        val (vin, vinSource) = VinBinding.forValidate(vinRecord)
        val verifier = this.verifier ?: return@withLock null
        setChecking(true)
        try {
            val deviceId = identity.deviceId()
            val now = nowSeconds()
            val answer = client.validate(LicenceProtocol.validateBody(token, vin, vinSource, deviceId, "1.1.30"))
            var freshClaims: LicenceClaims? = null
            // Returning false rejects the fresh token. The claims are captured for their issuedAt
            // when the token is stored.
            val effect = LicenceOutcomes.checkEffect(answer) { fresh ->
                freshClaims = LicenceRules.evaluate(fresh, verifier, vin, deviceId, now, 0L, null)
                    .validity.claimsOrNull
                freshClaims != null
            }
            when (effect) {
                is CheckEffect.Replace -> store.validated(
                    effect.token,
                    effect.licence.customer ?: held.customer,
                    now,
                    LicenceRules.markAfterOnlineCheck(now, freshClaims?.issuedAt ?: now),
                )
                is CheckEffect.Revoke -> store.refused(effect.verdict, now)
                is CheckEffect.Keep -> store.failed(effect.failure, effect.status, now)
            }
            // Only a no-internet result leaves the per-process check owed, with its time kept for
            // the process-start rule. Any other outcome, including a refusal or a server error,
            // settles it.
            if (effect is CheckEffect.Keep && effect.failure == CheckFailure.NO_INTERNET) {
                lastNoAnswerSeconds = now
            } else {
                processCheckOwed = false
            }
            Log.i(TAG, "licence check: $effect (VIN from $vinSource)")
            effect
        } finally {
            setChecking(false)
        }
    }

    // --- car VIN search ------------------------------------------------------
    /** The car reported a VIN; `source` names where it came from. Nothing is written without a licence. */
    private fun carVinRead(found: String, source: String) {
        val held = store.read()
        held.token ?: return
        val bound = held.vinRecord ?: return
        val (next, effect) = VinBinding.afterRead(bound, found, source)
        // With no change nothing is written, logged or reported. A change whose record equals the
        // bound one skips the write but still logs and may poke.
        if (effect == VinChange.NONE) return
        if (next != bound) store.carVinRead(next, effect.owesReport)
        Log.i(TAG, "the car's VIN, from $source: ${effect.name.lowercase()} -> ${VinBinding.state(next).name.lowercase()}")
        // A change that owes a report wakes the schedule so the next check carries it.
        if (effect.owesReport) poke()
    }

    /** Asks the helper for the car's VIN, waiting for any search already running. */
    suspend fun searchCarVin(
        force: Boolean,
        trigger: VinSearchTrigger,
        listening: Boolean = false,
    ): VinSearchResult = searching.withLock { searchHeld(force, trigger, listening) }

    /**
     * A search of the app's own accord: only while a licence with a VIN binding is held, once per
     * process unless the binding still wants a VIN, not again within a minute of an answered search
     * when the helper comes up, and never while another search runs.
     */
    private suspend fun lookForCarVin(trigger: VinSearchTrigger) {
        val held = store.read()
        if (held.token == null) return
        val bound = held.vinRecord ?: return
        if (!VinBinding.keepsLooking(VinBinding.state(bound)) && lookedThisProcess) return
        val sinceAnswered = System.currentTimeMillis() - lastAnsweredSearchAtMillis
        // The window only suppresses forward differences. An answer 20 s ago gives 20_000, which
        // is inside 0 until 60_000, so the search is skipped. A negative gap from a clock set back
        // does not suppress.
        if (trigger == VinSearchTrigger.HELPER_UP && sinceAnswered in 0 until SAME_COMING_UP_MS) return
        // Skips rather than waits when a search runs, unlike searchCarVin, which queues on the
        // same mutex.
        if (!searching.tryLock()) return
        try {
            // Set before searching, so a search that throws still counts as this process's look.
            lookedThisProcess = true
            searchHeld(false, trigger, false)
        } finally {
            searching.unlock()
        }
    }

    private suspend fun searchHeld(
        force: Boolean,
        trigger: VinSearchTrigger,
        listening: Boolean = false,
    ): VinSearchResult {
        // The held VIN is passed to the finder only while a token is held.
        val held = store.read().takeIf { it.token != null }
        val result = vinFinder.find(force, trigger, listening, held?.vin)
        // A missing helper is not an answer, so a HELPER_UP shortly after can still search.
        if (result !is VinSearchResult.NoHelper) lastAnsweredSearchAtMillis = System.currentTimeMillis()
        store.vinSearched(result.report.render())
        when (result) {
            is VinSearchResult.Found -> carVinRead(result.vin, result.source)
            is VinSearchResult.NotFound -> result.disagreement?.let {
                // A VIN that disagrees with the binding is handled as a read even when the search
                // reports not found.
                carVinRead(it.value, it.source)
            }
            is VinSearchResult.NoHelper -> Unit
        }
        refresh()
        return result
    }

    /**
     * Asks at once whether the helper already answers, then searches again each time [helperUpAt]
     * moves past the value it had when following started.
     */
    fun followCarVin(helperUpAt: StateFlow<Long>, helperAnswers: suspend () -> Boolean) {
        scope.launch {
            // Captured before the probe, so any come-up after this point, even during the probe,
            // fires a HELPER_UP search. The one-minute rule then drops a repeat of an answered
            // search.
            val initialHelperUp = helperUpAt.value
            // A probe that throws counts as the helper not answering.
            val immediate = runCatching { helperAnswers() }.getOrDefault(false)
            if (immediate) lookForCarVin(VinSearchTrigger.START)
            helperUpAt.filter { it > initialHelperUp }.collect {
                lookForCarVin(VinSearchTrigger.HELPER_UP)
            }
        }
    }

    // --- schedule ----------------------------------------------------------------
    fun onForeground() {
        foregroundAsked.set(true)
        poke()
    }

    fun poke() {
        wake.trySend(Unit)
    }

    /** Runs the schedule: each round checks when owed, then sleeps until poked or [TICK_MS] passes. */
    fun start() {
        listenForNetwork()
        scope.launch {
            while (true) {
                val status = refresh()
                val now = nowSeconds()
                val due = Revalidation.isDue(
                    status.validity,
                    status.lastSuccessSeconds,
                    if (status.lastFailure != null) status.lastAttemptSeconds else null,
                    now,
                    status.vinReportOwed,
                )
                // getAndSet consumes the foreground request every round, even when offline or
                // busy, so one foreground event counts once.
                val foreground = foregroundAsked.getAndSet(false)
                // Opportune checks are skipped while a check or activation holds the lock. A due
                // check still waits for the lock inside check().
                val opportune = online() && !calls.isLocked &&
                    (Revalidation.isDueAtProcessStart(status.validity, processCheckOwed, lastNoAnswerSeconds, now) ||
                        foreground && Revalidation.isDueOnForeground(status.validity, status.lastAttemptSeconds, now))
                if (due || opportune) {
                    // A null result means there is nothing to check, which also clears the
                    // per-process check so it is not retried each round.
                    runCatching { check() }
                        .onSuccess { if (it == null) processCheckOwed = false }
                        .onFailure { Log.w(TAG, "licence check failed: " + it.javaClass.simpleName) }
                    refresh()
                }
                // Sleeps up to TICK_MS, five minutes, or until poked. The conflated channel folds
                // many pokes into one wake.
                withTimeoutOrNull(TICK_MS) { wake.receive() }
            }
        }
    }

    sealed interface Activation {
        data class Done(val validity: Validity) : Activation
        data class Failed(val problem: ActivationProblem, val status: Int? = null) : Activation
    }

    private companion object {
        const val TAG = "DriveLab.licence"
        const val MILLIS = 1000L
        /**
         * 300_000 ms is five minutes.
         */
        const val TICK_MS = 300_000L
        /**
         * 60_000 ms is one minute.
         */
        const val SAME_COMING_UP_MS = 60_000L
    }
}
