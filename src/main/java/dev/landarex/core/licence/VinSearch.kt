package dev.landarex.core.licence

/**
 * Walks the tiers in order and never volunteers an answer that can't be proven (see [Answer]).
 * Two ways to end up with nothing, kept apart:
 *
 *  * [VinSearchResult.NoHelper] — no tier answered with values: every asked tier cried off with a
 *    reason, so there is no VIN to have got wrong.
 *  * [VinSearchResult.NotFound] — a tier answered, nothing *proven* came out, and the report names
 *    which sources were tried and what each one's value was judged as.
 *
 * Both outcomes keep the trail in [VinSearchReport].
 *
 * The tiers themselves ([Answer] producers) are supplied by the caller.
 */
object VinSearch {

    /** The default walk: the cloud property tier first, then the generic tier. */
    val ORDER: List<VinStep> = listOf(VinStep.CloudProperty.INSTANCE, VinStep.Generic.INSTANCE)

    /**
     * Walk [order], asking [ask] per tier.
     *
     * [expectedVin] is a VIN already known. A valid candidate that differs from it is rejected
     * (and kept as a mismatch) unless its source may contradict it ([VinSources.mayContradict]).
     *
     * [ask] reports each tier's reason as data: [VinSearchReport.Row.NotAsked] carries the reason
     * for a tier that did not run, and [VinSearchReport.Row.Tried] records every source judged.
     */
    suspend fun run(
        trigger: VinSearchTrigger,
        startedAtMs: Long,
        expectedVin: String? = null,
        order: List<VinStep> = ORDER,
        ask: suspend (VinStep) -> Answer,
    ): VinSearchResult {
        val rows = mutableListOf<VinSearchReport.Row>()
        val notes = mutableListOf<String>()
        val seenSources = mutableSetOf<String>() // each source is judged only once
        val mismatches = mutableListOf<VinCandidate>()
        var anyTierAnswered = false // a tier returned values, even if nothing validated

        for ((index, step) in order.withIndex()) {
            when (val answer = ask(step)) {
                is Answer.NotAsked -> rows += VinSearchReport.Row.NotAsked(step.label, answer.why)

                is Answer.Values -> {
                    // Set even for an empty candidate list, so a tier that answered with nothing
                    // still ends in NotFound, not NoHelper.
                    anyTierAnswered = true
                    // Each note is prefixed with its tier's label so the report shows where it
                    // came from.
                    notes += answer.notes.map { "${step.label}: $it" }
                    val win = judgeEach(step, answer.candidates, seenSources, rows, expectedVin, mismatches)
                    if (win != null) {
                        // The remaining tiers were never consulted — record them as not tried.
                        for (skipped in order.drop(index + 1)) {
                            rows += VinSearchReport.Row.NotTried(skipped.label)
                        }
                        return VinSearchResult.Found(
                            win.first,
                            win.second,
                            report(trigger, startedAtMs, rows, notes),
                        )
                    }
                    // The tier's label joins the seen set, so a later candidate using that label
                    // as its source is skipped.
                    seenSources += step.label
                }
            }
        }
        val fullReport = report(trigger, startedAtMs, rows, notes)
        return if (anyTierAnswered) {
            // Only the first rejected mismatch in walk order is surfaced; the rest stay in the
            // rows.
            VinSearchResult.NotFound(fullReport, mismatches.firstOrNull())
        } else {
            VinSearchResult.NoHelper(fullReport)
        }
    }

    /**
     * Judge one tier's read in place and add the report card's rows in one pass. Returns the
     * first VIN proven and its source, or null.
     */
    private fun judgeEach(
        step: VinStep,
        candidates: List<VinCandidate>,
        seen: MutableSet<String>,
        rows: MutableList<VinSearchReport.Row>,
        expectedVin: String?,
        mismatches: MutableList<VinCandidate>,
    ): Pair<String, String>? {
        // The cloud last-VIN property is judged first. `sortedBy` is stable, so other sources
        // keep the producer's order.
        val ranked = candidates.sortedBy {
            if (it.source == "prop:persist.sys.cloud.last_vin") 0 else 1
        }
        // `seen.add` is false for a repeat, so duplicates within a tier and sources already judged
        // by an earlier tier are dropped. After ranking, the cloud last-VIN copy is the one kept.
        val unique = ranked.filter { seen.add(it.source) }
        // Also hit when the tier returned no candidates at all.
        if (unique.isEmpty()) {
            // Nothing new to judge from this tier.
            rows += VinSearchReport.Row.Silent(step.label)
            return null
        }
        for (candidate in unique) {
            val verdict = check(candidate.value)
            // Empty, malformed and check-digit failures are recorded, and the next candidate is
            // still tried.
            if (verdict !is VinCheck.Valid) {
                rows += VinSearchReport.Row.Tried(
                    source = candidate.source,
                    verdict = verdict.verdict(),
                )
                continue
            }
            // A valid VIN can still lose. If it differs from the expected VIN, it is rejected
            // unless its source may contradict that VIN.
            if (expectedVin != null &&
                verdict.vin != expectedVin &&
                !VinSources.mayContradict(candidate.source)
            ) {
                rows += VinSearchReport.Row.Tried(
                    source = candidate.source,
                    verdict = VinVerdict.VALID,
                    disagrees = true,
                )
                mismatches += VinCandidate(candidate.source, verdict.vin)
                continue
            }
            rows += VinSearchReport.Row.Tried(
                source = candidate.source,
                verdict = VinVerdict.VALID,
                taken = true,
            )
            // The first proven VIN ends the tier, so later candidates in it get no row.
            return verdict.vin to candidate.source
        }
        return null
    }

    /**
     * A read made only of NUL or whitespace is checked as empty; otherwise the cleaned
     * [FeatureText] form is checked, falling back to the raw read.
     */
    private fun check(rawRead: String): VinCheck =
        Vin.check(
            if (rawRead.all { it == '\u0000' || it.isWhitespace() }) "" else FeatureText.ofString(rawRead) ?: rawRead,
        )

    /** The report card row's verdict — same primitive, different vocabulary. */
    private fun VinCheck.verdict(): VinVerdict = when (this) {
        is VinCheck.Valid -> VinVerdict.VALID
        is VinCheck.Malformed ->
            if (problem == VinProblem.EMPTY) VinVerdict.EMPTY else VinVerdict.NOT_A_VIN
        is VinCheck.CheckDigitMismatch -> VinVerdict.CHECK_DIGIT_FAILS
    }

    private fun report(
        trigger: VinSearchTrigger,
        startedAtMs: Long,
        rows: List<VinSearchReport.Row>,
        notes: List<String>,
    ) = VinSearchReport(trigger, startedAtMs, rows, notes)

    /**
     * Builds NoHelper without asking any tier. Every step in order gets a NotAsked row with the
     * same reason, and there are no notes.
     */
    fun noHelper(
        trigger: VinSearchTrigger,
        startedAtMs: Long,
        why: String,
        order: List<VinStep> = ORDER,
    ): VinSearchResult.NoHelper = VinSearchResult.NoHelper(
        report(
            trigger,
            startedAtMs,
            order.map { VinSearchReport.Row.NotAsked(it.label, why) },
            emptyList(),
        ),
    )

    /** What a tier has to offer; both outcomes are data rather than thrown failures. */
    sealed interface Answer {
        /** Asked and read — the candidates found, plus any notes. */
        data class Values(val candidates: List<VinCandidate>, val notes: List<String> = emptyList()) : Answer

        /** Never ran; carries the reason as the tier speaks it. */
        data class NotAsked(val why: String) : Answer
    }
}
