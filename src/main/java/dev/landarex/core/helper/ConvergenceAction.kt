/*
 * Lists the possible outcomes of `Convergence.decide`. Callers switch exhaustively over this
 * sealed set, and only `WaitForAnnounce` asks them to call `decide` again later.
 */
package dev.landarex.core.helper

/**
 * `KillThenSpawn` and `Undecided` carry a human-readable reason; `WaitForAnnounce` carries only a
 * duration.
 */
sealed interface ConvergenceAction {
    /** A live helper with the expected identity: nothing to do. */
    data object None : ConvergenceAction

    /**
     * A live helper reporting a different identity, or a process named as the helper that is present
     * but not answering: kill it, then spawn.
     */
    data class KillThenSpawn(val reason: String) : ConvergenceAction

    /** Nothing answers and no helper process is present: spawn. */
    data object Spawn : ConvergenceAction

    /** Nothing answers and whether a helper process is present could not be checked. */
    data class Undecided(val reason: String) : ConvergenceAction

    /** A helper process is present but silent on the broadcast transport: wait [remainingMs] for its announce. */
    data class WaitForAnnounce(val remainingMs: Long) : ConvergenceAction
}
