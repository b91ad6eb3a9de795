package dev.landarex.core.voice

/**
 * Decides which outputs to try, and in what order, for one language.
 *
 * Pure — it takes every fact it needs as plain data, so the rules below are
 * exercised without a `TextToSpeech` instance or an Android framework.
 * [EngineSurvey] and [OutputReadiness] say what *could* happen; this says what
 * *should* be tried first and records, for every output left out, why.
 *
 * ### The ladder
 *
 * There is exactly one canonical **fallback** (`SpeechOutputKind.TEXT_ONLY`)
 * and it is always present: the ladder can shrink to "show the words" but
 * never to "say nothing".
 *
 * 1. **Russian bundled clips** — first when the language is Russian and the
 *    clips are ready.
 * 2. **online voice** — here only when a readiness is passed for it ahead of
 *    the engines.
 * 3. **installed platform engines** — each engine separately, preferring the
 *    engine the system selected.  Every bound engine whose answer is
 *    available for the language is planned, not only one.
 * 4. **online voice** — here when no readiness was passed ahead of the
 *    engines.
 * 5. **bundled clips** — here when they were not first.
 * 6. **text only**.
 *
 * A language that is not spoken this round gets no platform engine rung.
 */
object SpeechLadder {

    /**
     * Build the ordered plan.
     *
     * @param language      direction to speak in.
     * @param survey        facts about the installed engines, or `null`
     *   when nothing was surveyed.
     * @param online        readiness of the online rung when it is tried
     *   after the platform engines.
     * @param clips         readiness of the bundled-clip rung.
     * @param clipsModeName detail attached to the clip rung's skip, if any.
     * @param onlineAhead   when set, the online rung's readiness, tried ahead
     *   of the platform engines instead of [online].
     */
    fun plan(
        language: SpeechLanguage,
        survey: EngineSurvey?,
        online: OutputReadiness = OutputReadiness.NOT_BUILT,
        clips: OutputReadiness = OutputReadiness.NOT_BUILT,
        clipsModeName: String? = null,
        onlineAhead: OutputReadiness? = null,
    ): OutputPlan {
        val terminal = OutputCandidate(SpeechOutputKind.TEXT_ONLY)
        val onlineVoice = OutputCandidate(SpeechOutputKind.ONLINE_VOICE)
        val bundled = OutputCandidate(SpeechOutputKind.BUNDLED_CLIPS)

        // A language not spoken this round never reaches a platform engine;
        // only clips or an explicitly given online rung can come before the
        // terminal rung.
        if (!language.spokenThisRound) {
            val skipped = mutableListOf(
                Skipped(
                    OutputCandidate(SpeechOutputKind.PLATFORM_ENGINE),
                    SkipReason.LANGUAGE_NOT_SPOKEN,
                ),
            )
            val candidates = mutableListOf<OutputCandidate>()
            // NOT_BUILT clips are left out with no skip recorded. Any other non-ready clip state
            // records its reason. The [online] argument is never read on this path.
            if (clips != OutputReadiness.NOT_BUILT) {
                offer(bundled, clips, candidates, skipped, clipsModeName)
            }
            if (onlineAhead != null) {
                offer(onlineVoice, onlineAhead, candidates, skipped)
            }
            // The terminal rung is appended last, so it still ends the plan when nothing else
            // qualifies.
            return OutputPlan(language, candidates + terminal, skipped)
        }

        val candidates = mutableListOf<OutputCandidate>()
        val skipped = mutableListOf<Skipped>()

        // 1. Russian bundled clips, when they are ready.
        val clipsFirst = language == SpeechLanguage.RUSSIAN &&
            clips == OutputReadiness.READY
        // Clips placed first bypass offer. The later clip step is then skipped, so ready clips
        // appear exactly once and leave no skip entry.
        if (clipsFirst) candidates += bundled

        // 2. Online voice ahead of the platform engines, when asked for.
        if (onlineAhead != null) offer(onlineVoice, onlineAhead, candidates, skipped)

        // 3. Platform engines.  No survey is treated as no engines.
        val engines = survey?.engines.orEmpty()
        // One skip stands for the whole empty survey, and the loop below runs zero times.
        if (engines.isEmpty()) {
            skipped += Skipped(
                OutputCandidate(SpeechOutputKind.PLATFORM_ENGINE),
                SkipReason.NO_ENGINE_INSTALLED,
            )
        }
        // Stable: preferred engine first, everything else in survey order.
        val ordered = engines.sortedBy { it.packageName != survey?.defaultEngine }
        // sortedBy on a Boolean puts false first, and the sort is stable. Engines [a, b, c] with
        // default b become [b, a, c]. With no default match, survey order is kept.
        for (engine in ordered) {
            val candidate =
                OutputCandidate(SpeechOutputKind.PLATFORM_ENGINE, engine.packageName)
            // The answer is read for every engine, even one that then turns out unbound.
            val answer = engine.answer(language)
            when {
                // Binding is checked before availability, so an unbound engine is recorded as
                // did-not-bind even if its answer is available.
                !engine.bound -> skipped += Skipped(
                    candidate,
                    SkipReason.ENGINE_DID_NOT_BIND,
                )
                // Every bound available engine becomes its own candidate, told apart by package
                // name.
                answer.available -> candidates += candidate
                else -> skipped += Skipped(
                    candidate,
                    reasonOf(answer),
                )
            }
        }

        // Online voice after the platform engines otherwise.
        if (onlineAhead == null) offer(onlineVoice, online, candidates, skipped)

        // Clips that were not tried first come after every other rung.
        if (!clipsFirst) offer(bundled, clips, candidates, skipped, clipsModeName)

        // The terminal fallback is never dropped.
        candidates += terminal

        // candidates always ends with exactly one TEXT_ONLY rung. Every declined rung is listed in
        // skipped.
        return OutputPlan(language, candidates, skipped)
    }

