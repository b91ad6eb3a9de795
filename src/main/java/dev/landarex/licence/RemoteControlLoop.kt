package dev.landarex.licence

import android.util.Log
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleWriter
import dev.landarex.core.carstatus.CarStatusMoment
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.remote.PollOutcome
import dev.landarex.core.remote.RemoteBackoff
import dev.landarex.core.remote.RemoteCommand
import dev.landarex.core.remote.RemoteCommandRunner
import dev.landarex.core.remote.RemoteDedupe
import dev.landarex.core.remote.RemoteDump
import dev.landarex.core.remote.RemoteExecution
import dev.landarex.core.remote.RemoteJournal
import dev.landarex.core.remote.RemoteJournalEntry
import dev.landarex.core.remote.RemotePlan
import dev.landarex.core.remote.RemoteProtocol
import dev.landarex.core.remote.RemoteResult
import dev.landarex.core.remote.RemoteRunCondition
import dev.landarex.core.safety.CommandOrigin
import dev.landarex.core.safety.WindowAmount
import dev.landarex.core.safety.WindowRequest
import dev.landarex.core.safety.WindowScale
import dev.landarex.core.safety.WindowSet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow

/**
 * The vehicle's side of remote control.
 *
 * The loop polls the server for commands only while [RemoteRunCondition]
 * holds for being signed in, the remote control feature, the car being on and
 * Sentry being active. Each command goes through [execute] →
 * `writer.perform(AUTONOMOUS)`, the same door local commands use.
 *
 * A command the server delivers again is not run twice: [dedupe] remembers
 * which ids have run and [results] what they came to.
 */
