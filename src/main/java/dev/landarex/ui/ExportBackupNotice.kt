package dev.landarex.ui

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

import java.io.File

/**
 * Export: write the backup to [file] with [passphrase], then turn the result into a
 * single [Say.Words] for the snackbar. The passphrase is zeroed here, wherever the
 * write lands, so it lingers nowhere in memory.
 */
internal class ExportBackupNotice(
    private val file: File,
    private val model: TripsViewModel,
    private val passphrase: CharArray?,
) {
    operator fun invoke(): Say.Words {
        // Failures are caught rather than thrown, so the passphrase zeroing below runs on both
        // paths.
        val result =
            runCatching {
                file.outputStream().use { model.trips.backup.export(it, passphrase) }
            }
        // Zeroed in place, so the caller's array is blank after this call.
        passphrase?.fill('\u0000')
        return result.fold(
            onSuccess = { say(Wording.BACKUP_WRITTEN, verbatim(file.path)) },
            onFailure = { say(Wording.BACKUP_FAILED, model.detailOf(it)) },
        )
    }
}
