package dev.landarex.core.cluster

import kotlinx.coroutines.sync.Mutex
import java.util.Locale

/**
 * The logic behind "Return to the cluster when the car starts", kept free of Android types.
 *
 * [resume] runs once the car reads ON. It waits for the levers that gate real work (the recovery,
 * the licence gate and the licence itself, the feature flag, the helper, the one time setup),
 * re-checks the projection afterwards, and then sends through the given send action.
 *
 * The wait is bounded by [Timing.waitMs], counted from the car reading ON. None of the exits
 * clears the projection flag, so the next car start tries again:
 *   - projecting again: done, with one journal line naming the attempt and the time;
 *   - a projection already up or already coming up: nothing is sent;
 *   - the car read OFF meanwhile: stop;
 *   - "Return to the cluster when the car starts" is switched off, or the projection is no
 *     longer wanted, meanwhile: stop at once;
 *   - a failure that is not retryable: stop;
 *   - a retryable failure that still fails when [Timing.windowMs] runs out: give up;
 *   - a lever still not set when [Timing.waitMs] runs out: give up.
 *
 * Retries are bounded: the pause between them doubles from [Timing.firstPauseMs] up to
 * [Timing.maxPauseMs], and no retry starts past [Timing.windowMs].
 */
class ClusterResumer(
    /** The current time in milliseconds. */
    private val nowMillis: () -> Long,
    private val settle: suspend (ms: Long) -> Unit,
    private val journal: (String) -> Unit,
    private val timing: Timing = Timing(),
) {
    /** The bounds, in milliseconds. */
    data class Timing(
        /** Total wait for the levers, counted from the car reading ON. */
        val waitMs: Long = 210_000L,

        /** How often the wait re-checks the levers. */
        val pollMs: Long = 250L,

        /** How long after the car read ON retryable send failures are still retried. */
        val windowMs: Long = 90_000L,

        /** First pause between retryable send failures; doubles up to [maxPauseMs]. */
        val firstPauseMs: Long = 500L,
        val maxPauseMs: Long = 2_000L,
    )

    private val running = Mutex()

    /** Only one resume runs at a time; a second car start while one is running does nothing. */
    suspend fun resume(c: ResumeConditions, send: suspend () -> ClusterReply): ResumeOutcome {
        /**
         * tryLock does not suspend, so a second call returns at once instead of queueing behind
         * the running one.
         */
        if (!running.tryLock()) {
            journal("the car started again while the last start's resume is still running; that one carries on")
            return ResumeOutcome.AlreadyRunning
        }
        try {
            // The start time is read after the lock is held, so all bounds count from this call.
            return run(c, send, nowMillis())
        } finally {
            running.unlock()
        }
    }

    private suspend fun run(c: ResumeConditions, send: suspend () -> ClusterReply, startMs: Long): ResumeOutcome {
        notWanted(c)?.let {
            journal("the car read ON: ${it.trace}; nothing is put back")
            return ResumeOutcome.Skipped(it)
        }
        journal(
            "the car read ON with the map or dashboard left on the cluster: it goes back once " +
                "the recovery, the licence, the feature, the helper and the setup are ready " +
                "(spec 02 R44c)",
        )
        // One deadline is shared by every lever, so a later lever only gets the time the earlier
        // ones left.
        val deadline = startMs + timing.waitMs
        val gates = listOf(
            ResumeSkip.RECOVERY_UNFINISHED to suspend { c.recoveryFinished() },
            ResumeSkip.LICENCE to suspend { c.gateOpen() && c.licensed() },
            ResumeSkip.FEATURE_OFF to suspend { c.featureOn() },
            ResumeSkip.NO_HELPER to suspend { c.helperAnswers() },
            ResumeSkip.SETUP_OWED to suspend { c.setupSettled() },
        )
        // The levers are awaited in this order and never re-checked once passed, so a lever that
        // drops after its turn does not hold up the send.
        for ((skip, predicate) in gates) {
            awaitOrSkip(c, startMs, deadline, skip) { predicate() }?.let { return it }
        }
        var pause = timing.firstPauseMs
        var attempt = 1
        // Stop conditions go before the projection check, so a car that read OFF while waiting is
        // reported as such.
        stopped(c)?.let { return it }
        if (c.projectionUpOrStarting()) {
            journal(
                "a projection is already up or on its way, ${since(startMs)} after the car read " +
                    "ON; nothing is sent (spec 02 R44c)",
            )
            return ResumeOutcome.AlreadyUp
        }
        var reply = send()
        while (true) {
            when (reply) {
                is ClusterReply.Done -> if (reply.nowProjecting) {
                    journal(
                        "attempt $attempt: back on the cluster ${since(startMs)} after the car read " +
                            "ON (spec 02 R44c, R44f)",
                    )
                    return ResumeOutcome.Projecting(attempt)
                } else {
                    journal(
                        "attempt $attempt: the send left nothing on the cluster, ${since(startMs)} " +
                            "after the car read ON; the next start tries again",
                    )
                    // A send that finished without projecting is not retried; the null marks that
                    // no failure was named.
                    return ResumeOutcome.NotRetryable(attempt, null)
                }
                is ClusterReply.NoOp -> {
                    // Stop conditions are checked first, so a car-off or switch-off is reported
                    // rather than AlreadyUp.
                    stopped(c)?.let { return it }
                    journal(
                        "attempt $attempt: already on the cluster, ${since(startMs)} after the car " +
                            "read ON; nothing sent",
                    )
                    return ResumeOutcome.AlreadyUp
                }
                is ClusterReply.Failed -> {
                    val failure = reply.failure
                    if (failure !in RETRYABLE) {
                        journal(
                            "attempt $attempt: ${failure.name}, not retryable, ${since(startMs)} " +
                                "after the car read ON; the projection stays wanted and the next " +
                                "start tries again",
                        )
                        return ResumeOutcome.NotRetryable(attempt, failure)
                    }
                    // Gives up when the next retry would start at or past the window. With the car
                    // ON at 0 ms, a 500 ms pause and a 90000 ms window, a failure at 89600 ms
                    // stops here, because 89600 + 500 reaches 90100.
                    if (nowMillis() + pause >= startMs + timing.windowMs) {
                        journal(
                            "attempt $attempt: ${failure.name}; gave up ${since(startMs)} after the " +
                                "car read ON (bound ${timing.windowMs / 1000} s); the projection " +
                                "stays wanted and the next start tries again",
                        )
                        return ResumeOutcome.GaveUp(attempt, failure)
                    }
                    journal("attempt $attempt: ${failure.name}; tried again in ${seconds(pause)}")
                    settle(pause)
                    // The pause runs 500, 1000, 2000, 2000 ms with the default timing, so retries
                    // never wait longer than maxPauseMs.
                    pause = (pause * 2).coerceAtMost(timing.maxPauseMs)
                    stopped(c)?.let { return it }
                    // Re-checked after every pause, so a projection that came up during the pause
                    // is not sent a second time.
                    if (c.projectionUpOrStarting()) {
                        journal(
                            "a projection is already up or on its way, ${since(startMs)} after the " +
                                "car read ON; nothing is sent (spec 02 R44c)",
                        )
                        return ResumeOutcome.AlreadyUp
                    }
                    // attempt counts sends, so the first retry is attempt 2.
                    attempt++
                    reply = send()
                }
            }
        }
    }

    /** Waits for [ready] until the car budget runs out; null means it is time to send. */
    private suspend fun awaitOrSkip(
        c: ResumeConditions,
        startMs: Long,
        deadline: Long,
        skip: ResumeSkip,
        ready: suspend () -> Boolean,
    ): ResumeOutcome? {
        // A switch-off or car-off seen before the first check stops the wait before any lever is
        // read.
        stopped(c)?.let { return it }
        while (true) {
            // Readiness is checked before the deadline, so a lever set when the budget runs out
            // still passes, and one already set costs no poll.
            if (ready()) return null
            if (nowMillis() >= deadline) {
                journal(
                    "not put back: ${skip.trace} within ${timing.waitMs / 1000} s of the car " +
                        "reading ON (${since(startMs)}); the projection stays wanted and the next " +
                        "start tries again",
                )
                return ResumeOutcome.Skipped(skip)
            }
            settle(timing.pollMs)
            stopped(c)?.let { return it }
        }
    }

    /** Why nothing should be put back, or null when the projection is wanted and the switch is on. */
    private fun notWanted(c: ResumeConditions): ResumeSkip? = when {
        !c.wanted() -> ResumeSkip.FLAG_CLEAR
        !c.switchOn() -> ResumeSkip.SWITCH_OFF
        else -> null
    }

    /** Stops when the setting or the flag changed meanwhile, or when the car read OFF again. */
    private fun stopped(c: ResumeConditions): ResumeOutcome? {
        notWanted(c)?.let {
            // FLAG_CLEAR and any other reason share the "no longer wanted" line.
            val why = when (it) {
                ResumeSkip.SWITCH_OFF -> "\"Return to the cluster when the car starts\" was switched off meanwhile"
                else -> "the projection stopped being wanted meanwhile"
            }
            journal("$why; nothing more is sent")
            return ResumeOutcome.Skipped(it)
        }
        if (c.carOff()) {
            journal(
                "the car was switched off again before the projection went back; the next start " +
                    "tries again",
            )
            return ResumeOutcome.Skipped(ResumeSkip.CAR_OFF)
        }
        return null
    }

    private fun since(startMs: Long): String = seconds(nowMillis() - startMs)
    /**
     * Locale.ROOT keeps the decimal point a dot, and a negative span prints as 0.0 s; 1234 ms
     * gives "1.2 s".
     */
    private fun seconds(ms: Long): String = String.format(Locale.ROOT, "%.1f s", ms.coerceAtLeast(0) / 1000.0)

    companion object {
        const val WAIT_MS = 210_000L
        const val POLL_MS = 250L
        const val WINDOW_MS = 90_000L
        const val FIRST_PAUSE_MS = 500L
        const val MAX_PAUSE_MS = 2_000L
        private const val MILLIS_PER_SECOND = 1_000L

        /** Send failures that are retried within [Timing.windowMs]. */
        val RETRYABLE: Set<ClusterFailure> = setOf(
            ClusterFailure.PRIVILEGED_CHANNEL_UNAVAILABLE,
            ClusterFailure.NO_CLUSTER_DISPLAY,
            ClusterFailure.APP_NEVER_APPEARED,
        )
    }
}
