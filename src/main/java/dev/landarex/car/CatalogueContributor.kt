package dev.landarex.car

import dev.landarex.core.catalogue.Catalogue
import dev.landarex.core.contribute.CatalogueContribution
import dev.landarex.core.contribute.ContributionBuilder
import dev.landarex.core.contribute.ContributionDecision
import dev.landarex.core.contribute.ContributionPolicy
import dev.landarex.core.contribute.ContributionSettings
import dev.landarex.core.contribute.PayloadFinding
import dev.landarex.core.contribute.PayloadReview
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * Assembles the contribution payload ([CatalogueContribution]) and its JSON from the user's [Catalogue] and the
 * firmware identity, and exposes the sending policy and the enable setter.
 *
 * Nothing is published: there is no transport, so [send] never reports a payload as sent.
 */
class CatalogueContributor(
    private val prefs: HelperPrefs,
    private val catalogues: CatalogueRepository,
) {
    /** The payload, or null when the catalogue is empty. */
    fun build(): CatalogueContribution? {
        val cat = catalogues.catalogue
        // An empty catalogue yields no payload, so decide, preview and review all see nothing to
        // send.
        if (cat.isEmpty) return null
        val fw = catalogues.firmwareIdentity
        return ContributionBuilder.build(fw, cat)
    }

    /** The policy decision for the stored settings and the current payload. */
    fun decide(): ContributionDecision = ContributionPolicy.decide(settings, build())

    /** The stored contribution settings. */
    val settings: ContributionSettings
        get() = prefs.contributionSettings

    /** The exact outgoing JSON the user reviews, or null when there is nothing to preview. */
    fun preview(): String? = build()?.let { ContributionBuilder.toJson(it) }

    /** The review findings for the current payload; empty when there is no payload. */
    fun review(): List<PayloadFinding> {
        // Each call rebuilds the payload, so findings reflect the catalogue at call time.
        val payload = build() ?: return emptyList()
        return PayloadReview.review(payload)
    }

    /**
     * Attempts to send after the [decide] check. There is no transport yet, so a payload that is ready still reports
     * [ContributionDecision.NotPossible] with the no-transport message.
     */
    fun send(): ContributionDecision {
        // The policy's own NotPossible reason is returned unchanged, ahead of the no-transport
        // message.
        decide().let { if (it is ContributionDecision.NotPossible) return it }
        // Every other decision ends here, so send never succeeds.
        return ContributionDecision.NotPossible(say(Wording.CONTRIBUTION_NO_TRANSPORT))
    }

    /** Turns contributing on or off, keeping the other settings. */
    fun setEnabled(enabled: Boolean) {
        // The copy keeps every other stored setting unchanged.
        prefs.contributionSettings = prefs.contributionSettings.copy(enabled = enabled)
    }
}
