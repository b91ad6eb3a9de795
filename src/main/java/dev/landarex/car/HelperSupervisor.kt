package dev.landarex.car

import android.content.Context
import android.os.DeadObjectException
import android.util.Log

import dev.landarex.adb.AdbClient
import dev.landarex.core.adbkeep.PersistPortAnswer
import dev.landarex.core.health.AdbHealthReadout
import dev.landarex.core.helper.Convergence
import dev.landarex.core.helper.ConvergenceAction
import dev.landarex.core.helper.ConvergenceInputs
import dev.landarex.core.helper.HelperChannel
import dev.landarex.core.helper.HelperLaunch
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.helper.HelperProtocol
import dev.landarex.core.helper.HelperStartFailure
import dev.landarex.core.helper.HelperStartRecord
import dev.landarex.core.helper.HelperWatchdog
import dev.landarex.core.helper.LaunchReading
import dev.landarex.core.helper.SelfTestReport
import dev.landarex.core.helper.awaitBlocking
import dev.landarex.core.shell.CommandDelivery
import dev.landarex.core.shell.ShellCommand
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.helper.HelperConfig
import dev.landarex.helper.IVehicleHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Owns the privileged-helper side of the app: finding its channel, transmitting starts over
 * ADB behind one lock, and deciding, from ping readings, whether to converge or to replace.
 * There is exactly one implementation of the start transaction, shared by every caller.
 */
