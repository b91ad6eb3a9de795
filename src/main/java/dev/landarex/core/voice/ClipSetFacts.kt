package dev.landarex.core.voice

import dev.landarex.core.cluster.JournalEntry

/**
 * What is actually on disk, in the shape the outputs question needs.
 */
data class ClipSetFacts(
    val version: Int?,
    val voice: String?,
    val clipCount: Int,
    val filesPresent: Int,
    val problem: String? = null,
) {
    /** The readiness the on-disk state implies. */
    val readiness: OutputReadiness
        get() = when {
            // Order decides precedence: a missing manifest reports NOT_BUILT even when voice and
            // file counts are also off, and a blank voice outranks missing files.
            version == null -> OutputReadiness.NOT_BUILT
            voice.isNullOrBlank() -> OutputReadiness.NO_VOICE
            filesPresent < clipCount -> OutputReadiness.MISSING_FILES
            else -> OutputReadiness.READY
        }

    /** Human explanation for the non-ready states; null when ready. */
    val readinessDetail: String?
        get() = when (readiness) {
            // The stored problem is shown only for NOT_BUILT; other states ignore it.
            OutputReadiness.NOT_BUILT -> problem ?: "no manifest"
            // For example, 3 present of 5 clips gives "3 of 5 files present".
            OutputReadiness.MISSING_FILES -> "$filesPresent of $clipCount files present"
            else -> null
        }

    /**
     * Decide for one language with this clip set in hand.
     *
     * Russian facts are applied; every other language is decided as if no clip
     * set existed at all.
     */
    fun plan(language: SpeechLanguage, survey: EngineSurvey?): OutputPlan =
        if (language == SpeechLanguage.RUSSIAN) {
            SpeechLadder.plan(
                language = language,
                survey = survey,
                clips = readiness,
                clipsModeName = readinessDetail,
            )
        } else {
            // No clip readiness is passed, so clip facts never affect non-Russian plans.
            SpeechLadder.plan(
                language = language,
                survey = survey,
            )
        }

    /** One line describing what is loaded, for the report and the surface. */
    fun render(): String = buildString {
        // Without a manifest the voice and counts are not rendered.
        if (version == null) {
            append("no manifest")
            problem?.let { append(" ($it)") }
            return@buildString
        }
        append("manifest version ")
        append(version)
        append(", voice ")
        append(if (voice.isNullOrBlank()) "none yet" else "\"$voice\"")
        append(", ")
        append(clipCount)
        append(" clips, ")
        append(filesPresent)
        append(" files present")
    }

    /** The journal line for these facts. */
    fun renderLine(nowMillis: Long): String =
        JournalEntry.formatSeconds(nowMillis) + " russian clips (R-V39): " + render()
}
