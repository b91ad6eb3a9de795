package dev.landarex.core.carstatus

/**
 * Every answer to “send now?” and “that went wrong, what now?” for the read
 * uploader — pure decisions, no coroutine, no clock, no network.
 *
 * Failures are never retried at once: they back off in stages, honour a
 * `Retry-After`, and stop completely while the token is refused until the
 * licence clock moves on.
 *
 * Every failure *updates the state*, but only the first opens a journal event,
 * and then at most one per hour while it persists.
 */
class CarStatusSendPolicy(initial: CarStatusSendState = CarStatusSendState()) {

    var state: CarStatusSendState = initial
        private set

    /** Monotonic deadline before which no attempt is made; 0 = not waiting. */
    private var failures: Int = 0
    private var notBeforeMono: Long = 0L
    /**
     * True only while the deadline came from a Retry-After; onNetworkBack then keeps the deadline.
     */
    private var waitIsRetryAfter: Boolean = false
    /**
     * Null until the first journal entry, so the first failure always journals.
     */
    private var lastJournalMono: Long? = null

    /**
     * What the caller does after an attempt.
     *
     * @param nowMono a monotonic millisecond reading; the policy only ever
     *   compares and subtracts them.
     */
    fun after(outcome: UploadOutcome, nowMono: Long, nowWallMillis: Long, validateSeconds: Long?): SendStep =
        when (outcome) {

            is UploadOutcome.Accepted -> {
                // Success restarts back-off at the first stage. A token-refused pause is not
                // lifted here.
                failures = 0
                notBeforeMono = 0L
                waitIsRetryAfter = false
                state = state.copy(
                    lastAcceptedAtMillis = nowWallMillis,
                    lastReceivedAtSeconds = outcome.receivedAtSeconds ?: state.lastReceivedAtSeconds,
                    lastAccepted = outcome.accepted,
                    lastDuplicates = outcome.duplicates,
                    lastFailure = null,
                )
                SendStep(removeBatch = true, journal = false)
            }

            UploadOutcome.Malformed -> {
                // Never retried: re-sending the same batch byte for byte cannot
                // succeed, so the batch is dropped and the event always journaled.
                failed(SendFailure.MALFORMED, status = 400, word = null, nowWallMillis)
                // This counts as a journal entry, so a failure that follows within the hour is not
                // journaled again.
                lastJournalMono = nowMono
                SendStep(removeBatch = true, journal = true)
            }

            is UploadOutcome.TokenRefused -> {
                // Pause sending until the licence clock has moved past this reading.
                failed(SendFailure.TOKEN_REFUSED, outcome.status, outcome.error, nowWallMillis)
                // Without a licence clock reading the pause is stored as -1, so any later
                // non-negative reading lifts it, while a missing reading keeps it.
                state = state.copy(pausedAtValidateSeconds = validateSeconds ?: NEVER)
                SendStep(removeBatch = false, journal = journalNow(nowMono))
            }

            is UploadOutcome.RateLimited -> {
                failed(SendFailure.RATE_LIMITED, status = RATE_LIMITED_STATUS, word = null, nowWallMillis)
                if (outcome.retryAfterSeconds != null) {
                    // Retry-After is in seconds, so 30 gives a deadline 30_000 ms ahead. The
                    // failure count is left alone, so the back-off stage does not advance.
                    notBeforeMono = nowMono + outcome.retryAfterSeconds * MILLIS
                    waitIsRetryAfter = true
                } else {
                    backOff(nowMono)
                }
                SendStep(removeBatch = false, journal = journalNow(nowMono))
            }

            is UploadOutcome.Failed -> {
                // No status means no answer arrived at all.
                failed(
                    if (outcome.status == null) SendFailure.NO_ANSWER else SendFailure.SERVER_ERROR,
                    outcome.status, word = null, nowWallMillis,
                )
                backOff(nowMono)
                SendStep(removeBatch = false, journal = journalNow(nowMono))
            }
        }

    /** May this minute be used at all?
     *
     *  A token-refused pause is lifted here once the licence clock reads newer
     *  than the moment of the refusal. */
    fun mayTry(nowMono: Long, validateSeconds: Long?): Boolean {
        val pausedAt = state.pausedAtValidateSeconds
        if (pausedAt != null) {
            if (validateSeconds == null || validateSeconds <= pausedAt) return false
            // Only a genuinely *newer* clock reading lifts the pause.
            state = state.copy(pausedAtValidateSeconds = null)
        }
        return nowMono >= notBeforeMono
    }

    /** Connectivity just came back — a few network errors behind us is no reason to
     *  sit out the rest of a back-off. A `Retry-After` we received stands. */
    fun onNetworkBack() {
        if (!waitIsRetryAfter) notBeforeMono = 0L
    }

    /** Forgets back-off, waits and the token-refused pause; the rest of the
     *  persisted state is kept. */
    fun reset() {
        failures = 0
        notBeforeMono = 0L
        waitIsRetryAfter = false
        state = state.copy(pausedAtValidateSeconds = null)
    }

    /** Remaining monotonic wait, never negative. */
    fun waitMillis(nowMono: Long): Long =
        (notBeforeMono - nowMono).coerceAtLeast(0)

    /**
     * Each call advances the stage and replaces any Retry-After deadline, which onNetworkBack may
     * then clear.
     */
    private fun backOff(nowMono: Long) {
        failures += 1
        notBeforeMono = nowMono + backoffMillis(failures)
        waitIsRetryAfter = false
    }

    private fun failed(failure: SendFailure, status: Int?, word: String?, wallMillis: Long) {
        // Only identifier characters of the word are kept, and at most MAX_WORD of them.
        val safeWord = word?.filter { it.isLetterOrDigit() || it == '_' }?.take(MAX_WORD)
        state = state.copy(lastFailure = LastSendFailure(failure, status, safeWord, wallMillis))
    }

    private fun journalNow(nowMono: Long): Boolean {
        val last = lastJournalMono
        // Journals when none was written yet, once an hour has passed, or when the monotonic
        // reading is below the last one, so a clock that starts over cannot silence the journal.
        if (last != null && nowMono >= last && nowMono - last < JOURNAL_EVERY_MS) return false
        lastJournalMono = nowMono
        return true
    }

    companion object {
        /** Back-off stages; the last one repeats. */
        val BACKOFF_MINUTES = listOf(1L, 2L, 5L, 10L)

        /**
         * Failure 1 waits 1 minute, 2 waits 2, 3 waits 5, and 4 or more wait 10; counts below 1
         * use the first stage.
         */
        fun backoffMillis(failure: Int): Long =
            BACKOFF_MINUTES[(failure - 1).coerceIn(0, BACKOFF_MINUTES.lastIndex)] * MINUTE_MS

        /** At most one event per failure while one persists. */
        const val JOURNAL_EVERY_MS = 3_600_000L

        private const val MILLIS = 1_000L
        private const val MINUTE_MS = 60_000L
        private const val NEVER = -1L

        private const val RATE_LIMITED_STATUS = 429

        /** The word is a code identifier, not a sentence. */
        private const val MAX_WORD = 40
    }
}