class HelperSupervisor(
    private val context: Context,
    private val adb: AdbClient,
    private val channel: HelperBinderChannel,
    private val prefs: HelperPrefs,
) {

    /** How the helper is launched and how its build is recognised. */
    val config: HelperConfig = HelperConfig(
        serviceName = "dev.landarex.helper",
        processName = "bydunlockhelper",
        mainClass = "dev.landarex.helper.HelperMain",
        lockPath = "/data/local/tmp/landarex.helper.lock",
        logPath = "/data/local/tmp/landarex.helper.log",
        appPackage = "dev.landarex",
        receiverClass = "dev.landarex.car.HelperBinderReceiver",
        broadcastAction = "dev.landarex.action.HELPER_BINDER",
        buildIdentity = "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
    )

    /** The outcome of one convergence attempt. [Waiting] means a re-announcement is still owed. */
    sealed interface Attempt {
        data object Converged : Attempt
        data object Failed : Attempt
        data class Waiting(val remainingMs: Long) : Attempt
    }

    /** What the helper said when it was last asked. */
    sealed interface Liveness {
        /** It answered. [alive] is what it reported; [identity] is its build, if it said one. */
        data class Answered(val alive: Boolean, val identity: String?) : Liveness
        /** There was no binder to ask, or the call to it failed. */
        data object NoChannel : Liveness
        /** It did not answer within the bound. */
        data object Unresponsive : Liveness
    }

    /**
     * The transaction lock: the entire start transaction -- pidof, kill, wait, launch, wait --
     * runs with this held, so concurrent callers can never interleave pidof/kill/spawn/wait.
     */
    private val mutex = Mutex()

    /** Runs the bounded liveness reads, so a wedged binder call cannot hold up the caller. */
    private val probeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** When the helper was last confirmed up; 0 until then. */
    @Volatile var cameBackAtMillis: Long = 0L
        private set

    /** The build identity the helper last reported. */
    @Volatile var lastKnownIdentity: String? = null
        private set

    /** The protocol version the helper last reported, so op gates need not ping again. */
    @Volatile var lastKnownProtocol: Int? = null
        private set

    /**
     * When the current broadcast wait began -- the one place that state lives, so the loop and
     * an overnight watch cannot each restart it at zero and overrun the window. Cleared when the
     * helper is confirmed with our identity or a start is made.
     */
    @Volatile private var broadcastWaitStartedAtMillis: Long? = null

    /** When the loop last attempted a convergence, for [HelperWatchdog]'s settling rule. */
    @Volatile private var lastConvergenceAtMillis: Long = 0L

    /**
     * Emits the wall-clock instant each time the helper is confirmed up. Only [noteSuccess]
     * writes this.
     */
    private val _confirmedUpAt = MutableStateFlow(0L)
    val confirmedUpAt: StateFlow<Long> = _confirmedUpAt.asStateFlow()

    /** Where our own code lives, handed to the launch so it needs no path guesswork. */
    private fun apkPath(): String? =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo?.sourceDir
        } catch (e: Throwable) {
            Log.e(TAG, "cannot find our own APK", e)
            null
        }

    /**
     * Ask the helper once whether it is alive, within [timeoutMillis]. No answer in time reads
     * as [Liveness.Unresponsive].
     */
    private suspend fun livenessWithin(timeoutMillis: Long): Liveness {
        // Resolving the channel may block, so it runs on IO rather than on the caller's
        // dispatcher.
        val h = withContext(Dispatchers.IO) { channel.resolve() } ?: return Liveness.NoChannel
        val read = awaitBlocking(probeScope, timeoutMillis) {
            runCatching {
                val protocol = h.ping()
                lastKnownProtocol = protocol
                val identity = h.buildIdentity()
                lastKnownIdentity = identity
                // An answer of 0 or below counts as not alive, even though the helper replied.
                Liveness.Answered(alive = protocol >= 1, identity = identity)
            }.getOrDefault(Liveness.NoChannel)
        }
        // A null here means the bound ran out. A call that threw was already mapped to NoChannel,
        // so a failing binder never earns the longer second ask in convergeOnce.
        return read ?: Liveness.Unresponsive
    }

    /**
     * Overwrites the stored record, so only the latest failure is kept until noteSuccess clears
     * it.
     */
    private fun record(failure: HelperStartFailure, detail: String) {
        Log.w(TAG, "helper not running: $failure -- $detail")
        prefs.lastStartFailure = HelperStartRecord(System.currentTimeMillis(), failure, detail)
    }

    /** The helper's build identity, read on demand; null when there is no helper or it fails. */
    private fun readIdentity(): String? =
        channel.resolve()?.let { h ->
            runCatching { h.buildIdentity() }
                .onSuccess { identity -> lastKnownIdentity = identity }
                .onFailure { e -> Log.d(TAG, "identity read failed", e) }
                .getOrNull()
        }

    /**
     * The helper for an operation, or null when it cannot perform it.
     *
     * Gating here keeps older helpers from being asked for operations their protocol does not
     * support.
     */
    fun helperFor(op: HelperOp): IVehicleHelper? {
        val helper = channel.resolve() ?: return null
        val protocol = lastKnownProtocol ?: run {
            // A failed ping yields no helper rather than an unchecked one. The answer is cached
            // until a replacement clears it.
            val fresh = runCatching { helper.ping() }.getOrNull() ?: return null
            lastKnownProtocol = fresh
            fresh
        }
        return if (HelperProtocol.supports(protocol, op)) helper else null
    }

    /** The helper's process-side account of itself and its privileges, or empty when absent. */
    fun helperReport(): List<String> {
        val helper = channel.resolve() ?: return emptyList()
        // A null report reads as empty and blank lines are dropped. A failing call gives one line
        // naming the exception class instead of an empty list.
        return runCatching { helper.diagnostics() }
            .map { report -> report.orEmpty().lines().filter(String::isNotBlank) }
            .getOrElse { listOf("the helper did not answer: ${it.javaClass.simpleName}") }
    }

    /**
     * Whether the answering helper is OUR build. Identity, not liveness. False when no helper
     * answers.
     */
    fun ourHelperAnswers(): Boolean {
        val helper = channel.resolve() ?: return false
        val identity = runCatching { helper.buildIdentity() }.getOrNull() ?: return false
        lastKnownIdentity = identity
        return identity == config.buildIdentity
    }

    /** Delegates to [AdbClient.classicPortAnswers]. */
    suspend fun adbChannelAnswers() = adb.classicPortAnswers()

    /** Whether the helper answers its ping with a live protocol. */
    fun ping(): Boolean =
        channel.resolve()?.let { h ->
            runCatching {
                val protocol = h.ping().also { lastKnownProtocol = it }
                protocol >= 1
            }.onFailure { e -> Log.d(TAG, "liveness ping failed", e) }.getOrDefault(false)
        } ?: false

    /**
     * Attempt one convergence at [nowMs]. A helper that answers with our identity is converged;
     * otherwise [Convergence] decides whether to wait for a re-announcement, spawn, or kill and
     * spawn.
     */
    private suspend fun convergeOnce(nowMs: Long): Attempt {
        // The worst case is 2500 ms plus 5000 ms, about 7.5 s, before any decision is made.
        val first = livenessWithin(2_500L)
        // A slow reply may be a busy system rather than an absent helper, so ask once more
        // with a longer bound before believing it.
        val confirmed = if (first is Liveness.Unresponsive) {
            Log.i(TAG, "the helper did not answer within 2500 ms; asking once more")
            livenessWithin(5_000L)
        } else first
        // NoChannel and Unresponsive both read as not alive with no identity.
        val alive = (confirmed as? Liveness.Answered)?.alive == true
        val identity = (confirmed as? Liveness.Answered)?.identity
        // A live helper with another identity falls through to Convergence, which may replace it.
        if (alive && identity == config.buildIdentity) {
            broadcastWaitStartedAtMillis = null
            noteSuccess()
            return Attempt.Converged
        }

        if (confirmed is Liveness.Unresponsive) {
            Log.w(TAG, "the helper did not answer twice (2500 ms, then 5000 ms); treating it as unresponsive")
        }
        return when (val action = Convergence.decide(
            ConvergenceInputs(
                helperAnswersLiveness = alive,
                helperIdentity = identity,
                appIdentity = config.buildIdentity,
                processPresent = helperProcessPids()?.isNotEmpty(),
                transportIsBroadcast = prefs.lastChannel == HelperChannel.BROADCAST_FALLBACK,
                waitedForAnnounceMs = broadcastWaitStartedAtMillis?.let { nowMs - it },
            ),
        )) {
            // Counted as up even without an identity match, so the failure record is cleared here
            // too.
            ConvergenceAction.None -> {
                noteSuccess()
                Attempt.Converged
            }
            is ConvergenceAction.WaitForAnnounce -> {
                // Set only when no wait is running, so repeated waits from the loop or the
                // overnight watch count against one window instead of restarting it.
                broadcastWaitStartedAtMillis ?: run { broadcastWaitStartedAtMillis = nowMs }
                Log.i(TAG, "waiting ${action.remainingMs} ms for a re-announcement")
                Attempt.Waiting(action.remainingMs)
            }
            ConvergenceAction.Spawn -> {
                // A start ends any wait, so a later wait begins from nowMs.
                broadcastWaitStartedAtMillis = null
                if (spawn()) Attempt.Converged else Attempt.Failed
            }
            is ConvergenceAction.Undecided -> {
                // Recorded, so a round that could not decide is not a silent loop.
                record(HelperStartFailure.ADB_CHANNEL_UNREACHABLE, "${action.reason}, so nothing was started")
                Attempt.Failed
            }
            is ConvergenceAction.KillThenSpawn -> {
                broadcastWaitStartedAtMillis = null
                // Forget what the old helper reported; the replacement must report afresh.
                lastKnownProtocol = null
                lastKnownIdentity = null
                Log.i(TAG, "replacing the helper: ${action.reason}")
                // Spawn runs only once the old process is confirmed gone.
                if (killAndConfirm() && spawn()) Attempt.Converged else Attempt.Failed
            }
        }
    }

    /** Our helper's pids, or null when [pidof] could not be obtained at all. */
    private suspend fun helperProcessPids(): List<Int>? {
        val out = adb.run(ShellCommand.pidOfExactName(config.processName), PIDOF_TIMEOUT_MS) ?: return null
        // Output "1234 5678\n" gives [1234, 5678]. Empty output splits to one blank token and
        // gives an empty list.
        return out.trim().split(Regex("\\s+")).mapNotNull { it.toIntOrNull() }
    }

    /**
     * Kill our helper and confirm it is gone, over up to two rounds, each polling every 200 ms
     * for up to [KILL_TIMEOUT_MS]. Returns false when it cannot be confirmed gone.
     * Assumes [mutex] is held.
     */
    private suspend fun killAndConfirm(): Boolean {
        // The first undelivered kill moves straight to the second round without polling. The
        // second undelivered kill is final.
        repeat(2) { attempt ->
            val pids = helperProcessPids()
                ?: return record(HelperStartFailure.ADB_CHANNEL_UNREACHABLE, "pidof could not be dispatched").let { false }
            // No process left means success, including at the start of the second round.
            if (pids.isEmpty()) return true
            if (adb.run(ShellCommand.killPids(pids), KILL_TIMEOUT_MS) == null) {
                if (attempt == 1) return record(HelperStartFailure.KILL_NOT_DISPATCHED, "kill was not delivered").let { false }
                return@repeat
            }
            // 4000 / 200 = 20 polls per round. A pidof that fails mid-poll does not end the round.
            repeat((KILL_TIMEOUT_MS / 200).toInt()) {
                delay(200)
                val remaining = helperProcessPids()
                if (remaining != null && remaining.isEmpty()) return true
            }
        }
        // Reached when neither round ever saw an empty pid list.
        return record(
            HelperStartFailure.STALE_HELPER_WOULD_NOT_DIE,
            "the helper process was still present after 2 rounds",
        ).let { false }
    }

    /**
     * Launch over ADB and confirm by identity. A launch that was demonstrably not delivered is
     * recorded with the shell's own reason; a dispatched launch without a readiness signal is
     * given the longer wait, and the binder confirms what the shell could not.
     */
    private suspend fun spawn(): Boolean {
        // Recorded as not dispatched, since nothing was sent over ADB.
        val apk = apkPath() ?: return record(
            HelperStartFailure.SPAWN_NOT_DISPATCHED, "could not locate our own APK",
        ).let { false }
        // Each launch carries a fresh token from the channel.
        val token = channel.newToken()
        val cmd = ShellCommand.launchHelper(
            apkPath = apk,
            mainClass = config.mainClass,
            processName = config.processName,
            serviceName = config.serviceName,
            logPath = config.logPath,
            uid = android.os.Process.myUid(),
            token = token,
            lockPath = config.lockPath,
            appPackage = config.appPackage,
            receiverClass = config.receiverClass,
            broadcastAction = config.broadcastAction,
            buildIdentity = config.buildIdentity,
        )
        // The delivery of the launch itself is bounded at 10 s, separately from the binder wait
        // below.
        val dispatch = adb.deliver(cmd, 10_000L)
        val launch = HelperLaunch.read(dispatch)
        if (!HelperLaunch.mayBeComingUp(launch)) {
            // Prefers the shell's own reason and falls back to the launch reading's name.
            val why = (dispatch as? CommandDelivery.NotDelivered)?.reason ?: launch.name
            return record(
                HelperStartFailure.SPAWN_NOT_DISPATCHED, "the launch command was not delivered over ADB: $why",
            ).let { false }
        }
        if (launch != LaunchReading.CAME_UP) Log.i(
            TAG, "the launch was dispatched without a readiness signal ($launch); waiting for the helper",
        )
        // A launch that signalled readiness gets the shorter wait.
        val waitMs = if (launch == LaunchReading.CAME_UP) BINDER_ARRIVAL_WAIT_MS else SLOW_LAUNCH_WAIT_MS
        // Waits only when no binder resolves yet. A binder that already resolves is still judged
        // by the identity check below.
        if (channel.resolve() == null) channel.awaitDelivered(waitMs)
        // A null identity covers both no binder and a failed call.
        val identity = readIdentity()
            ?: return record(
                HelperStartFailure.SPAWNED_BUT_NEVER_ANSWERED,
                HelperLaunch.neverAnsweredDetail(launch, dispatch, waitMs),
            ).let { false }
        if (identity != config.buildIdentity) {
            return record(
                HelperStartFailure.SPAWNED_WITH_WRONG_IDENTITY,
                "helper reports '$identity', expected '${config.buildIdentity}'",
            ).let { false }
        }
        noteSuccess()
        return true
    }

    /** Settled: clear the failure record, record the comeback, and publish it. */
    private fun noteSuccess() {
        // Clearing the failure first means a reader never sees "came back" alongside a stale
        // failure.
        prefs.lastStartFailure = null
        cameBackAtMillis = System.currentTimeMillis()
        // StateFlow drops a value equal to the current one, so two confirmations in the same
        // millisecond emit once.
        _confirmedUpAt.value = cameBackAtMillis
    }

    /** Ask the helper to test itself, within the self-test's bound. */
    suspend fun selfTest(): SelfTestReport = withContext(Dispatchers.IO) {
        val h = channel.resolve()
            ?: return@withContext SelfTestReport.NoAnswer("the privileged helper is not reachable")
        // A cached protocol is used without a fresh ping, so the check below may rest on an
        // earlier reading.
        val caps = lastKnownProtocol ?: run {
            val fresh = runCatching { h.ping() }.getOrNull()
                ?: return@withContext SelfTestReport.NoAnswer("the helper did not answer its ping")
            lastKnownProtocol = fresh
            fresh
        }
        if (!HelperProtocol.supports(caps, HelperOp.SELF_TEST)) {
            return@withContext SelfTestReport.TooOld(caps)
        }
        // Null means the bound ran out. A thrown call still arrives as a failed Result, which is
        // how a timeout is told apart from a refusal.
        val outcome = awaitBlocking(probeScope, HelperProtocol.timeoutMillis(HelperOp.SELF_TEST)) {
            runCatching { h.helperSelfTest() }
        } ?: return@withContext SelfTestReport.NoAnswer("no answer within the self-test's bound")
        outcome.fold(
            onSuccess = { raw -> SelfTestReport.decode(raw) },
            onFailure = { e ->
                if (e is DeadObjectException) SelfTestReport.NoAnswer("the helper's binder died")
                else SelfTestReport.Refused("${e.javaClass.simpleName}: ${e.message}")
            },
        )
    }

    /** The helper's reading of ADB health, or null when it cannot be asked or does not answer. */
    suspend fun adbHealthReadout(): AdbHealthReadout? = withContext(Dispatchers.IO) {
        val h = helperFor(HelperOp.ADB_HEALTH) ?: return@withContext null
        // Timeout and call failure both give null, so decode only sees a real answer.
        awaitBlocking(probeScope, HelperProtocol.timeoutMillis(HelperOp.ADB_HEALTH)) {
            runCatching { h.adbHealthReadout() }.getOrNull()
        }?.let { AdbHealthReadout.decode(it) }
    }

    /**
     * Ask the helper to persist the classic ADB port, or null when it cannot be asked or does
     * not answer.
     */
    suspend fun adbPersistClassicPort(): PersistPortAnswer? = withContext(Dispatchers.IO) {
        val h = helperFor(HelperOp.ADB_KEEP_PORT) ?: return@withContext null
        awaitBlocking(probeScope, HelperProtocol.timeoutMillis(HelperOp.ADB_KEEP_PORT)) {
            runCatching { h.adbPersistClassicPort() }.getOrNull()
        }?.let { PersistPortAnswer.decode(it) }
    }

    /**
     * Run one convergence round under the mutex, by all callers alike. Returns whether the
     * helper is believed alive at the end.
     *
     * @param force converge even when [HelperWatchdog] says the last round was too recent.
     */
    suspend fun converge(force: Boolean = false): Boolean {
        return mutex.withLock {
            val begun = System.currentTimeMillis()
            // A refused round returns false without asking the helper, so false here can mean
            // "skipped" rather than "down".
            if (!force && !HelperWatchdog.mayConverge(begun, lastConvergenceAtMillis)) {
                return@withLock false
            }
            // Stamped before the attempt, so a failed or slow round still counts for the settling
            // rule.
            lastConvergenceAtMillis = begun
            val attempt = convergeOnce(begun)
            // A wait for a re-announcement is served here, followed by one more attempt.
            when (attempt) {
                is Attempt.Converged -> true
                is Attempt.Failed -> false
                is Attempt.Waiting -> {
                    // The delay runs with the mutex held, so other callers queue behind the whole
                    // wait. A second Waiting counts as not converged, and there is no third
                    // attempt.
                    delay(attempt.remainingMs)
                    convergeOnce(System.currentTimeMillis()) == Attempt.Converged
                }
            }
        }
    }

    private companion object {
        const val TAG = "HelperSupervisor"
        /** Bound on the pidof call. */
        const val PIDOF_TIMEOUT_MS = 4_000L
        /** Bound on the kill call, and on the wait for the process to go. */
        const val KILL_TIMEOUT_MS = 4_000L
        /** How long to wait for our helper's binder after a launch that signalled readiness. */
        const val BINDER_ARRIVAL_WAIT_MS = 12_000L
        /** How long to wait for our helper's binder when the launch said nothing. */
        const val SLOW_LAUNCH_WAIT_MS = 20_000L
        const val SPAWN_SLACK_MS = 4_000L
        const val HELPER_MAIN_CLASS = "dev.landarex.helper.HelperMain"
    }
}
