package dev.landarex.core.hearing

import java.io.File

/**
 * How a transfer can end.
 */
sealed interface DownloadOutcome {
    /** The file is complete. */
    data class Done(val file: File) : DownloadOutcome

    /** The transfer failed for [reason]; [deleted] tells whether the partial file was removed. */
    data class Failed(val reason: String, val deleted: Boolean) : DownloadOutcome

    /** The user cancelled. */
    data object Cancelled : DownloadOutcome
}
