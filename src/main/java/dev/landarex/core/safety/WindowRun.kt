package dev.landarex.core.safety

import dev.landarex.core.car.WriteOutcome
import kotlin.math.abs

/**
 * One command per door (spaced), a settle pause, then ONE READ per door,
 * judged by movement.
 *
 * A hardware command that was accepted but moved nothing is re-sent ONCE, on
 * that door only. A percentage write that did not take falls back ONCE to the
 * door's hardware command. Never loops.
 */
object WindowRun {

    /** Back-to-back window writes need this spacing. */
    const val SPACING_MS = 150L

    /** Settle after a hardware command before the window position is read ONCE. */
    const val COMMAND_SETTLE_MS = 2_000L

    /** Settle after writing a percentage target before the window position is read ONCE. */
    const val TARGET_SETTLE_MS = 3_000L

    /** A change in the position reading larger than this counts as movement. */
    const val MOVEMENT_EPSILON = 1.0

    /** The low end of the position scale. */
    private const val EMPTY = 0.0

    /** The high end of the position scale. */
    private const val FULL = 100.0

    /**
     * Run [request] against [port], judging it movement-first.
     *
     * @param scale the vehicle's scale, when known from an earlier run; a scale is
     *   learned from this run's movement in any case.
     */
    suspend fun run(
        request: WindowRequest,
        port: WindowPort,
        scale: WindowScale? = null,
        origin: CommandOrigin = CommandOrigin.USER,
        inStationaryCharging: Boolean = false,
    ): WindowRunResult {
        // The gate is checked before any position read, so a blocked run does not read positions
        // at all.
        gate(request, port, origin, inStationaryCharging)?.let { blocked ->
            return refusedRun(request, blocked, port)
        }

        val doors = request.set.doors
        // A door with no position parameter gets a null reading, so its attempts always end up
        // UNKNOWN.
        val before = doors.associateWith { door -> door.positionParam?.let { port.read(it) } }

        val amount = request.amount
        if (amount is WindowAmount.Percent) {
            return toPercent(request, amount.percent, before, port, scale)
        }
        // Any amount that is not a Percent must carry a command, otherwise the run fails here.
        val command = amount.command ?: error("a window command amount")
        val planned = doors.map { Planned(it, it.command, command) }
        val firstWrites = writeSpaced(planned, AttemptKind.FIRST, port, request.requestedOpening)
        val first = check(firstWrites, before, port, scale, COMMAND_SETTLE_MS)

        // The same command, re-sent to the doors that accepted it but did not move.
        val resent = first
            .filter { it.movement == Movement.NOT_MOVED && accepted(it.report) }
            .map { a -> Planned(a.door, a.action, a.value) }
        // Movement is judged against the reading taken before the first write, not the reading
        // after it, so a late move from the first command also counts here. An empty resend list
        // returns at once with no pause.
        val second = check(
            writeSpaced(resent, AttemptKind.RESENT, port, request.requestedOpening),
            before, port, scale, COMMAND_SETTLE_MS,
        )

        val attempts = first + second
        val doorRuns = doors.map { d -> DoorRun(d, before[d], attempts.filter { it.door == d }) }
        return WindowRunResult(request, doorRuns, attempts, learn(doorRuns))
    }

    private suspend fun gate(
        request: WindowRequest,
        port: WindowPort,
        origin: CommandOrigin,
        inStationaryCharging: Boolean,
    ): GateVerdict.Blocked? {
        // A fresh speed read only buys something while there IS a limit to enforce.
        val speed = if (SpeedGate.limitFor(request.subject) != null) port.speed() else null
        return SpeedGate.evaluate(request.subject, speed, origin, inStationaryCharging) as? GateVerdict.Blocked
    }

    /** One planned door write. */
    data class Planned(val door: Door, val action: String, val value: Int)

