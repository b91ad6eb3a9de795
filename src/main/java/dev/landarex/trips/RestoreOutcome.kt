package dev.landarex.trips

import dev.landarex.core.text.Say

/**
 * The result of a restore attempt.
 */
sealed interface RestoreOutcome {
    /** Everything came back. */
    data class Restored(val manifest: BackupManifest, val mustRestartProcess: Boolean = true) : RestoreOutcome

    /** Wrong passphrase — safe to offer a retry. */
    data object WrongPassphrase : RestoreOutcome

    /** Readable but refused, with the reason. */
    data class Rejected(val why: Say) : RestoreOutcome
}
