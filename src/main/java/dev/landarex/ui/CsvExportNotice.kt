package dev.landarex.ui

import dev.landarex.core.text.Countable
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

import java.io.File

/**
 * Exports the CSVs to [directory] and reports a single [Say.Words] (how many files,
 * where) for the snackbar.
 */
internal class CsvExportNotice(
    private val model: TripsViewModel,
    private val directory: File,
) {
    operator fun invoke(): Say.Words {
        // Any exception from the export becomes the failure notice instead of propagating.
        val result = runCatching { model.trips.exportCsv(directory) }
        // An empty export still succeeds, reporting a count of zero files.
        return result.fold(
            onSuccess = { files ->
                val n = say(Countable.EXPORT_FILES, files.size, files.size)
                say(Wording.EXPORT_WRITTEN, n, verbatim(directory.path))
            },
            onFailure = { say(Wording.EXPORT_FAILED, model.detailOf(it)) },
        )
    }
}