    private suspend fun toPercent(
        request: WindowRequest,
        percent: Int,
        before: Map<Door, Double?>,
        port: WindowPort,
        known: WindowScale?,
    ): WindowRunResult {
        val doors = request.set.doors
        // Each door picks its scale from its own reading and the known scale.
        val scales = doors.associateWith { WindowDirection.choose(before[it], known) }
        val planned = doors.map { door ->
            Planned(door, door.position, WindowDirection.target(percent, scales.getValue(door).scale))
        }
        val firstWrites = writeSpaced(planned, AttemptKind.FIRST, port, request.requestedOpening)
        /**
         * This is judged on the known scale, not on the per-door scales chosen above.
         */
        val targetRead = check(firstWrites, before, port, known, TARGET_SETTLE_MS)

        // A door whose percentage write did not take is retried by its hardware
        // command, exactly once.
        val cmdValue = WindowFallback.commandFor(percent)
        val fallback = targetRead
            .filter { needsFallback(it) }
            .map { a -> Planned(a.door, a.door.command, cmdValue) }
        val second = check(
            writeSpaced(fallback, AttemptKind.FALLBACK, port, request.requestedOpening),
            before, port, known, COMMAND_SETTLE_MS,
        ).map { a ->
            // A fallback command is judged on the door's own chosen scale.
            if (a.after == null) a
            else movement(a, before[a.door], a.after, scales.getValue(a.door).scale).let { m ->
                a.copy(report = verified(a.report, m), movement = m)
            }
        }

        /**
         * The verified first attempts take the place of the raw writes.
         */
        val attempts = targetRead + second
        val doorRuns = doors.map { d ->
            DoorRun(d, before[d], attempts.filter { it.door == d }, scales.getValue(d))
        }
        return WindowRunResult(request, doorRuns, attempts, learn(doorRuns))
    }

    /**
     * A percentage write falls back to the hardware command when it was a no-op,
     * permanently denied, or a real write that did not move the window.
     */
    private fun needsFallback(attempt: WindowAttempt): Boolean {
        // A refused or otherwise undispatched report never falls back.
        val report = attempt.report as? WriteReport.Dispatched ?: return false
        return when (report.outcome) {
            WriteOutcome.NO_OP, WriteOutcome.PERMANENTLY_DENIED -> true
            // When the movement is UNKNOWN, a REAL write does not fall back.
            WriteOutcome.REAL -> attempt.movement == Movement.NOT_MOVED
            WriteOutcome.TRANSIENT -> false
        }
    }

    /** The spaced write loop: one write per planned door, [SPACING_MS] apart. */
    private suspend fun writeSpaced(
        planned: List<Planned>,
        kind: AttemptKind,
        port: WindowPort,
        requestedOpening: Int,
    ): List<WindowAttempt> {
        val out = mutableListOf<WindowAttempt>()
        for (p in planned) {
            // The pause goes only between writes, never before the first: four doors give three
            // pauses, 450 ms in all, and an empty plan writes nothing and waits nothing.
            if (out.isNotEmpty()) port.pause(SPACING_MS)
            out.add(WindowAttempt(p.door, p.action, p.value, kind, port.write(p.action, p.value, requestedOpening)))
        }
        return out
    }

    /**
     * The corroborating READ: after one settle pause, each dispatched door that had
     * a reading before is read once, and every attempt is judged by the change.
     * Nothing to read leaves the attempts as they are.
     */
    private suspend fun check(
        attempts: List<WindowAttempt>,
        before: Map<Door, Double?>,
        port: WindowPort,
        scale: WindowScale?,
        settleMs: Long,
    ): List<WindowAttempt> {
        // Only dispatched writes on doors with a reading before can be judged; when none qualify
        // there is no settle pause, and the attempts come back without movement or verification
        // set.
        val touched = attempts.filter { it.report is WriteReport.Dispatched && before[it.door] != null }
        if (touched.isEmpty()) return attempts

        // One settle pause covers every door, so the wait does not grow with the number of doors.
        port.pause(settleMs)
        // Doors outside the touched set get no after reading, so their movement is UNKNOWN.
        val after = touched.associate { a -> a.door to a.door.positionParam?.let { port.read(it) } }
        return attempts.map { a ->
            val reading = after[a.door]
            val moved = movement(a, before[a.door], reading, scale)
            a.copy(report = verified(a.report, moved), after = reading, movement = moved)
        }
    }

    /**
     * Sets the verification of a dispatched report from the observed movement;
     * any other report is returned unchanged.
     */
    private fun verified(report: WriteReport, movement: Movement): WriteReport {
        if (report !is WriteReport.Dispatched) return report
        val verification = when {
            movement == Movement.MOVED -> Verification.CONFIRMED
            // A REAL write that moved nothing is a contradiction, not a non-event:
            // the unit took the command and the window stayed put.
            movement == Movement.NOT_MOVED && report.outcome == WriteOutcome.REAL -> Verification.CONTRADICTED
            // No evidence, or not enough: no movement is claimed.
            else -> Verification.NO_EVIDENCE
        }
        return report.copy(verification = verification)
    }

