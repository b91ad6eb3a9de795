package dev.landarex.voice

/**
 * Surveys the engines once and journals the result, followed by the recording-set line when the
 * clip facts could be read.
 */
private suspend fun VoiceController.journalSurveyOnce() {
    // A thrown survey is treated like no survey.
    val survey = runCatching { engines.surveyOnce(nowSeconds()) }.getOrNull() ?: run {
        // Not journalled, so a later survey may try again.
        surveyJournalled.set(false)
        return
    }
    journalRestored.await()
    // Unreadable clip facts drop only the recording-set line; the survey line is still journalled.
    val clips = runCatching { clipVoice.facts() }.getOrNull()
    journal.add(survey.renderLine(clips))
    if (clips != null) journal.add(clips.renderLine(nowSeconds()))
    journalStore.save { journal.lines() }
}
