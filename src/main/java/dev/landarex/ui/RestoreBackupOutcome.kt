package dev.landarex.ui

import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim
import dev.landarex.trips.RestoreOutcome
import java.io.File
import java.io.FileInputStream

/**
 * Restore as an outcome. The live recorder is stopped first, and the
 * passphrase is wiped once the restore has been attempted.
 */
internal suspend fun TripsViewModel.restoreBackupOutcome(
    file: File,
    passphrase: CharArray?,
): RestoreOutcome {
    // A missing file is rejected before the recorder is stopped.
    if (!file.isFile) return RestoreOutcome.Rejected(say(Wording.RESTORE_NO_FILE, verbatim(file.path)))
    trips.stopForRestore()
    // runCatching lets the passphrase wipe below run even when the restore throws; the failure
    // becomes a Rejected outcome.
    val restored = runCatching {
        FileInputStream(file).use { trips.backup.restore(it, passphrase) }
    }
    passphrase?.fill('\u0000')
    restored.exceptionOrNull()?.let {
        return RestoreOutcome.Rejected(say(Wording.RESTORE_UNREADABLE, detailOf(it)))
    }
    return restored.getOrThrow()
}