    /**
     * Judges one attempt from the readings before and after it. A quiet reading is
     * NOT_MOVED only when the door was not already at the state it was asked for.
     */
    fun movement(
        attempt: WindowAttempt,
        before: Double?,
        after: Double?,
        scale: WindowScale?,
    ): Movement {
        if (attempt.report !is WriteReport.Dispatched) return Movement.UNKNOWN
        if (before == null || after == null) return Movement.UNKNOWN

        // With an epsilon of 1.0, a reading going from 40.0 to 41.5 counts as MOVED, but one going
        // from 40.0 to 40.8 does not.
        if (abs(after - before) > MOVEMENT_EPSILON) return Movement.MOVED

        // A quiet reading settles nothing when the door was already AT the target:
        // nothing was asked to move.
        if (attempt.action == attempt.door.position) {
            // For example, a door reading 50.0 that is asked for 50 is judged UNKNOWN rather than
            // NOT_MOVED.
            return if (abs(before - attempt.value) <= MOVEMENT_EPSILON) Movement.UNKNOWN
                else Movement.NOT_MOVED
        }

        // Likewise for a hardware command whose end state, on the given scale, is
        // the position the door already holds.
        val endState = when (if (attempt.action == attempt.door.command) attempt.value else null) {
            // An unknown scale is treated the same as ZERO_IS_CLOSED here.
            1 -> if (scale == WindowScale.HUNDRED_IS_CLOSED) EMPTY else FULL
            2 -> if (scale == WindowScale.HUNDRED_IS_CLOSED) FULL else EMPTY
            else -> null
        }
        // An action with no known end state always counts as NOT_MOVED when the reading stays
        // quiet.
        return if (endState != null && abs(before - endState) <= MOVEMENT_EPSILON) Movement.UNKNOWN
            else Movement.NOT_MOVED
    }

    /**
     * Learns the scale from doors that moved under a hardware command. Only one
     * consistent answer decides; a disagreement learns NOTHING.
     */
    fun learn(runs: List<DoorRun>): WindowScale? =
        runs.mapNotNull { run ->
            val last = run.attempts.lastOrNull() ?: return@mapNotNull null
            val b = run.before ?: return@mapNotNull null
            val a = run.after ?: return@mapNotNull null
            if (run.movement != Movement.MOVED) return@mapNotNull null
            val rose = a > b
            // Only the door's last attempt decides, so a resent or fallback command is the one
            // that counts. For example, command 1 taking a reading from 20 to 80 gives
            // ZERO_IS_CLOSED. No votes, or two different votes, give null.
            when (if (last.action == run.door.command) last.value else null) {
                // Command 1 raising the reading means zero is closed; command 2 the opposite.
                1 -> if (rose) WindowScale.ZERO_IS_CLOSED else WindowScale.HUNDRED_IS_CLOSED
                2 -> if (rose) WindowScale.HUNDRED_IS_CLOSED else WindowScale.ZERO_IS_CLOSED
                else -> null
            }
        }.toSet().singleOrNull()

    /**
     * TRANSIENT and PERMANENTLY_DENIED writes are never resent.
     */
    private fun accepted(report: WriteReport) =
        report is WriteReport.Dispatched &&
            (report.outcome == WriteOutcome.REAL || report.outcome == WriteOutcome.NO_OP)

    private suspend fun refusedRun(
        request: WindowRequest,
        blocked: GateVerdict.Blocked,
        port: WindowPort,
    ): WindowRunResult {
        val amount = request.amount
        // A Percent amount has no command, so the requested opening is recorded instead.
        val value = amount.command ?: request.requestedOpening
        val attempts = request.set.doors.map { door ->
            // A gated run writes nothing: every door gets a refused attempt, and
            // with no movement there is no scale to learn.
            val action = if (amount is WindowAmount.Percent) door.position else door.command
            val refusal = WritePolicy.refusal(blocked, action, value)
            WindowAttempt(
                door = door,
                action = action,
                value = value,
                kind = AttemptKind.FIRST,
                report = port.refused(
                    WriteReport.Refused(action, value, refusal.reason, refusal.detail),
                ),
            )
        }
        // Every door has a null before reading, and the scale is left null.
        return WindowRunResult(request, request.set.doors.map { d ->
            DoorRun(d, null, attempts.filter { it.door == d })
        }, attempts, null)
    }
}
