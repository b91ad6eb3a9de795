package dev.landarex.core.cluster

import dev.landarex.core.helper.PrivilegedOutcome

/**
 * The result of one placement run: either [Placed] with the target's snapshot,
 * or a failure variant carrying a human-readable detail.
 */
sealed interface PlacementVerdict {

    /** The target was placed; [task] is its snapshot. */
    data class Placed(val task: TaskSnapshot) : PlacementVerdict

    /** The privileged channel's state could not be determined. */
    data class ChannelUnknown(val detail: String) : PlacementVerdict

    /** Windowing operations were unavailable; [threw] tells whether the attempt threw. */
    data class WindowingUnavailable(val threw: Boolean, val detail: String) : PlacementVerdict

    /** A privileged move step was refused. */
    data class MoveRefused(val detail: String) : PlacementVerdict

    /** A privileged start step was refused, with the channel's [outcome]. */
    data class StartRefused(val detail: String, val outcome: PrivilegedOutcome) : PlacementVerdict

    /** The placement target is not running. */
    data class TargetMissing(val detail: String) : PlacementVerdict

    /** The target window never appeared after being started. */
    data class NeverAppeared(val detail: String) : PlacementVerdict
}
