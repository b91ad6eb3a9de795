package dev.landarex.core.present

import dev.landarex.core.capability.CapabilityVerdict
import dev.landarex.core.capability.CarFeature
import dev.landarex.core.capability.FeatureOutcome
import dev.landarex.core.capability.Requirement
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording

/**
 * The worded form of the capability survey.
 *
 * The survey reports a verdict; this only words it. Nothing here *interprets* the evidence, and
 * nothing decides on whether a command is allowed.
 */
object CapabilityWords {
    /**
     * A capability-qualified [FeatureVerdict]: [base], with the capability verdict stated where it
     * matters.
     *
     * **Absent** takes over the whole verdict and disallows it. **Unproven** changes nothing in the
     * headline, but its detail is appended to the detail of an idle [base].
     */
    fun applyTo(base: FeatureVerdict, outcome: FeatureOutcome?): FeatureVerdict = when {
        outcome == null -> base
        // Checked first, so an absent feature is refused even when the base allowed it, and the
        // headline and detail are replaced too.
        outcome.verdict == CapabilityVerdict.ABSENT -> FeatureVerdict(
            headline = say(Wording.FEATURE_NOT_AVAILABLE_HEADLINE),
            detail = say(Wording.CAPABILITY_ABSENT_DETAIL, missingClause(outcome.missing)),
            tone = VerdictTone.UNAVAILABLE,
            worthEnabling = false,
        )
        // Only an idle base gets the unproven note; any other tone, and the allowed flag, stay as
        // the base had them.
        outcome.verdict == CapabilityVerdict.UNPROVEN && base.tone == VerdictTone.IDLE -> base.copy(
            detail = say(Wording.SENTENCE_PAIR, base.detail, say(Wording.CAPABILITY_UNPROVEN_DETAIL)),
        )
        else -> base
    }

    /**
     * What is missing, read out from each requirement's own words; "not known" when nothing is listed.
     */
    fun missingClause(missing: List<Requirement>): Say {
        // reduce throws on an empty list, so an empty list must return before it.
        if (missing.isEmpty()) return say(Wording.NOT_KNOWN)
        // Joins from the left: requirements A, B, C become the pair of (A and B) with C.
        return missing.map { say(it.missing) }.reduce { a, b -> say(Wording.CLAUSE_PAIR, a, b) }
    }

    /** One feature's worded verdict; when [proven] is false the detail says it is not surveyed yet. */
    fun row(outcome: FeatureOutcome, proven: Boolean): Row = Row(
        feature = outcome.feature,
        label = say(outcome.feature.label),
        state = say(stateWord(outcome.verdict)),
        detail = detail(outcome, proven),
        verdict = outcome.verdict,
        tone = tone(outcome.verdict),
    )

    /**
     * A proof report as rows, in the order of [CarFeature.OWNER_FACING]; features without an
     * outcome are left out.
     */
    fun rows(outcomes: Map<CarFeature, FeatureOutcome>, proven: Boolean): List<Row> =
        CarFeature.OWNER_FACING.mapNotNull { outcomes[it]?.let { outcome -> row(outcome, proven) } }

    private fun detail(outcome: FeatureOutcome, proven: Boolean): Say {
        // An unsurveyed report gives this detail for every verdict, absent included, so the
        // missing list is not read.
        if (!proven) return say(Wording.CAPABILITY_NOT_SURVEYED_YET)
        // Any verdict not listed below, PRESENT among them, falls to the present detail.
        return when (outcome.verdict) {
            CapabilityVerdict.ABSENT -> say(Wording.CAPABILITY_ABSENT_DETAIL, missingClause(outcome.missing))
            CapabilityVerdict.UNPROVEN -> say(Wording.CAPABILITY_UNPROVEN_DETAIL)
            CapabilityVerdict.NOT_YET_KNOWN -> say(Wording.CAPABILITY_NOT_YET_KNOWN_DETAIL)
            else -> say(Wording.CAPABILITY_PRESENT_DETAIL)
        }
    }

    /**
     * Like tone below, this has no else, so a new verdict will not compile until it has a word
     * here.
     */
    fun stateWord(verdict: CapabilityVerdict): Wording = when (verdict) {
        CapabilityVerdict.PRESENT -> Wording.CAPABILITY_STATE_PRESENT
        CapabilityVerdict.UNPROVEN -> Wording.CAPABILITY_STATE_UNPROVEN
        CapabilityVerdict.NOT_YET_KNOWN -> Wording.CAPABILITY_STATE_NOT_YET_KNOWN
        CapabilityVerdict.ABSENT -> Wording.CAPABILITY_STATE_ABSENT
    }

    fun tone(verdict: CapabilityVerdict): VerdictTone = when (verdict) {
        CapabilityVerdict.PRESENT -> VerdictTone.ACTIVE
        CapabilityVerdict.UNPROVEN -> VerdictTone.IDLE
        CapabilityVerdict.NOT_YET_KNOWN -> VerdictTone.WORKING
        CapabilityVerdict.ABSENT -> VerdictTone.UNAVAILABLE
    }

    /** One worded row. */
    data class Row(
        val feature: CarFeature,
        val label: Say,
        val state: Say,
        val detail: Say,
        val verdict: CapabilityVerdict,
        val tone: VerdictTone,
    )
}