    /**
     * File one rung: a candidate if it is [OutputReadiness.READY], otherwise
     * a skip carrying the rung's own reason.
     */
    private fun offer(
        candidate: OutputCandidate,
        readiness: OutputReadiness,
        candidates: MutableList<OutputCandidate>,
        skipped: MutableList<Skipped>,
        detail: String? = null,
    ) {
        // The when is exhaustive over the enum, so a new OutputReadiness value will not compile
        // until it is mapped here. MISSING_FILES is reported as CLIPS_MISSING.
        when (readiness) {
            OutputReadiness.READY -> candidates += candidate
            OutputReadiness.NOT_BUILT -> skipped +=
                Skipped(candidate, SkipReason.NOT_BUILT, detail)
            OutputReadiness.OFFLINE -> skipped +=
                Skipped(candidate, SkipReason.OFFLINE, detail)
            OutputReadiness.NOT_COVERED -> skipped +=
                Skipped(candidate, SkipReason.NOT_COVERED, detail)
            OutputReadiness.NO_VOICE -> skipped +=
                Skipped(candidate, SkipReason.NO_VOICE, detail)
            OutputReadiness.MISSING_FILES -> skipped +=
                Skipped(candidate, SkipReason.CLIPS_MISSING, detail)
            OutputReadiness.NOT_LOADED -> skipped +=
                Skipped(candidate, SkipReason.NOT_LOADED, detail)
        }
    }

    /** Maps an engine's negative language answer to its skip reason. */
    private fun reasonOf(answer: LanguageAnswer): SkipReason = when (answer.availability) {
        LanguageAnswer.Availability.MISSING_DATA -> SkipReason.LANGUAGE_MISSING_DATA
        LanguageAnswer.Availability.NOT_SUPPORTED -> SkipReason.LANGUAGE_NOT_SUPPORTED
        LanguageAnswer.Availability.NOT_ASKED -> SkipReason.LANGUAGE_NOT_ASKED
        // This is reached only if an answer reports AVAILABLE while its available flag is false.
        // error throws IllegalStateException.
        LanguageAnswer.Availability.AVAILABLE ->
            // An engine that answers AVAILABLE is a candidate, not a skip.
            error("an available language is not skipped")
    }
}
