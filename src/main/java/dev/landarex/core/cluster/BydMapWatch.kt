package dev.landarex.core.cluster

/**
 * Watches BYD Map after a close and decides, look by look within a time window, whether to
 * close it again, look again, or stop.
 *
 * At most [MAX_CLOSES] closes that took, and [MAX_CLOSES_IN_A_ROW] in a row, before giving up
 * for the rest of the window.
 */
object BydMapWatch {

    /** Between looks. */
    const val INTERVAL_MS = 1_000L

    /** Between looks after a close that did not take. */
    const val NOT_TAKEN_INTERVAL_MS = 2_000L

    /** From the first look, unless the origin is [ClusterOrigin.RESUME]. */
    const val WINDOW_MS = 20_000L

    /** From the first look, when the origin is [ClusterOrigin.RESUME]. */
    const val RESUME_WINDOW_MS = 60_000L

    /** Looks that fit in [WINDOW_MS] at [INTERVAL_MS]. */
    const val LOOKS = 20

    /** Closes that did not take, after which trying stops. */
    const val MAX_NOT_TAKEN = 30

    /** After this many closes in a row, give up for the rest of the window. */
    const val MAX_CLOSES_IN_A_ROW = 3

    /** Closes that took, after which the watch gives up. */
    const val MAX_CLOSES = 10

    /**
     * How a close ended, given the navi type read afterwards. [BydMapClose.OURS] when the type is
     * the tier it was left at; [BydMapClose.PULSE] when the type is missing or not restorable.
     */
    fun closeFor(notFought: Boolean, leftAtSimple: Boolean, navType: Int?, leftAtFull: Boolean = false): BydMapClose =
        when {
            // A missing or unrestorable type is checked first, so it gives PULSE whatever the
            // marks say.
            navType == null || navType !in PanelRegister.NAVI_TYPE_RESTORABLE -> BydMapClose.PULSE
            // Ours only when the type is the tier it was left at
            leftAtSimple && navType == 2 -> BydMapClose.OURS
            leftAtFull && navType == 4 -> BydMapClose.OURS
            // A matching mark gives OURS even when notFought is set.
            notFought -> BydMapClose.NOT_FOUGHT
            else -> BydMapClose.ALONE
        }

    /** Keeps a `leftAt*` mark only when the type read is that tier; a null read changes nothing. */
    fun statusSeen(state: BydMapWatchState, navType: Int?): BydMapWatchState =
        if (navType == null) state
        else state.copy(
            leftAtSimple = state.leftAtSimple && navType == 2,
            leftAtFull = state.leftAtFull && navType == 4,
        )

    /** Records the outcome of a close. */
    fun closed(
        state: BydMapWatchState,
        taken: Boolean,
        leftAtSimple: Boolean = state.leftAtSimple,
        leftAtFull: Boolean = state.leftAtFull,
    ): BydMapWatchState {
        // A close that took clears both marks and goes back to 1 s spacing; one that did not keeps
        // the marks passed in.
        val after = if (taken) {
            state.copy(
                leftAtSimple = false,
                leftAtFull = false,
                taken = state.taken + 1,
                tookSinceLook = true,
                lastTaken = true,
                lastNotTaken = false,
            )
        } else {
            state.copy(
                leftAtSimple = leftAtSimple,
                leftAtFull = leftAtFull,
                notTaken = state.notTaken + 1,
                tookSinceLook = false,
                lastNotTaken = true,
            )
        }
        // The spacing after this close decides it: at scheduledMs 19000, a close that did not take
        // needs 21000 and finishes a 20000 window.
        return after.copy(finished = !lookDue(after))
    }

    /** Number of looks that fit in [elapsedMs]. */
    fun looksIn(elapsedMs: Long): Int = (elapsedMs / INTERVAL_MS).toInt()

    /** Whether there is still a look to make: not yet finished, and the next look still fits
     * inside the window. */
    fun lookDue(state: BydMapWatchState): Boolean =
        !state.finished && state.scheduledMs + intervalFor(state) <= state.windowMs

    /** 1 s between looks, 2 s after a close that did not take. */
    fun intervalFor(state: BydMapWatchState): Long =
        if (state.lastNotTaken) NOT_TAKEN_INTERVAL_MS
        else INTERVAL_MS

    /** Opens a watch seeded by whether the first close was [taken]; the `leftAt*` marks are only
     * kept when it was not. */
    fun start(origin: ClusterOrigin, taken: Boolean, simple: Boolean = false, full: Boolean = false): BydMapWatchState =
        BydMapWatchState(
            windowMs = windowFor(origin),
            lastTaken = taken,
            leftAtSimple = simple && !taken,
            leftAtFull = full && !taken,
            taken = if (taken) 1 else 0,
            notTaken = if (!taken) 1 else 0,
            lastNotTaken = !taken,
        )

    fun windowFor(origin: ClusterOrigin): Long =
        if (origin == ClusterOrigin.RESUME) RESUME_WINDOW_MS
        else WINDOW_MS

    /**
     * nowMs and scheduledMs count from the first look. The caller records each CLOSE through
     * closed() before the next look, and that is where taken grows.
     */
    fun next(state: BydMapWatchState, taken: Boolean?, nowMs: Long): Pair<BydMapWatchState, BydMapWatchStep> {
        // A settled chase never runs again.
        if (state.finished) return state to BydMapWatchStep.DONE
        // Past the window, or no look left: finish.
        if (nowMs > state.windowMs || !lookDue(state)) {
            // Marked finished, so every later call returns DONE at the first check.
            return state.copy(finished = true) to BydMapWatchStep.DONE
        }

        // Every look that is not DONE advances, whatever taken is, by the spacing set before this
        // look.
        val next = state.copy(
            looks = state.looks + 1,
            scheduledMs = state.scheduledMs + intervalFor(state),
        )
        return when (taken) {
            true -> {
                // inARow grows only when a close took since the last look, and the flag is cleared
                // so each close counts once; three such looks give up.
                val resumed = next.copy(tookSinceLook = false, inARow = if (state.tookSinceLook) state.inARow + 1 else state.inARow)
                // Give up after 3 in a row, or once the total budget of closes is spent
                when {
                    resumed.inARow >= MAX_CLOSES_IN_A_ROW
                        || resumed.taken >= MAX_CLOSES -> resumed.copy(finished = true) to BydMapWatchStep.GIVE_UP
                    // Checked only when taken is true, and after the give-up limits.
                    resumed.notTaken >= MAX_NOT_TAKEN ->
                        resumed.copy(finished = true) to BydMapWatchStep.STOP_TRYING
                    else -> resumed to BydMapWatchStep.CLOSE
                }
            }
            // Not taken: the run in a row is reset
            false -> {
                // Never closes here; a null read below leaves inARow and tookSinceLook as they
                // were.
                val notTaken = next.copy(tookSinceLook = false, inARow = 0)
                    .let { it.copy(finished = !lookDue(it)) }
                notTaken to lookedAgain(notTaken.finished)
            }
            // read failed: couldn't tell
            null -> next.copy(finished = !lookDue(next)).let { it to lookedAgain(it.finished) }
        }
    }

    private fun lookedAgain(finished: Boolean) =
        if (finished) BydMapWatchStep.DONE else BydMapWatchStep.LOOK_AGAIN
}
