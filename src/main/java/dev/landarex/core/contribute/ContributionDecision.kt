package dev.landarex.core.contribute

import dev.landarex.core.text.Say

/**
 * Whether a contribution can be sent: [NotPossible] names the obstacle as a [Say], and [Ready]
 * carries the exact JSON payload.
 */
sealed interface ContributionDecision {

    /** @param reason the obstacle, as one say line. */
    data class NotPossible(val reason: Say) : ContributionDecision

    /** @param payload the contribution body as JSON. */
    data class Ready(val payload: String) : ContributionDecision
}
