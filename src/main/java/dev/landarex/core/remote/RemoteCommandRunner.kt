package dev.landarex.core.remote

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs a remote command:
 *
 * 1. expiry — [RemoteCommand.expired] → `RemoteResult.EXPIRED`, no gate read, no action.
 * 2. plan   — [RemoteDispatch.plan] is consulted before the gate, so unknown types and bad
 *    params are refused up front without reading the gate.
 * 3. A `BatteryRead` plan is not gated; every other plan goes through the speed/gear gate
 *    before it is executed. A read that throws or times out counts as `SPEED_UNKNOWN`.
 *
 * Does not touch [RemoteDedupe]; the caller is responsible for that.
 */
object RemoteCommandRunner {
    /**
     * gate labels the outcome: "not reached", "not gated", "allowed", or the lowercased name of
     * the refusing verdict.
     */
    data class Handled(val gate: String, val result: RemoteResult)

    /**
     * Default upper bound on the speed/gear read; a read that takes longer is treated as unknown.
     */
    const val GATE_READ_BOUND_MS = 5_000L

    /**
     * Gate-then-execute: read the speed/gear through [readSpeedGear] (bounded by [gateTimeoutMs]), decide via [RemoteGate], and only an
     * allowed verdict calls [execute]; any refusal (including a missing, timed-out or throwing read) returns before [execute].
     */
    private suspend fun gatedThenExecute(
        plan: RemotePlan,
        gateTimeoutMs: Long,
        readSpeedGear: suspend () -> Pair<Double, Int>?,
        execute: suspend (RemotePlan) -> RemoteResult,
    ): Handled {
        // A thrown read is SPEED_UNKNOWN (blocked, NOT a crash); a timed-out one is likewise null.
        val reading = withTimeoutOrNull(gateTimeoutMs) { runCatching { readSpeedGear() }.getOrNull() }
        // A null reading covers three cases: the reader returned null, threw, or ran past
        // gateTimeoutMs. All three refuse.
        val verdict = if (reading == null) {
            RemoteGate.Verdict.SPEED_UNKNOWN
        } else {
            RemoteGate.INSTANCE.decide(reading.first, reading.second)
        }
        // The refusal returns before execute, so no write happens unless the gate positively
        // allows it.
        if (!verdict.allowed) return Handled(verdict.name.lowercase(), verdict.refusal())
        return Handled("allowed", execute(plan))
    }

    suspend fun run(
        command: RemoteCommand,
        nowMs: Long,
        gateTimeoutMs: Long = GATE_READ_BOUND_MS,
        readSpeedGear: suspend () -> Pair<Double, Int>?,
        actionSucceeds: suspend () -> Boolean,
        execute: suspend (RemotePlan) -> RemoteResult,
    ): Handled {
        // Expiry is checked first, so a stale command never plans, reads the gate or acts.
        if (command.expired(nowMs)) return Handled("not reached", RemoteResult.EXPIRED)

        val plan = RemoteDispatch.plan(command)
        // A refused plan never reaches the gate.
        if (plan is RemotePlan.Refused) return Handled("not reached", plan.result)
        // Every valid command is gated except battery.read.
        if (plan == RemotePlan.BatteryRead) {
            // Battery read calls actionSucceeds instead of execute and never calls readSpeedGear.
            // A false result becomes Failed("no_action").
            return Handled(
                "not gated",
                if (actionSucceeds()) RemoteResult.Done else RemoteResult.Failed("no_action"),
            )
        }

        return gatedThenExecute(plan, gateTimeoutMs, readSpeedGear, execute)
    }
}
