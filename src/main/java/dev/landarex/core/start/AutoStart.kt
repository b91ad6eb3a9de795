package dev.landarex.core.start

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * Whether the overlay process is wanted running while the car is off, and the plain-English reason
 * for the answer.
 *
 * Everything here is a pure function of caller-supplied facts.
 */
object AutoStart {

    /** Whether the overlay should be running while the car is off. */
    fun armed(inputs: AutoStartInputs): Boolean = when (inputs.choice) {
        AutoStartChoice.NEVER -> false
        AutoStartChoice.ALWAYS -> true
        // Either feature alone is enough to arm it; with both off, FOLLOW_FEATURES gives false.
        AutoStartChoice.FOLLOW_FEATURES -> inputs.hudEnabled || inputs.clusterFeatureOn
    }

    /** Why, in a sentence. */
    fun explain(inputs: AutoStartInputs): Say = say(explainCase(inputs))

    /**
     * Identifies which branch of [explain] applies — its actual deciding facts, not merely the
     * branches that currently render to the same sentence.
     */
    fun explainCase(inputs: AutoStartInputs): Wording = when {
        inputs.choice == AutoStartChoice.NEVER -> Wording.AUTOSTART_NEVER
        inputs.choice == AutoStartChoice.ALWAYS -> Wording.AUTOSTART_ALWAYS
        // The both-on case must come before the single-feature cases, or it would be reported as
        // HUD alone.
        inputs.hudEnabled && inputs.clusterFeatureOn -> Wording.AUTOSTART_HUD_AND_CLUSTER
        inputs.hudEnabled -> Wording.AUTOSTART_HUD
        inputs.clusterFeatureOn -> Wording.AUTOSTART_CLUSTER
        else -> Wording.AUTOSTART_NOTHING_NEEDS_IT
    }
}
