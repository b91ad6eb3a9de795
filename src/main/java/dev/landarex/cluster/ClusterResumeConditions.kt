package dev.landarex.cluster

import dev.landarex.core.cluster.ClusterPhase
import dev.landarex.core.cluster.ResumeConditions

/**
 * The live [ResumeConditions] evaluated when resuming the cluster, read on demand from the
 * controller. The only suspend probe is the helper check.
 *
 * @param controller the coordinator whose settings, licence, engine, gate, status and helper
 *   supervisor are read.
 * @param settledCheck reports whether setup has settled; supplied by the caller.
 */
internal class ClusterResumeConditions(
    private val controller: ClusterController,
    private val settledCheck: () -> Boolean,
) : ResumeConditions {

    /**
     * Every probe reads current state on each call and nothing is cached, so answers can differ
     * between calls.
     */
    override fun setupSettled(): Boolean = settledCheck()
    override fun licensed(): Boolean = controller.licence().any
    override fun featureOn(): Boolean = controller.prefs.settings.featureOn
    override fun switchOn(): Boolean = controller.prefs.settings.returnAtStart
    override fun wanted(): Boolean = controller.engine.projectionWanted()
    override fun gateOpen(): Boolean = controller.gate.isOpen
    /**
     * STARTING counts alongside PROJECTING, so a projection still coming up already reads as up.
     */
    override fun projectionUpOrStarting(): Boolean =
        controller.status.value.phase.let { phase ->
            phase == ClusterPhase.PROJECTING ||
                phase == ClusterPhase.STARTING
        }

    override fun recoveryFinished(): Boolean = controller.recoveryFinished

    /** True when our helper answers; otherwise the supervisor converges once and the helper is asked again. */
    override suspend fun helperAnswers(): Boolean =
        controller.supervisor.ourHelperAnswers() || controller.supervisor.converge() &&
            controller.supervisor.ourHelperAnswers()
}
