package dev.landarex.core.remote

import dev.landarex.core.car.WriteOutcome
import dev.landarex.core.safety.WriteRefusal
import dev.landarex.core.safety.WriteReport

/**
 * Maps the reports of dispatched or refused writes onto a remote result.
 */
internal object RemoteExecution {

    /**
     * Refusals for commands this car or firmware cannot do become unsupported. Gate refusals
     * become Refused with a short reason code.
     */
    private fun refusal(refusal: WriteRefusal): RemoteResult = when (refusal) {
        WriteRefusal.NOT_IN_ALLOWLIST,
        WriteRefusal.NOT_CONFIRMED_ON_THIS_CAR,
        WriteRefusal.NOT_PROVEN_ON_THIS_FIRMWARE,
        -> RemoteResult.NOT_SUPPORTED
        WriteRefusal.VALUE_OUT_OF_RANGE -> RemoteResult.Refused("out_of_range")
        WriteRefusal.SPEED_UNKNOWN -> RemoteResult.Refused("speed_unknown")
        WriteRefusal.BLOCKED_AT_SPEED -> RemoteResult.Refused("moving")
        WriteRefusal.NEEDS_CONFIRMATION -> RemoteResult.Refused("car_rejected")
        WriteRefusal.CAR_REJECTED,
        WriteRefusal.READ_BACK_DISAGREED,
        WriteRefusal.NOT_AVAILABLE_NOW,
        -> RemoteResult.Refused("car_rejected")
        // The helper could not be reached: a failure, not a refusal.
        WriteRefusal.HELPER_UNREACHABLE -> RemoteResult.Failed("helper_unreachable")
        WriteRefusal.NOT_LICENSED -> RemoteResult.NOT_LICENSED
    }

    /**
     * A refused write is judged by its refusal reason, a dispatched one by the car's outcome.
     */
    fun one(report: WriteReport, noOpUnsupported: Boolean): RemoteResult = when (report) {
        is WriteReport.Refused -> refusal(report.reason)
        is WriteReport.Dispatched -> when (report.outcome) {
            WriteOutcome.REAL -> RemoteResult.Done
            // The write changed nothing: done, unless the caller treats no-ops as unsupported.
            WriteOutcome.NO_OP ->
                if (noOpUnsupported) RemoteResult.NOT_SUPPORTED else RemoteResult.Done
            WriteOutcome.PERMANENTLY_DENIED -> RemoteResult.Refused("car_rejected")
            // A transient outcome is reported as a failure, not as a refusal.
            WriteOutcome.TRANSIENT -> RemoteResult.Failed("no_action")
        }
    }

    /** First non-done outcome wins; all-done plans are done. */
    fun reduce(reports: List<WriteReport>, noOpUnsupported: Boolean): RemoteResult {
        // With no reports nothing was attempted, so the result is a failure rather than done.
        if (reports.isEmpty()) return RemoteResult.Failed("no_action")
        // The first result that is not Done in report order wins. For example, [Done,
        // Refused("moving"), Failed] gives Refused("moving").
        return reports.map { one(it, noOpUnsupported) }
            .firstOrNull { it != RemoteResult.Done } ?: RemoteResult.Done
    }
}
