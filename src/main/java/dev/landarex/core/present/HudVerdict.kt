/*
 * Maps each HudStatus to a FeatureVerdict made of a headline, a detail line, a tone and a
 * worthEnabling flag. The object keeps no state. Its when expression has no else branch, so any
 * new HudStatus value must be given its own branch here before the code compiles.
 */
package dev.landarex.core.present

import dev.landarex.core.hud.HudStatus
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/** Decides the plain wording for each HUD state. */
object HudVerdict {
    /** Seconds named in the connecting detail wording. */
    const val CONNECTING_BUDGET_SECONDS = 70

    /**
     * Each status gets its own tone, and the headline and detail wordings are chosen per status.
     */
    fun of(status: HudStatus): FeatureVerdict = when (status) {
        HudStatus.OFF -> FeatureVerdict(
            headline = say(Wording.HUD_OFF_HEADLINE),
            detail = say(Wording.HUD_OFF_DETAIL),
            tone = VerdictTone.IDLE, worthEnabling = true,
        )

        // UNSUPPORTED is the only state with worthEnabling false. Every other state is marked as
        // worth enabling.
        HudStatus.UNSUPPORTED -> FeatureVerdict(
            headline = say(Wording.FEATURE_NOT_AVAILABLE_HEADLINE),
            detail = say(Wording.HUD_UNSUPPORTED_DETAIL),
            tone = VerdictTone.UNAVAILABLE, worthEnabling = false,
        )

        // The seconds budget is passed as verbatim text rather than as a measured amount. Changing
        // the constant changes only the wording, not any timeout in this code.
        HudStatus.CONNECTING -> FeatureVerdict(
            headline = say(Wording.HUD_CONNECTING_HEADLINE),
            detail = say(Wording.HUD_CONNECTING_DETAIL, Say.Verbatim(CONNECTING_BUDGET_SECONDS.toString())),
            tone = VerdictTone.WORKING, worthEnabling = true,
        )

        // The connected state, which uses the ACTIVE tone.
        HudStatus.ACTIVE -> FeatureVerdict(
            headline = say(Wording.HUD_ACTIVE_HEADLINE),
            detail = say(Wording.HUD_ACTIVE_DETAIL),
            tone = VerdictTone.ACTIVE, worthEnabling = true,
        )

        // A failed connection still marks the feature as worth enabling, so only the tone and
        // wording differ from the other enabled states.
        HudStatus.CONNECTION_FAILED -> FeatureVerdict(
            headline = say(Wording.HUD_FAILED_HEADLINE),
            detail = say(Wording.HUD_FAILED_DETAIL),
            tone = VerdictTone.FAILED, worthEnabling = true,
        )
    }
}
