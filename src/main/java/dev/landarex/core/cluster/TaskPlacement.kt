package dev.landarex.core.cluster

import dev.landarex.core.helper.PrivilegedOutcome
import kotlin.math.min

/**
 * Takes a package, finds its task (launching it on the target display when it
 * is not running) and makes it a free-floating window on the target display,
 * or reports a [PlacementVerdict] that names what went wrong.
 *
 * Every wait goes through [ClusterPort.settle] and is checked against the
 * remaining budget first.
 */
class TaskPlacement(
    private val port: ClusterPort,
    /**
     * The milliseconds of the budget that are left. It reads 0 or less when
     * the budget is spent, and every wait checks it before waiting.
     */
    private val remainingMillis: () -> Long,
    /**
     * Receives notes, in words a user can read, about what the platform did.
     */
    private val note: (String) -> Unit,
) {
    /** The outcome of waiting for a task. */
    private sealed interface Resolved {
        /** The task exists: where it is and how it sits on the screen. */
        data class Found(val task: TaskSnapshot) : Resolved

        /** The task list was read and the task is not in it. */
        data object Absent : Resolved

        /** The read did not answer - uncertainty, never an empty answer. */
        data object Unreadable : Resolved
    }

    /** What the window-mode step produced. */
    private sealed interface ModeStep {
        /** The call was dispatched and the task re-read afterwards. */
        data class Applied(val task: TaskSnapshot) : ModeStep

        /** The task could not be read afterwards; the dispatched call stands. */
        data class Believed(val task: TaskSnapshot) : ModeStep

        /** The platform refused with the gate's own name: that verdict stands. */
        data class Named(val detail: String) : ModeStep

        /** The step itself refused; the placement ends with this verdict. */
        data class Fatal(val verdict: PlacementVerdict) : ModeStep
    }

    /** What the freeform step produced. */
    private sealed interface FreeformResult {
        /** The task is a free-floating window and may be pinned. */
        data class Ready(val task: TaskSnapshot) : FreeformResult

        /** The platform would not keep the task in freeform. */
        data class Refused(val threw: Boolean, val detail: String) : FreeformResult

        /** The step refused for another reason; the placement ends with this verdict. */
        data class Fatal(val verdict: PlacementVerdict) : FreeformResult
    }

    /**
     * Place [packageName] as a free-floating window on [targetDisplay] inside
     * [panel]. [activityType], when set, is the activity type the task must
     * have unless its type is undefined. [initial] is the task the caller
     * already found, or null when the package is not running and is launched
     * on the target.
     */
    @Suppress("ReturnCount")
    suspend fun place(
        packageName: String,
        targetDisplay: Int,
        panel: PanelRect,
        activityType: Int?,
        initial: TaskSnapshot?,
    ): PlacementVerdict {
        // A package that is not running is launched on the target display.
        val fresh = initial ?: run {
            // A non-null verdict from the launch ends the placement. Null means the launch was
            // dispatched.
            beBornOnTarget(packageName, targetDisplay, panel, activityType)?.let { early ->
                return early
            }
            // The wait is the budget less TAIL_RESERVE_MS. With 10000 ms left it waits 5500 ms.
            // With 3000 ms left the window is 0, so it makes one read.
            when (val resolved = awaitTask(packageName, birthWindow())) {
                is Resolved.Found -> resolved.task
                Resolved.Absent ->
                    return PlacementVerdict.NeverAppeared(
                        "$packageName was launched on display $targetDisplay and no task " +
                            "for it ever appeared",
                    )
                Resolved.Unreadable ->
                    return PlacementVerdict.ChannelUnknown(
                        "the task list did not answer after the launch",
                    )
            }
        }

        val inFreeform = when (val result =
            intoFreeform(packageName, fresh, targetDisplay, panel, activityType)) {
            is FreeformResult.Ready -> result.task
            is FreeformResult.Refused ->
                return refuseFreeform(packageName, result.threw, result.detail)
            is FreeformResult.Fatal -> return result.verdict
        }
        // The id the pins are made under.
        val taskId = inFreeform.taskId

        // Pin twice, let it settle, then confirm the task is still alive.
        pinTwice(packageName, inFreeform, targetDisplay, panel)?.let { verdict ->
            return verdict
        }
        // When the budget is under LIVENESS_DELAY_MS this settle is skipped, and the liveness read
        // happens at once.
        settleWithin(LIVENESS_DELAY_MS, "the liveness check")

        // The wait is the smaller of GRACE_MS and the budget that is left. With 1200 ms left it
        // waits 1200 ms. With a spent budget it makes a single read.
        val survivor = when (val resolved = awaitTask(packageName, graceWindow())) {
            is Resolved.Found -> resolved.task
            Resolved.Unreadable ->
                return PlacementVerdict.ChannelUnknown(
                    "the task list stopped answering while the placement was settling",
                )
            // Only a definite absence leads to a relaunch. An unreadable list ends the placement
            // above instead.
            Resolved.Absent -> {
                // The task vanished: relaunch it once.
                when (val relaunched = relaunchOnce(packageName, targetDisplay, panel)) {
                    is Resolved.Found -> relaunched.task
                    else ->
                        return PlacementVerdict.NeverAppeared(
                            "$packageName left the task list after the placement and did " +
                                "not come back",
                        )
                }
            }
        }

        // A recreated task was never pinned: pin it once and read it back.
        val live = if (survivor.taskId == taskId) {
            survivor
        } else {
            note(
                "the task was recreated ($taskId -> ${survivor.taskId}); it was " +
                    "never pinned, so it is pinned once now (R63)",
            )
            pinOnce(survivor, targetDisplay, panel)
            // If the read-back gets no answer, the survivor snapshot from before the pin is used
            // for the final checks.
            readBack(packageName) ?: survivor
        }

        // The task is on the target but lost the windowing mode: re-assert
        // the mode and the bounds once, then read the state back.
        val ensured = if (live.isOn(targetDisplay) && !live.isFreeform) {
            // Null covers a spent budget, a mode step that ended in a refusal, and a failed
            // read-back. In each case the task as it stood is judged.
            reassertAfterMove(packageName, live, targetDisplay, panel) ?: live
        } else {
            live
        }

        // Freeform on the target is placed. On the target without freeform goes through the
        // refusal path, which may pull the task back to display 0. Anywhere else counts as never
        // appeared.
        return when {
            ensured.isOn(targetDisplay) && ensured.isFreeform ->
                PlacementVerdict.Placed(ensured)
            ensured.isOn(targetDisplay) -> refuseFreeform(
                packageName,
                threw = false,
                detail = "the task is on display $targetDisplay and the platform will not " +
                    "keep it in the free-floating window mode",
            )
            else -> PlacementVerdict.NeverAppeared(
                "$packageName ended on display ${ensured.displayId}, not on $targetDisplay",
            )
        }
    }

    /**
     * Tries the window mode up to [FREEFORM_ATTEMPTS] times until the task is
     * ready; a state that cannot be read back after the call is believed.
     */
    @Suppress("ReturnCount", "LoopWithTooManyJumpStatements")
    private suspend fun intoFreeform(
        packageName: String,
        start: TaskSnapshot,
        targetDisplay: Int,
        panel: PanelRect,
        activityType: Int?,
    ): FreeformResult {
        var task = start
        for (attempt in 0 until FREEFORM_ATTEMPTS) {
            // This check runs before any call, so a task that is already ready returns without
            // touching the platform.
            if (isReady(task, activityType)) return FreeformResult.Ready(task)
            // Only the second attempt waits first. If the budget has no room, the attempt runs
            // anyway without the gap.
            if (attempt > 0) settleWithin(FREEFORM_RETRY_MS, "the second attempt at the window mode")
            when (val step = applyMode(packageName, task, targetDisplay, panel)) {
                is ModeStep.Applied -> task = step.task
                is ModeStep.Believed -> {
                    // The state could not be read back: the dispatched call
                    // is trusted.
                    note(
                        "the task state could not be read back; trusting the call " +
                            "that was dispatched (R58)",
                    )
                    return FreeformResult.Ready(step.task)
                }
                is ModeStep.Named -> return FreeformResult.Refused(threw = true, step.detail)
                is ModeStep.Fatal -> return FreeformResult.Fatal(step.verdict)
            }
        }
        // The loop checks readiness only at the top of each pass, so the state after the last
        // attempt is checked here.
        return if (isReady(task, activityType)) {
            FreeformResult.Ready(task)
        } else {
            note("the free-floating window mode was coerced away without an error after 2 attempts (R59)")
            FreeformResult.Refused(
                threw = false,
                detail = "the platform accepted the window mode and did not apply it",
            )
        }
    }

    /**
     * Sets the freeform window mode, falling back to an activity start, then
     * re-resolves the task by package.
     */
    @Suppress("ReturnCount", "NestedBlockDepth", "MagicNumber", "WhenWildcard")
    private suspend fun applyMode(
        packageName: String,
        task: TaskSnapshot,
        targetDisplay: Int,
        panel: PanelRect,
    ): ModeStep {
        // This stays false for FAILED, Unsupported, Unavailable and Refused. Each of those falls
        // through to the compat activity start below.
        var dispatched = false
        // Windowing mode 5 is freeform.
        when (val applied = port.setWindowingMode(task.taskId, 5)) {
            is Priv.Ok -> when (applied.value) {
                PlacementOutcome.DISPATCHED -> dispatched = true
                // This return is the only way the direct call skips the re-resolve. The caller
                // treats it as a named refusal.
                PlacementOutcome.WINDOWING_UNAVAILABLE -> return ModeStep.Named(
                    "the platform named the freeform gate when asked for the mode",
                )
                PlacementOutcome.FAILED -> Unit
            }
            is Priv.Unsupported ->
                note(
                    "this platform has no direct window-mode call; using the " +
                        "activity-start compat path (s6.4)",
                )
            is Priv.Unavailable, is Priv.Refused -> Unit
        }
        if (!dispatched) {
            // Compat path: an activity start that carries the mode and the
            // bounds in its own options.
            when (val started = port.launch(
                packageName,
                targetDisplay,
                5,
                panel,
                null,
            )) {
                is Priv.Ok -> when (started.value) {
                    PlacementOutcome.DISPATCHED -> Unit
                    PlacementOutcome.WINDOWING_UNAVAILABLE -> {
                        return ModeStep.Named("the activity start named the freeform gate")
                    }
                    PlacementOutcome.FAILED -> {
                        return ModeStep.Fatal(
                            PlacementVerdict.NeverAppeared(
                                "the compat window-mode start was refused",
                            ),
                        )
                    }
                }
                is Priv.Refused -> return ModeStep.Fatal(
                    placementRefusal(started, "the compat window-mode start"),
                )
                is Priv.Failure ->
                    return ModeStep.Fatal(PlacementVerdict.ChannelUnknown(started.describe()))
            }
        }
        // The wait is capped at RERESOLVE_MS or the budget that is left, whichever is smaller.
        // With 500 ms left it waits at most 500 ms.
        return when (val resolved = awaitTask(packageName, reresolveWindow())) {
            is Resolved.Found -> {
                // Re-resolve by package after the call - it may have
                // recreated the task under a new id.
                if (resolved.task.taskId != task.taskId) {
                    note(
                        "the window-mode call recreated the task (${task.taskId} -> " +
                            "${resolved.task.taskId}); retargeting (R57)",
                    )
                }
                ModeStep.Applied(resolved.task)
            }
            // A missing task and an unreadable list are treated the same here: the dispatched call
            // is taken on trust. The old snapshot is kept, marked with mode 5, the mode that was
            // asked for.
            Resolved.Absent, Resolved.Unreadable ->
                ModeStep.Believed(task.copy(windowingMode = 5))
        }
    }

    /**
     * When the window mode was refused but the task sits off display 0, pulls
     * it back to display 0 in the fullscreen mode. The verdict is always
     * [PlacementVerdict.WindowingUnavailable].
     */
    @Suppress("ReturnCount", "MagicNumber")
    private suspend fun refuseFreeform(
        packageName: String,
        threw: Boolean,
        detail: String,
    ): PlacementVerdict {
        val current = readBack(packageName)
        // The pull-back runs only when a read shows the task off display 0. If the read fails, or
        // the task is on display 0, the verdict is returned directly.
        if (current != null && current.displayId != 0) {
            note(
                "the window mode was refused but the move landed; pulling " +
                    "$packageName back to display 0 (R60)",
            )
            // Windowing mode 1 is fullscreen.
            port.launch(packageName, 0, 1, null, null)
            // The relaunch may leave the task off display 0. If so, it is moved and set to
            // fullscreen directly, and none of these results are checked.
            val back = (awaitTask(packageName, reresolveWindow()) as? Resolved.Found)?.task
            if (back != null && back.displayId != 0) {
                port.moveTaskToDisplay(back.taskId, 0)
                port.setWindowingMode(back.taskId, 1)
            }
        }
        // The verdict is the same whether or not the pull-back worked.
        return PlacementVerdict.WindowingUnavailable(threw, detail)
    }

    /**
     * Two pin passes by the original id: move, pin the bounds, focus. A
     * refused move ends the placement unless the task is already on the
     * target or an earlier move landed.
     */
    @Suppress("ReturnCount")
    private suspend fun pinTwice(
        packageName: String,
        task: TaskSnapshot,
        targetDisplay: Int,
        panel: PanelRect,
    ): PlacementVerdict? {
        // Set once a move is seen to land.
        var landed = false
        repeat(PIN_PASSES) { attempt ->
            if (attempt > 0) settleWithin(PIN_GAP_MS, "the second pin pass")
            // Both passes use the id taken before the pins. A task recreated between the passes is
            // handled by the liveness check in place.
            when (val moved = port.moveTaskToDisplay(task.taskId, targetDisplay)) {
                is Priv.Ok -> landed = true
                is Priv.Unavailable -> note(
                    "the move to display $targetDisplay went unanswered; continuing " +
                        "(${moved.detail})",
                )
                is Priv.Failure -> {
                    // The read-back decides whether a refused move landed.
                    val read = readBack(packageName)
                    when {
                        // A refused move still counts as landed when a fresh read finds the task
                        // on the target.
                        read != null && read.isOn(targetDisplay) -> {
                            landed = true
                            note(
                                "the move was refused and the task is already on display " +
                                    "$targetDisplay; swallowed (R61)",
                            )
                        }
                        // A refused move ends the placement only if no earlier pass saw a move
                        // land. A refusal in the second pass after a landed first pass is ignored.
                        !landed -> {
                            note("the stack move to display $targetDisplay was refused outright (R62)")
                            return PlacementVerdict.MoveRefused(moved.detail)
                        }
                        else -> Unit
                    }
                }
            }
            // The bounds pin follows every move.
            port.setTaskBounds(task.taskId, panel)
            // Focus the task; the result is not checked.
            port.focusTask(task.taskId)
        }
        // Null tells place to go on to the liveness check.
        return null
    }

    /**
     * Re-asserts the window mode and the bounds once and reads the state
     * back. Returns null when the budget is spent or the mode step did not
     * produce a task.
     */
    private suspend fun reassertAfterMove(
        packageName: String,
        task: TaskSnapshot,
        targetDisplay: Int,
        panel: PanelRect,
    ): TaskSnapshot? {
        // The budget is checked before the mode step, because that step's own re-resolve would
        // otherwise make a zero-length read.
        if (remainingMillis() <= 0) {
            note("no budget left to re-assert the window mode after the move (R64)")
            return null
        }
        note("the reparent dropped the window mode; re-asserting it after the move (R64)")
        val one = applyMode(packageName, task, targetDisplay, panel)
        val now = when (one) {
            is ModeStep.Applied -> one.task
            is ModeStep.Believed -> one.task
            else -> return null
        }
        // The pin uses the task the mode step returned, which may carry a new id.
        pinOnce(now, targetDisplay, panel)
        return readBack(packageName)
    }

    /** One pin pass by the task's own id: move when needed, pin the bounds, focus. */
    private suspend fun pinOnce(task: TaskSnapshot, targetDisplay: Int, panel: PanelRect) {
        // A task already on the target is not moved again. Only the bounds and the focus are
        // reapplied.
        if (!task.isOn(targetDisplay)) {
            port.moveTaskToDisplay(task.taskId, targetDisplay)
        }
        port.setTaskBounds(task.taskId, panel)
        // Focus follows the pin; the result is not checked.
        port.focusTask(task.taskId)
    }

    /** Relaunches the package once on the target and pins the task it finds. */
    @Suppress("MagicNumber")
    private suspend fun relaunchOnce(
        packageName: String,
        targetDisplay: Int,
        panel: PanelRect,
    ): Resolved {
        note(
            "$packageName is no longer in the task list; relaunching it once, " +
                "born on display $targetDisplay (R66)",
        )
        // The launch result is not checked. Whether a task shows up is what decides.
        port.launch(packageName, targetDisplay, 5, panel, null)
        val resolved = awaitTask(packageName, reresolveWindow())
        // Only a task that was found is pinned. Absent and Unreadable are passed back unchanged.
        if (resolved is Resolved.Found) pinOnce(resolved.task, targetDisplay, panel)
        return resolved
    }

    /** A single read of the task list; null when there is no task or no answer. */
    private suspend fun readBack(packageName: String): TaskSnapshot? =
        port.findTask(packageName).valueOrNull()

    /** Poll the task list until [packageName] has a task or [timeoutMs] runs out. */
    private suspend fun awaitTask(packageName: String, timeoutMs: Long): Resolved {
        // With a timeout of 0 the loop still makes one read before the deadline check stops it.
        val deadline = port.monotonicMillis() + timeoutMs
        var sawUnreadable = false
        while (true) {
            val found = port.findTask(packageName)
            // A read that answered with no task is just a miss and polling goes on. Only an
            // unknown read marks the poll as unreadable, and that mark is never cleared, so one
            // unanswered read makes the final answer Unreadable even if later reads answered.
            if (found is Priv.Ok) found.value?.let { return Resolved.Found(it) }
            if (found.isUnknown) sawUnreadable = true
            if (port.monotonicMillis() >= deadline) break
            // This also ends the poll early once the budget has less than TASK_POLL_MS left, so
            // the poll can stop before its own timeout.
            if (!settleWithin(TASK_POLL_MS, "the task poll")) break
        }
        return if (sawUnreadable) Resolved.Unreadable else Resolved.Absent
    }

    /** Launches a package that is not running on the target; null when the launch was dispatched. */
    @Suppress("WhenWildcard", "MagicNumber")
    private suspend fun beBornOnTarget(
        packageName: String,
        targetDisplay: Int,
        panel: PanelRect,
        activityType: Int?,
    ): PlacementVerdict? {
        note(
            "$packageName is not running; it is born on display $targetDisplay " +
                "rather than moved there (R65)",
        )
        return when (val started = port.launch(
            packageName,
            targetDisplay,
            5,
            panel,
            activityType,
        )) {
            is Priv.Ok -> when (started.value) {
                PlacementOutcome.DISPATCHED -> null
                // A launch that named the gate still goes through the pull-back path, in case a
                // task exists off display 0.
                PlacementOutcome.WINDOWING_UNAVAILABLE ->
                    refuseFreeform(packageName, threw = true, detail = "the launch itself named the freeform gate")
                PlacementOutcome.FAILED -> PlacementVerdict.NeverAppeared(
                    "the system refused to launch $packageName on display $targetDisplay",
                )
            }
            is Priv.Refused ->
                placementRefusal(started, "the start of $packageName on display $targetDisplay")
            is Priv.Failure -> PlacementVerdict.ChannelUnknown(started.describe())
        }
    }

    /** True when [task] is a free-floating window of the wanted kind (activity type 0 is undefined). */
    private fun isReady(task: TaskSnapshot, activityType: Int?) =
        task.isFreeform && (
            activityType == null ||
                task.activityType == 0 ||
                task.activityType == activityType
            )

    /**
     * The wait for a newly launched task: the remaining budget less
     * [TAIL_RESERVE_MS], never below 0.
     */
    private fun birthWindow(): Long = (remainingMillis() - TAIL_RESERVE_MS).coerceAtLeast(0)

    private fun graceWindow(): Long = min(GRACE_MS, remainingMillis().coerceAtLeast(0))

    /**
     * For example, 5000 ms left gives 800 ms, and a spent budget gives 0.
     */
    private fun reresolveWindow(): Long = min(RERESOLVE_MS, remainingMillis().coerceAtLeast(0))

    /**
     * A refusal with an outcome other than not-launchable is a start
     * refusal; otherwise the target is missing.
     */
    private fun placementRefusal(refused: Priv.Refused, what: String): PlacementVerdict =
        when (val outcome = refused.outcome) {
            // A refusal with no outcome is treated as a missing target, the same as NotLaunchable.
            null, is PrivilegedOutcome.NotLaunchable ->
                PlacementVerdict.TargetMissing(refused.detail)
            else -> PlacementVerdict.StartRefused(
                "$what was refused: ${outcome.describe()}",
                outcome,
            )
        }

    /**
     * Settle only when the budget has room for it; otherwise stop waiting
     * and let the caller's re-read answer.
     */
    private suspend fun settleWithin(ms: Long, what: String): Boolean {
        // The test is strict. With 200 ms left, a 200 ms settle still runs and spends the whole
        // budget.
        if (remainingMillis() < ms) {
            note("the budget has no room for $what")
            return false
        }
        port.settle(ms)
        return true
    }

    private companion object {
        /** The liveness wait after the pins. */
        const val GRACE_MS = 3_000L

        /** The budget the wait for a newly launched task leaves over. */
        const val TAIL_RESERVE_MS = 4_500L

        /** The settle before the liveness check. */
        const val LIVENESS_DELAY_MS = 500L

        /** The window-mode attempts and the gap before the second one. */
        const val FREEFORM_ATTEMPTS = 2
        const val FREEFORM_RETRY_MS = 250L

        /** The pin passes and the gap between them. */
        const val PIN_PASSES = 2
        const val PIN_GAP_MS = 200L

        /** The wait for every re-resolution after a call or relaunch. */
        const val RERESOLVE_MS = 800L

        /** The task-list poll interval. */
        const val TASK_POLL_MS = 200L
    }
}
