package dev.landarex.voice

/**
 * Durable-journal write, serialised behind the one-shot restore.
 */
private suspend fun VoiceController.commitJournalSave() {
    // Saves wait on the one-shot restore, so none is written before it completes.
    journalRestored.await()
    journalStore.save { journal.lines() }
}
