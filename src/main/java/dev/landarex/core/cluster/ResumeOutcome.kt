/*
 * Results of a resume attempt, each tried case counting its attempts and keeping the failure that
 * ended it.
 */
package dev.landarex.core.cluster

sealed interface ResumeOutcome {
    data object AlreadyRunning : ResumeOutcome
    data object AlreadyUp : ResumeOutcome
    data class Projecting(val attempts: Int) : ResumeOutcome
    data class GaveUp(val attempts: Int, val last: ClusterFailure) : ResumeOutcome
    /**
     * Unlike GaveUp, the failure here may be null.
     */
    data class NotRetryable(val attempts: Int, val failure: ClusterFailure?) : ResumeOutcome
    data class Skipped(val why: ResumeSkip) : ResumeOutcome
}
