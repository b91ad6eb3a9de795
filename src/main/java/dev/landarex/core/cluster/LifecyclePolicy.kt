package dev.landarex.core.cluster

import dev.landarex.core.text.Wording

/**
 * How a [ClusterRequest] resolves against the current [ClusterPhase].
 * Pure: no display, context, or console types.
 */
object LifecyclePolicy {

    /**
     * Resolve [request] given [phase].
     *
     * - [ClusterRequest.SEND] no-ops while projecting.
     * - [ClusterRequest.RECALL] no-ops when off.
     * - [ClusterRequest.TOGGLE] recalls while projecting, projects otherwise.
     */
    fun decide(request: ClusterRequest, phase: ClusterPhase): RequestDecision = when (request) {
        // Only PROJECTING blocks a send; every other phase projects.
        ClusterRequest.SEND -> when (phase) {
            ClusterPhase.PROJECTING -> RequestDecision.NoOp(Wording.CLUSTER_NOTICE_ALREADY_ON)
            else -> RequestDecision.Act(project = true)
        }
        // Only OFF blocks a recall; every other phase, not just PROJECTING, recalls.
        ClusterRequest.RECALL -> when (phase) {
            ClusterPhase.OFF -> RequestDecision.NoOp(Wording.CLUSTER_NOTICE_ALREADY_OFF)
            else -> RequestDecision.Act(project = false)
        }
        // TOGGLE never no-ops: PROJECTING recalls, and OFF or any other phase projects, so it
        // always yields Act.
        ClusterRequest.TOGGLE -> RequestDecision.Act(project = phase != ClusterPhase.PROJECTING)
    }

    /** Whether the automatic motion pull-back should run: exactly when it is [enabled]. */
    fun shouldRunPullBack(enabled: Boolean): Boolean = enabled
}
