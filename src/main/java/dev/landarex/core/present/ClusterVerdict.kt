package dev.landarex.core.present

import dev.landarex.core.cluster.ClusterFailure
import dev.landarex.core.cluster.ClusterPhase
import dev.landarex.core.cluster.ClusterStatus
import dev.landarex.core.cluster.ClusterTransport
import dev.landarex.core.cluster.PanelBand
import dev.landarex.core.helper.HelperStartFailure
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.helper.said
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

/**
 * How the cluster feature reads in plain words, for the toggle card.
 *
 * Phrasings that need live detail (the app's name, which failed step) come
 * back as [Say]s rather than spliced strings.
 */
object ClusterVerdict {

    /** Appended to the on-detail while the cluster knob is being overridden. */
    val KNOB_OVERRIDE_WARNING: Wording = Wording.CLUSTER_KNOB_OVERRIDE_WARNING

    /** Warning about the compositor while an app is routed to the cluster. */
    val COMPOSITOR_WARNING: Wording = Wording.CLUSTER_COMPOSITOR_WARNING

    /** Warning about the freeform caption. */
    val FREEFORM_CAPTION_WARNING: Wording = Wording.CLUSTER_FREEFORM_CAPTION_WARNING

    /**
     * The verdict detail when projection is up: names the app when it is
     * known, and adds the knob-override warning when the knob is overridden.
     */
    private fun projectingDetail(status: ClusterStatus): Say {
        // A missing projection or package name gives the generic wording.
        val words = status.projection?.packageName
            ?.let { say(Wording.CLUSTER_ON_DETAIL_APP, verbatim(it)) }
            ?: say(Wording.CLUSTER_ON_DETAIL_GENERIC)
        // The warning follows the detail as a second sentence.
        return if (status.knobIsBeingOverridden) {
            say(Wording.SENTENCE_PAIR, words, say(KNOB_OVERRIDE_WARNING))
        } else {
            words
        }
    }

    /**
     * The restart ask takes the headline when the cluster is off and the
     * last failure is either absent or the restart itself.
     */
    private fun theAskIsTheHero(status: ClusterStatus): Boolean =
        status.restartHintArmed &&
            status.phase == ClusterPhase.OFF &&
            status.lastFailure?.saysTheCarCannot != true &&
            (status.lastFailure == null ||
                status.lastFailure == ClusterFailure.NEEDS_HEAD_UNIT_RESTART)

    /**
     * The outcome adds detail only to a failed privileged step; any other failure, or a missing
     * outcome, uses the failure's own message.
     */
    private fun whatFailed(failure: ClusterFailure, outcome: PrivilegedOutcome?): Say =
        if (failure == ClusterFailure.PRIVILEGED_STEP_FAILED && outcome != null) {
            say(Wording.CLUSTER_FAIL_PRIVILEGED_STEP_BECAUSE, outcome.said())
        } else {
            say(failure.message)
        }

    /**
     * Where the user fixes it, chosen by which channel the failure came from.
     */
    private fun whatToDoAboutTheHelper(
        failure: ClusterFailure,
        helperFailure: HelperStartFailure?,
        outcome: PrivilegedOutcome?,
    ): Say = when {
        // A privileged step with no context or no explanation points at setup.
        failure == ClusterFailure.PRIVILEGED_STEP_FAILED &&
            outcome.let { sub -> sub is PrivilegedOutcome.NoContext || sub is PrivilegedOutcome.Unexplained }
        -> say(Wording.CLUSTER_HELPER_NEEDS_SETUP)
        // Every failure but the unavailable channel, including a privileged step with a known
        // outcome, gets a plain retry.
        failure != ClusterFailure.PRIVILEGED_CHANNEL_UNAVAILABLE ->
            say(Wording.CLUSTER_TRY_AGAIN)
        // Only an unavailable channel looks at the live diagnostic; a null diagnostic falls
        // through to setup.
        helperFailure == HelperStartFailure.ADB_CHANNEL_UNREACHABLE ->
            say(Wording.CLUSTER_HELPER_NEEDS_ADB)
        else -> say(Wording.CLUSTER_HELPER_NEEDS_SETUP)
    }

    /**
     * Why the band choice makes no difference for the measured [band], or
     * null when the choice stands.
     */
    fun bandChoiceMootBecause(band: PanelBand?): Say? = when (band) {
        PanelBand.ONLY_SURFACE -> say(Wording.CLUSTER_BAND_MOOT_ONLY_SURFACE)
        PanelBand.INDISTINGUISHABLE -> say(Wording.CLUSTER_BAND_MOOT_INDISTINGUISHABLE)
        // No measured band, or a band where the choice matters, leaves the choice standing.
        null, PanelBand.WHOLE_BAND, PanelBand.KEEPS_NATIVE_STRIP -> null
    }