class RemoteControlLoop(
    private val licence: LicenceManager,
    private val client: LicenceClient,
    private val gate: LicenceGate,
    private val writer: VehicleWriter,
    private val vehicle: VehicleRepository,
    /** Source of the live car status a command may ask for. */
    private val carStatus: CarStatusReporter,
    private val sentry: SentryState,
    private val scope: CoroutineScope,
) {
    // Guards [journal], [dedupe] and [results], which [process] and [dump]
    // touch from different threads. An unsynchronised [RemoteDedupe] is a
    // read-then-write race that can run one command twice.
    private val lock = Any()
    private val journal = RemoteJournal()
    private val dedupe = RemoteDedupe()

    /**
     * The outcome of each command that has already run, by its id, so that a
     * command delivered again is answered the same way instead of being run
     * again. Bounded at [RESULT_CACHE] entries, oldest dropped first, because
     * nothing else ever empties it.
     */
    private val results = object : LinkedHashMap<String, RemoteResult>(16, 0.75f, false) {
        // Called after every put, so the map holds at most 256 entries; storing the 257th drops
        // the oldest.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, RemoteResult>): Boolean =
            size > RESULT_CACHE
    }
    private var job: Job? = null
    // @Volatile where the field appears because [dump] reads it straight off
    // the request thread.
    @Volatile private var lastPoll: String? = null
    @Volatile private var running: Boolean = false

    /**
     * The live [VehicleState] feed, which is also what tells the loop whether
     * the car is on. `null` until [start]; the car then counts as off.
     * @Volatile for the same reason as [lastPoll] above.
     */
    @Volatile private var vehicleState: StateFlow<VehicleState?>? = null

    /**
     * Why the loop is not running, as [holdingToken] last saw it; reported by
     * [dump].
     * @Volatile for the same reason as [lastPoll] above.
     */
    @Volatile private var notRunningBecause: String? = "not started"

    /**
     * Start the loop with the vehicle's live state. Does nothing while the
     * loop is already running.
     */
    fun start(state: StateFlow<VehicleState?>) {
        // A finished or cancelled job lets start launch a fresh loop with the new state.
        if (job?.isActive == true) return
        vehicleState = state
        job = scope.launch { loop() }
    }

    /** A snapshot of the loop's state. */
    internal fun dump(): RemoteDump {
        // The running flag alone can still read true after the job has ended, so both must agree
        // before the loop counts as running.
        val active = running && job?.isActive == true
        // Both values are read under one lock so the count and the recent entries describe the
        // same moment.
        val (ids, recent) = synchronized(lock) { dedupe.size to journal.recent() }
        return RemoteDump(
            featureIncluded = gate.features.value.remoteControl,
            running = active,
            notRunningBecause = if (active) null else notRunningBecause,
            sentry = sentry.cached(),
            lastPoll = lastPoll,
            dedupeCount = ids,
            entries = recent,
        )
    }

    private suspend fun loop() {
        var failures = 0
        while (scope.isActive) {
            val jwt = holdingToken()
            if (jwt == null) {
                running = false
                delay(IDLE_WAIT_MS)
                continue
            }

            running = true
            val response = client.postCommandsPoll(jwt)
            val outcome = RemoteProtocol.classifyPoll(
                status = response?.status,
                body = response?.body,
                retryAfter = response?.retryAfter,
            )

            when (outcome) {
                is PollOutcome.Command -> {
                    // A good poll clears the failure count, so the next failure backs off from the
                    // first step again.
                    failures = 0
                    lastPoll = "command received"
                    try {
                        // Catching here keeps one bad command from ending the loop.
                        process(outcome.command, jwt)
                    } catch (failure: Throwable) {
                        Log.w(TAG, "remote command loop step failed: ${failure.javaClass.simpleName}")
                    }
                    // No delay here: the queue may still hold more commands.
                }

                // No wait follows, so the next poll starts as soon as this one has returned.
                PollOutcome.Nothing -> {
                    failures = 0
                    lastPoll = "204 (nothing pending)"
                }

                is PollOutcome.TokenRefused -> {
                    // A fresh token comes from the next licence check; polling
                    // again sooner would only repeat the refusal.
                    lastPoll = "${outcome.status} ${outcome.error ?: ""} (waiting for the next licence check)"
                    // The loop counts as not running while it waits out the refusal.
                    running = false
                    delay(TOKEN_REFUSED_WAIT_MS)
                    continue
                }

                is PollOutcome.RateLimited -> {
                    lastPoll = "429 (rate limited)"
                    // The server's hint is in seconds: a Retry-After of 5 means a 5000 ms wait.
                    // Following the hint leaves the failure count unchanged.
                    val hinted = outcome.retryAfterSeconds
                    if (hinted != null) delay(hinted * 1000L) else {
                        failures++
                        delay(RemoteBackoff.waitMillis(failures))
                    }
                }

                PollOutcome.Malformed -> {
                    // A 200 we could not read counts as a failure and backs off.
                    lastPoll = "200 with an unreadable body"
                    failures++
                    delay(RemoteBackoff.waitMillis(failures))
                }

                is PollOutcome.Failed -> {
                    // A null status means no response came back at all.
                    lastPoll = outcome.status?.let { "server answered $it" } ?: "no answer"
                    failures++
                    delay(RemoteBackoff.waitMillis(failures))
                }
            }
        }
    }

    /**
     * Gate one command, run it if the gate lets it, and report the outcome.
     */
    private suspend fun process(command: RemoteCommand, jwt: String) {
        // Taken once, so the runner and the journal entry share the same start time, not the time
        // the command finished.
        val now = System.currentTimeMillis()

        // A command that already ran is answered with its kept result, or with
        // Done once that result has been dropped from [results].
        val already = synchronized(lock) {
            if (dedupe.hasRun(command.id)) results[command.id] ?: RemoteResult.Done else null
        }

        val decision = if (already != null) {
            RemoteCommandRunner.Handled(gate = "not reached", result = already)
        } else {
            // Any failure other than cancellation, a timeout included, is recorded as no_action.
            runCatching {
                // A timeout yields null rather than throwing, and that null also ends up as
                // no_action.
                withTimeoutOrNull(COMMAND_BOUND_MS) {
                    RemoteCommandRunner.run(
                        command = command,
                        nowMs = now,
                        readSpeedGear = {
                            // Both values must be known, or the gate reads the speed as unknown.
                            val (speed, gear) = actingSpeedAndGear()
                            if (speed != null && gear != null) speed to gear else null
                        },
                        actionSucceeds = { carStatus.reportNow() },
                        execute = ::execute,
                    )
                }
            }.onFailure {
                if (it is CancellationException) throw it
                Log.w(TAG, "remote command handling failed: ${it.javaClass.simpleName}")
            }
                .getOrNull()
                ?: RemoteCommandRunner.Handled(gate = "not reached", result = RemoteResult.Failed("no_action"))
        }

        synchronized(lock) {
            // The id is marked even when the run failed or timed out, so a redelivered copy is
            // answered with the same outcome and never retried.
            dedupe.markRun(command.id)
            results[command.id] = decision.result
            journal.add(RemoteJournalEntry.of(command, decision.gate, decision.result, now))
        }

        Log.i(
            TAG,
            "remote command ${command.commandType?.wire ?: command.type}: gate=${decision.gate} -> " +
                "${decision.result.status}${decision.result.reason?.let { ": $it" }.orEmpty()}",
        )

        // Reported after the lock is released, so a slow server holds up only this loop, not dump.
        reportResult(jwt, command.id, decision.result)
    }

    /**
     * The acting speed and gear, and nothing more: only these two values are
     * read for the command check.
     */
    private suspend fun actingSpeedAndGear(): Pair<Double?, Int?> {
        val live = vehicle.valuesForActing(listOf("speedKmh", "gear"))
        // A missing value stays null; the gear is truncated to a whole number.
        return live["speedKmh"] to live["gear"]?.toInt()
    }

    /**
     * Hand an acting plan to the one door that is allowed to act for us.
     *
     * There is deliberately no other caller of the writer in this file.
     */
    private suspend fun execute(plan: RemotePlan): RemoteResult = when (plan) {
        is RemotePlan.Writes -> {
            // Every write is attempted, in order, whatever the earlier reports say; in a
            // best-effort plan a write that changed nothing reads as not supported.
            val reports = plan.writes.map { write ->
                writer.perform(
                    action = write.action,
                    value = write.value,
                    origin = CommandOrigin.AUTONOMOUS,
                    confirmed = false,
                )
            }
            RemoteExecution.reduce(reports, noOpUnsupported = plan.bestEffort)
        }

        RemotePlan.CloseWindows -> {
            // No learned scale reaches this loop, so the windows run on the unlearned default.
            val result = writer.performWindows(
                request = WindowRequest(WindowSet.ALL, WindowAmount.Close),
                origin = CommandOrigin.AUTONOMOUS,
                confirmed = false,
                learned = WindowScale.ZERO_IS_CLOSED,
            )
            // Closing windows is not best effort: any failed report makes the result a failure.
            RemoteExecution.reduce(result.reports, noOpUnsupported = false)
        }

        else -> RemoteResult.Failed("no_action")
    }

    /**
     * Post the outcome of a command back to the server, signed with the
     * vehicle's JWT.
     */
    private suspend fun reportResult(jwt: String, commandId: String, result: RemoteResult) {
        val response = client.postCommandResult(jwt, RemoteProtocol.resultPath(commandId), result.toJson())
        if (!RemoteProtocol.resultAccepted(response?.status)) {
            // Not an error to recover from here. An unacked command is delivered
            // again, and [results] still holds the same outcome for it.
            Log.w(TAG, "remote result not accepted (${response?.status ?: "no answer"}); it will be re-acked if re-delivered")
        }
    }

    /**
     * Check once whether the loop may poll now. Returns the bearer token if
     * the run conditions hold, else null, and records why not in
     * [notRunningBecause].
     */
    private suspend fun holdingToken(): String? {
        val jwt = licence.tokenWhileValid()
        val featureOn = gate.features.value.remoteControl
        // With no state feed yet, or a status that CarStatusMoment cannot read, the car counts as
        // off.
        val vehicleOn = vehicleState?.value?.let {
            CarStatusMoment.of(it, System.currentTimeMillis())?.on
        } == true
        // The refresh only happens when both earlier conditions hold, so no Sentry query is made
        // while signed out or with the feature off.
        val sentryActive = if (jwt == null || !featureOn) {
            // Without a token or the feature flag there is no point in
            // refreshing Sentry.
            false
        } else {
            // Refresh Sentry rather than trust an earlier reading.
            sentry.refresh().active
        }

        // Both calls get the same four inputs, so the recorded reason always matches the decision.
        notRunningBecause = RemoteRunCondition.whyNot(jwt != null, featureOn, vehicleOn, sentryActive)
        return if (RemoteRunCondition.holds(jwt != null, featureOn, vehicleOn, sentryActive)) jwt else null
    }

    private companion object {
        const val TAG = "DriveLab.remote"

        /** How long one command may take before it is given up on. */
        const val COMMAND_BOUND_MS = 60_000L

        /** How many command outcomes [results] keeps. */
        const val RESULT_CACHE = 256

        /** How long to wait after the server has refused the token. */
        const val TOKEN_REFUSED_WAIT_MS = 60_000L

        /** How long to wait before checking the run conditions again while they do not hold. */
        const val IDLE_WAIT_MS = 30_000L
    }
}
