package dev.landarex.core.adbkeep

import dev.landarex.core.helper.SettingValue

/**
 * The decision core of the ADB keep: given the state of the settings and of the port, does anything
 * need to be written, and was an earlier write successful. Contains no Android access.
 */
object AdbKeepPolicy {
    /** The gaps between two writes in ms: 10 s, 30 s, 1 min, 2 min, 5 min. */
    val RETRY_OFFSETS_MS: List<Long> = listOf(10_000, 30_000, 60_000, 120_000, 300_000)

    /** Milliseconds per second. */
    private const val MS_PER_S = 1000L

    /** Which state this attempt found. */
    fun step(inputs: KeepInputs): KeepStep = when {
        // The order decides ties. If there is no record, nothing else counts. If the port answers,
        // the attempt is done even without permission or a known setting.
        !inputs.recordExists -> KeepStep.NOT_ACTIVATED
        inputs.classicPortAnswers -> KeepStep.PORT_ANSWERS
        !inputs.permissionHeld -> KeepStep.NO_PERMISSION
        inputs.adbEnabled == null -> KeepStep.SETTING_UNKNOWN
        // Only a value read as the number 0 leads to a write. Any other known value means nothing
        // to write.
        inputs.adbEnabled == SettingValue.Number(0) -> KeepStep.WRITE
        else -> KeepStep.NOTHING_TO_WRITE
    }

    /**
     * The gap in ms until the attempt with the given index, or `null` when the sequence is over.
     */
    fun nextOffsetMs(attempt: Int): Long? = RETRY_OFFSETS_MS.getOrNull(attempt)

    /**
     * The state that survives into the next attempt. A continued or resumed series keeps the earlier
     * write and its start time.
     */
    fun afterAttempt(
        previous: KeepSeries?,
        trigger: KeepTrigger,
        attempt: Int,
        earlierStartedAtElapsedMillis: Long,
        startedAtElapsedMillis: Long,
        startedAtWallMillis: Long,
        step: KeepStep,
        write: KeepWrite?
    ): KeepSeries {
        // A later attempt of the same series: the anchor is unchanged.
        val continuesSeries = previous != null && attempt > 0 &&
            previous.anchorElapsedMillis == earlierStartedAtElapsedMillis
        // A first attempt that picks up a series still running, whose anchor is not in the future.
        val resumesSeries = previous != null && attempt == 0 &&
            previous.verdict == KeepVerdict.RUNNING &&
            previous.anchorElapsedMillis <= startedAtElapsedMillis
        // && binds tighter than ||. An earlier write carries over only in a continued or resumed
        // series, and this attempt's Done always counts.
        val wrote = (continuesSeries || resumesSeries) && previous!!.wrote || write == KeepWrite.Done
        val nextOffset = nextOffsetMs(attempt)
        val verdict = when (step) {
            KeepStep.NOT_ACTIVATED -> KeepVerdict.NOT_ACTIVATED
            KeepStep.PORT_ANSWERS -> when {
                wrote -> KeepVerdict.RESTORED
                // When a fresh attempt 0 finds the port answering, the port was never lost. Any
                // later or resumed attempt means it came back.
                attempt != 0 || resumesSeries -> KeepVerdict.PORT_RETURNED
                else -> KeepVerdict.NOT_NEEDED
            }
            else -> when {
                // While retries remain, every state short of an answering port stays RUNNING. That
                // includes NO_PERMISSION, so it can still recover.
                nextOffset != null -> KeepVerdict.RUNNING
                wrote -> KeepVerdict.WROTE_NO_PORT
                step == KeepStep.NO_PERMISSION -> KeepVerdict.NO_PERMISSION
                else -> KeepVerdict.GAVE_UP
            }
        }
        // The anchor stored here is what the next attempt compares against to tell whether it
        // continues this series.
        return KeepSeries(
            trigger = if (continuesSeries) previous!!.trigger else trigger,
            startedAtWallMillis = if (continuesSeries || resumesSeries) previous!!.startedAtWallMillis
            else startedAtWallMillis,
            anchorElapsedMillis = earlierStartedAtElapsedMillis,
            attempt = attempt,
            wrote = wrote,
            verdict = verdict,
            lastAtWallMillis = startedAtWallMillis
        )
    }

    /**
     * One line for the status journal: which trigger, which attempt in the series (with its gap), and
     * what that state led to. For a [KeepStep.NOT_ACTIVATED] attempt the `adb_enabled` comparison
     * stays out.
     */
    fun journalLine(
        trigger: KeepTrigger,
        attempt: Int,
        step: KeepStep,
        before: SettingValue?,
        after: SettingValue?,
        write: KeepWrite?,
        verdict: KeepVerdict
    ): String = buildString {
        append(trigger.word).append(" #").append(attempt)
        // The gap shown is the one that led to this attempt. Attempt 2 reads "(+30 s)", from the
        // offset at index 1.
        if (attempt > 0) append(" (+").append(RETRY_OFFSETS_MS[attempt - 1] / MS_PER_S).append(" s)")
        append(": ").append(step.word)
        if (step != KeepStep.NOT_ACTIVATED) {
            append("; adb_enabled before ").append(before ?: "?")
                .append(", after ").append(after ?: "?")
        }
        if (write != null) append("; ").append(write.describe())
        append(" -> ").append(verdict.word)
    }
}
