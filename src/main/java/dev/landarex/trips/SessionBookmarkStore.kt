package dev.landarex.trips

import android.util.Log
import dev.landarex.core.trips.InProgressSession
import dev.landarex.core.trips.SessionBookmark
import dev.landarex.core.trips.SessionBookmarkRules
import java.io.File

/**
 * On‑device store of [SessionBookmark]s and of the current [InProgressSession].
 *
 * One file per collection, one record per line, missing values empty. All writes go through a
 * write‑to‑temp‑then‑rename.
 */
class SessionBookmarkStore(private val directory: File) {

    private val bookmarksFile = File(directory, "session-bookmarks.txt")
    private val inProgressFile = File(directory, "session-in-progress.txt")
    private val lock = Any()

    init {
        directory.mkdirs()
    }

    /** Every saved bookmark. An unreadable file reads as nothing. */
    fun bookmarks(): List<SessionBookmark> = bookmarksOrNull() ?: emptyList()

    /**
     * Every saved bookmark, or NULL if the file exists but cannot be read right now, so that an
     * unreadable file is never mistaken for an empty one.
     */
    fun bookmarksOrNull(): List<SessionBookmark>? = synchronized(lock) {
        readLinesOrNull(bookmarksFile)?.mapNotNull { parseBookmark(it) }
    }

    /**
     * Append [bookmark] and rewrite the list as trimmed by [SessionBookmarkRules.trim]. The operation
     * is refused outright over a list that could not be read, so that list is never overwritten.
     *
     * Returns false if the operation was refused.
     */
    fun add(bookmark: SessionBookmark, max: Long): Boolean = synchronized(lock) {
        val current = bookmarksOrNull() ?: run {
            Log.w(TAG, "not appending a bookmark over a list that would not read")
            return false
        }
        val trimmed = SessionBookmarkRules.INSTANCE.trim(current + bookmark, max)
        writeAtomically(bookmarksFile, trimmed.joinToString("") { it.format() })
        true
    }

    /** Replace the whole list. */
    fun replaceAll(bookmarks: List<SessionBookmark>, max: Long): Unit = synchronized(lock) {
        val trimmed = SessionBookmarkRules.INSTANCE.trim(bookmarks, max)
        writeAtomically(bookmarksFile, trimmed.joinToString("") { it.format() })
    }

    var inProgress: InProgressSession?
        get() = synchronized(lock) {
            readLines(inProgressFile).firstOrNull()?.let { parseInProgress(it) }
        }
        set(value) {
            synchronized(lock) {
                if (value == null) {
                    inProgressFile.delete()
                } else {
                    writeAtomically(inProgressFile, value.formatInProgress())
                }
            }
        }

    // --- Formatting. Missing values are written as empty fields and read back as null. ---

    private fun SessionBookmark.format(): String = listOf(
        startMillis?.toString().orEmpty(), endMillis.toString(),
        socStartPercent?.toString().orEmpty(), socEndPercent?.toString().orEmpty(),
        outsideTempStartC?.toString().orEmpty(), outsideTempEndC?.toString().orEmpty(),
    ).joinToString("")

    private fun InProgressSession.formatInProgress(): String = listOf(
        startMillis.toString(), lastUpdateMillis.toString(),
        socStartPercent?.toString().orEmpty(), socEndPercent?.toString().orEmpty(),
        outsideTempStartC?.toString().orEmpty(), outsideTempEndC?.toString().orEmpty(),
    ).joinToString("")

    private fun parseBookmark(line: String): SessionBookmark? {
        val parts = line.split(*charArrayOf(), limit = 6)
        if (parts.size != 6) return null
        val end = parts[1].toLongOrNull() ?: return null
        return SessionBookmark(
            startMillis = parts[0].toLongOrNull(),
            endMillis = end,
            socStartPercent = parts[2].toDoubleOrNull(),
            socEndPercent = parts[3].toDoubleOrNull(),
            outsideTempStartC = parts[4].toDoubleOrNull(),
            outsideTempEndC = parts[5].toDoubleOrNull(),
        )
    }

    private fun parseInProgress(line: String): InProgressSession? {
        val parts = line.split(*charArrayOf(), limit = 6)
        if (parts.size != 6) return null
        val start = parts[0].toLongOrNull() ?: return null
        return InProgressSession(
            startMillis = start,
            lastUpdateMillis = parts[1].toLongOrNull() ?: start,
            socStartPercent = parts[2].toDoubleOrNull(),
            socEndPercent = parts[3].toDoubleOrNull(),
            outsideTempStartC = parts[4].toDoubleOrNull(),
            outsideTempEndC = parts[5].toDoubleOrNull(),
        )
    }

    /** Like [readLinesOrNull], with an unreadable file read as empty. */
    private fun readLines(file: File): List<String> = readLinesOrNull(file) ?: emptyList()

    /** Returns NULL for a file that exists but will not read — distinct from one that never existed. */
    private fun readLinesOrNull(file: File): List<String>? = try {
        if (!file.exists()) emptyList() else file.readLines().filter { it.isNotBlank() }
    } catch (t: Throwable) {
        Log.w(TAG, "could not read ${file.name}", t)
        null
    }

    private fun writeAtomically(file: File, content: String) {
        try {
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(content)
            if (!tmp.renameTo(file)) {
                file.delete()
                tmp.renameTo(file)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "could not write ${file.name}", t)
        }
    }

    companion object {
        const val TAG = "SessionBookmarks"

        /** The store's directory name. */
        const val DIRECTORY_NAME = "session-bookmarks"
    }
}
