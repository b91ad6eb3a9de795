package dev.landarex.core.safety

/**
 * The measured result of one pulse. [status] is the write that opened the action; [releaseStatus]
 * is the result of its release, null when every release try failed.
 */
data class PulseResult(
    val outcome: PulseOutcome,
    val status: Int? = null,
    val releaseStatus: Int? = null,
) {
    /**
     * A null status from a failed opening write does not affect this.
     */
    val released: Boolean get() = releaseStatus != null
}