    /**
     * [failure] is the live helper diagnostic; it decides which channel the
     * failed-start detail names.
     */
    fun of(status: ClusterStatus, failure: HelperStartFailure? = null): FeatureVerdict {
        val lastFailure = status.lastFailure
        return when (status.phase) {
            // Every phase but a car-cannot failure keeps worthEnabling true.
            ClusterPhase.STARTING -> FeatureVerdict(
                headline = say(Wording.CLUSTER_STARTING_HEADLINE),
                detail = say(Wording.CLUSTER_STARTING_DETAIL),
                tone = VerdictTone.WORKING,
                worthEnabling = true,
            )
            ClusterPhase.PROJECTING -> FeatureVerdict(
                headline = say(Wording.CLUSTER_ON_HEADLINE),
                detail = projectingDetail(status),
                tone = VerdictTone.ACTIVE,
                worthEnabling = true,
            )
            ClusterPhase.STOPPING -> FeatureVerdict(
                headline = say(Wording.CLUSTER_STOPPING_HEADLINE),
                detail = say(Wording.CLUSTER_STOPPING_DETAIL),
                tone = VerdictTone.WORKING,
                worthEnabling = true,
            )
            // Branch order sets priority: a car-cannot failure outranks the restart ask, and the
            // ask outranks a plain off or a failure.
            ClusterPhase.OFF -> when {
                lastFailure?.saysTheCarCannot == true -> FeatureVerdict(
                    headline = say(Wording.FEATURE_NOT_AVAILABLE_HEADLINE),
                    detail = say(Wording.CLUSTER_UNAVAILABLE_DETAIL, say(lastFailure.message)),
                    tone = VerdictTone.UNAVAILABLE,
                    worthEnabling = false,
                )
                // With the hint armed and no failure, the restart ask replaces the idle off
                // verdict.
                theAskIsTheHero(status) -> FeatureVerdict(
                    headline = say(Wording.CLUSTER_RESTART_HEADLINE),
                    detail = say(Wording.CLUSTER_RESTART_DETAIL),
                    tone = VerdictTone.FAILED,
                    worthEnabling = true,
                )
                // Every branch below has a non-null lastFailure, so its message and retryable are
                // read directly.
                lastFailure == null -> FeatureVerdict(
                    headline = say(Wording.CLUSTER_OFF_HEADLINE),
                    detail = say(Wording.CLUSTER_OFF_DETAIL),
                    tone = VerdictTone.IDLE,
                    worthEnabling = true,
                )
                // A non-retryable failure reads as final, with no "what to do".
                !lastFailure.retryable -> FeatureVerdict(
                    headline = say(Wording.CLUSTER_FAILED_HEADLINE),
                    detail = say(Wording.CLUSTER_FAILED_FINAL_DETAIL, say(lastFailure.message)),
                    tone = VerdictTone.FAILED,
                    worthEnabling = true,
                )
                else -> FeatureVerdict(
                    headline = say(Wording.CLUSTER_FAILED_HEADLINE),
                    detail = say(
                        Wording.CLUSTER_FAILED_DETAIL,
                        whatFailed(lastFailure, status.lastFailureOutcome),
                        whatToDoAboutTheHelper(lastFailure, failure, status.lastFailureOutcome),
                    ),
                    tone = VerdictTone.FAILED,
                    worthEnabling = true,
                )
            }
        }
    }

    /**
     * The restart ask as a note beside the feature's verdict, for the cases
     * [of] doesn't speak it. Null when no ask is outstanding, the car cannot
     * do it, or the headline says it already.
     */
    fun restartNotice(status: ClusterStatus): Say? = when {
        // These three nulls cover the cases where no note is due or where [of] already gives the
        // restart ask as its headline.
        !status.restartHintArmed -> null
        status.lastFailure?.saysTheCarCannot == true -> null
        theAskIsTheHero(status) -> null
        // When mirroring, the restart note comes after a sentence about mirroring in the meantime.
        status.projection?.transport == ClusterTransport.MIRROR -> say(
            Wording.SENTENCE_PAIR,
            say(Wording.CLUSTER_RESTART_MEANWHILE_MIRRORING),
            say(Wording.CLUSTER_RESTART_DETAIL),
        )
        else -> say(Wording.CLUSTER_RESTART_DETAIL)
    }
}
