package dev.landarex.core.contribute

import dev.landarex.core.contribute.ContributionDecision.NotPossible
import dev.landarex.core.contribute.ContributionDecision.Ready
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * The one place that decides whether sharing is possible. The order of the checks is the order of
 * what the owner must fix.
 *
 * A contribution that fails the payload review is never built into JSON.
 */
object ContributionPolicy {

    fun decide(
        settings: ContributionSettings,
        contribution: CatalogueContribution?,
    ): ContributionDecision {
        if (!settings.enabled) return NotPossible(say(Wording.CONTRIBUTION_OFF))
        if (contribution == null) return NotPossible(say(Wording.CONTRIBUTION_NO_CATALOGUE_YET))

        val atRisk = PayloadReview.review(contribution)
        // reduce throws on an empty list, so it must stay behind this check. Findings fold from
        // the left, so a, b and c become LIST_PAIR(LIST_PAIR(a, b), c).
        if (atRisk.isNotEmpty()) {
            // Join every finding into one phrase.
            val list = atRisk.map { it.said() }.reduce { a, b -> say(Wording.LIST_PAIR, a, b) }
            return NotPossible(say(Wording.CONTRIBUTION_WOULD_IDENTIFY, list))
        }

        val endpoint = settings.endpoint
        if (endpoint.isNullOrBlank()) return NotPossible(say(Wording.CONTRIBUTION_NO_SERVER))

        // A null last fingerprint never matches, because the contribution's fingerprint is
        // non-null. This check comes last, so every other obstacle is reported first.
        if (settings.lastContributedFingerprint == contribution.firmwareFingerprint) {
            return NotPossible(say(Wording.CONTRIBUTION_ALREADY_SHARED))
        }
        return Ready(ContributionBuilder.toJson(contribution))
    }
}
