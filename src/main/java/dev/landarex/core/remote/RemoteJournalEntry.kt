package dev.landarex.core.remote

import java.time.Instant

/**
 * One remote-history row: when it happened, the command's type, what the safety gate decided
 * ([gate]) and the outcome.
 */
internal data class RemoteJournalEntry(
    val atWallMillis: Long,
    val type: String,
    val gate: String,
    val outcome: String,
) {
    /**
     * Instant prints as ISO-8601 in UTC, followed by the type, gate and outcome.
     */
    fun toLine(): String = "${Instant.ofEpochMilli(atWallMillis)}  $type  gate=$gate  -> $outcome"

    companion object {
        const val GATE_ALLOWED = "allowed"
        /** The command was not subject to the safety gate. */
        const val GATE_NOT_GATED = "not gated"
        /** The command ended before reaching the gate. */
        const val GATE_NOT_REACHED = "not reached"

        fun of(command: RemoteCommand, gate: String, result: RemoteResult, atWallMillis: Long): RemoteJournalEntry =
            RemoteJournalEntry(
                atWallMillis = atWallMillis,
                type = command.commandType?.wire ?: command.type,
                gate = gate,
                outcome = result.reason?.let { "${result.status}: $it" } ?: result.status,
            )
    }
}
