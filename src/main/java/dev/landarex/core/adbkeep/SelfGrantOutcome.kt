package dev.landarex.core.adbkeep

/**
 * What granting the app WRITE_SECURE_SETTINGS over the ADB connection came to, read from
 * the output of the grant command.
 */
sealed interface SelfGrantOutcome {

    /** The grant printed nothing. */
    data object Granted : SelfGrantOutcome

    /** The grant printed something. [line] is its first line, trimmed and shortened. */
    data class Refused(val line: String) : SelfGrantOutcome

    /** There was no output at all: the command never reached ADB. */
    data object NotDelivered : SelfGrantOutcome

    fun describe(): String = when (this) {
        Granted -> "granted"
        is Refused -> "refused: '$line'"
        NotDelivered -> "not delivered (no ADB connection)"
    }

    companion object {
        const val LINE_LIMIT = 160

        /** Null output means not delivered, blank output means granted, anything else is a refusal. */
        fun of(output: String?): SelfGrantOutcome {
            // Null and empty differ here: null means nothing ran, and an empty string means the
            // command ran silently.
            if (output == null) return NotDelivered
            // Output that is only whitespace counts as granted.
            val trimmed = output.trim()
            if (trimmed.isEmpty()) return Granted
            // Only the first line is kept, trimmed again and cut to LINE_LIMIT characters, so a
            // 200-character line keeps its first 160.
            return Refused(trimmed.lineSequence().first().trim().take(LINE_LIMIT))
        }
    }
}
