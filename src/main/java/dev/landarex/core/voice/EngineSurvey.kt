package dev.landarex.core.voice

import dev.landarex.core.cluster.JournalEntry

/**
 * What one survey recorded: every speech service found, plus the default.
 */
data class EngineSurvey(
    val atSeconds: Long,
    /** The binding name, or null when no service is installed. */
    val defaultEngine: String?,
    val engines: List<EngineFacts>,
) {
    /**
     * The session line: the full table rendered as one line, then each
     * surveyed language's plan.
     *
     * When [facts] is given and has a plan for a language, that plan replaces
     * the ladder's plan for that language.
     */
    fun renderLine(facts: ClipSetFacts? = null): String = buildString {
        append(JournalEntry.formatSeconds(atSeconds))
        append(" speech engines: default ")
        append(defaultEngine ?: "none")
        if (engines.isEmpty()) append("; none installed")
        for (engine in engines) {
            append("; ").append(engine.packageName)
            if (!engine.bound) append(" did not bind")
            // Every surveyed language is written for every engine, with unanswered ones showing as
            // "not asked".
            for (language in SpeechLanguage.SURVEYED) {
                append(' ').append(language.tag).append('=')
                    .append(engine.answer(language).render())
            }
        }
        // The decision the session will actually follow, language by language.
        for (language in SpeechLanguage.SURVEYED) {
            // A plan from facts wins, but when facts is null or has no plan for this language, the
            // ladder's plan is used, so every surveyed language always gets one plan.
            val plan = facts?.plan(language, this@EngineSurvey) ?: SpeechLadder.plan(language, this@EngineSurvey)
            append("; ").append(plan.render())
        }
    }

    /**
     * The multi-line form: a header line, then one line per engine with its
     * answer for every surveyed language.
     */
    fun renderTable(): List<String> {
        val header = buildString {
            append("surveyed at ").append(JournalEntry.formatSeconds(atSeconds))
            append(", default engine: ").append(defaultEngine ?: "none")
            if (engines.isEmpty()) append("; no speech engine is installed")
        }
        return listOf(header) + engines.map { facts ->
            buildString {
                append(facts.packageName).append(" \"").append(facts.label).append('"')
                // A null default never matches, because packageName cannot be null.
                val isDefault = facts.packageName == defaultEngine
                if (isDefault || !facts.bound) {
                    append(" (")
                    if (isDefault) append("default")
                    // The comma appears only when both notes are present, giving "(default, did
                    // not bind)".
                    if (isDefault && !facts.bound) append(", ")
                    if (!facts.bound) append("did not bind")
                    append(')')
                }
                append(": ")
                append(SpeechLanguage.SURVEYED.joinToString(", ") { language ->
                    "${language.tag} ${facts.answer(language).render()}"
                })
            }
        }
    }
}
