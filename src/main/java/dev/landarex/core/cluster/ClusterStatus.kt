package dev.landarex.core.cluster

import dev.landarex.core.helper.PrivilegedOutcome

/**
 * What the cluster feature is doing now, for the screens and the verdict: its [phase], the
 * projection alive on the cluster, and the last failure with what the privileged step answered.
 */
data class ClusterStatus(
    val phase: ClusterPhase = ClusterPhase.OFF,
    val projection: ActiveProjection? = null,
    val lastFailure: ClusterFailure? = null,
    /** What the privileged step answered when [lastFailure] came from it. */
    val lastFailureOutcome: PrivilegedOutcome? = null,
    /** Whether the owner is to be asked to restart the head unit. */
    val restartHintArmed: Boolean = false,
    /** Whether the car's own knob setting is being overridden while projecting. */
    val knobIsBeingOverridden: Boolean = false,
    /** The privileged step's own words for [lastFailure]. */
    val lastFailureDetail: String? = null,
    /** Why the dashboard was asked for and the app went up in its place, or null. */
    val dashboardFellBack: ClusterFailure? = null,
)
