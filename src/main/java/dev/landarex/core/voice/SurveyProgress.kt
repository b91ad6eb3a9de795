package dev.landarex.core.voice

/**
 * How far along a round of probing is.
 *
 * [installed] lists the engines the round waits for; [finished] holds the facts of those that
 * have been probed so far, at most one entry per package.
 */
data class SurveyProgress(
    val atSeconds: Long,
    val defaultEngine: String?,
    val installed: List<String>,
    val finished: List<EngineFacts> = emptyList(),
) {
    /**
     * With nothing installed the round counts as complete.
     */
    val complete: Boolean get() = installed.all { pkg -> finished.any { it.packageName == pkg } }

    /**
     * Whether a reply for [language] can be answered from this progress already: the round is
     * complete, the language was not spoken this round, or a choice is settled.
     */
    fun readyFor(language: SpeechLanguage): Boolean =
        complete || !language.spokenThisRound || settledChoice(language) != null

    /**
     * The first installed engine, default engine first, that is bound and can speak [language].
     *
     * Returns null as soon as an engine earlier in that order has not finished yet.
     */
    fun settledChoice(language: SpeechLanguage): String? {
        // False sorts before true and the sort is stable, so the default engine comes first and
        // the rest keep installed order; a null default changes nothing.
        for (installed in installed.sortedWith(compareBy { it != defaultEngine })) {
            // An unfinished earlier engine might still win, so no choice is settled yet.
            val facts = finished.firstOrNull { it.packageName == installed } ?: return null
            if (facts.bound && facts.answer(language).available) return installed
        }
        return null
    }

    fun survey(): EngineSurvey = EngineSurvey(
        atSeconds, defaultEngine,
        installed.mapNotNull { pkg -> finished.firstOrNull { it.packageName == pkg } },
    )

    fun with(facts: EngineFacts): SurveyProgress =
        copy(finished = finished.filterNot { it.packageName == facts.packageName } + facts)
}
