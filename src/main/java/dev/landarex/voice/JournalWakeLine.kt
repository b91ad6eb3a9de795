package dev.landarex.voice

/**
 * Persists the journal once the restore has finished.
 */
private suspend fun VoiceController.journalWakeLine() {
    // Waits for the restore so that no save comes before it.
    journalRestored.await()
    journalStore.save { journal.lines() }
}
