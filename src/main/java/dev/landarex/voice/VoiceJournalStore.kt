package dev.landarex.voice

import android.content.Context
import android.util.Log
import dev.landarex.core.voice.VoiceJournalFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * the voice journal: the captured lines, kept in `voice-journal.txt` in the app's files directory.
 * Reads and writes run on the IO dispatcher and are serialised by one mutex; a failure is logged and
 * never thrown to the caller.
 */
class VoiceJournalStore(context: Context) {
  private val file = File(context.filesDir, FILE_NAME)
  private val lock = Mutex()

  /** the journal's lines, or an empty list when there is no file or it cannot be read. */
  suspend fun load(): List<String> =
    withContext(Dispatchers.IO) {
      lock.withLock {
        // A missing file and an unreadable or undecodable one both load as an empty list.
        runCatching { if (file.isFile) VoiceJournalFile.decode(file.readText()) else emptyList() }
          .onFailure { Log.w(TAG, "the voice journal could not be read", it) }
          .getOrDefault(emptyList())
      }
    }

  /**
   * writes the journal as `lines` describes it. The source is evaluated under the lock, so it sees
   * no concurrent write.
   */
  suspend fun save(lines: () -> List<String>) {
    withContext(Dispatchers.IO) {
      lock.withLock {
        runCatching {
            // The new text goes to a sibling file first, so a write that fails partway leaves the
            // previous journal whole.
            val tmp = File(file.parentFile, "$FILE_NAME.part")
            tmp.writeText(VoiceJournalFile.encode(lines()))
            if (!tmp.renameTo(file)) {
              // the rename did not go through; copy the temporary file over the journal instead
              file.writeText(tmp.readText())
              // The temporary file is removed only after the copy succeeds; if the copy throws, it
              // stays and the next save overwrites it.
              tmp.delete()
            }
          }
          .onFailure { Log.w(TAG, "the voice journal could not be written", it) }
      }
    }
  }

  private companion object {
    const val TAG = "VoiceJournalStore"
    const val FILE_NAME = "voice-journal.txt"
  }
}
