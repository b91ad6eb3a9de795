/*
 * Turns a recorded SetupState into user-facing text and diagnostics, and decides whether setup
 * must run again. All functions but reasonToRun are when expressions over the state or failure
 * reason with no else, so a new state, stage or reason needs a branch in each. headline and detail
 * build Say values from Wording and Countable keys, with detail handing failures to consequence,
 * while diagnosticFields and diagnosticLine produce fixed English text. needsRun and reasonToRun
 * compare the recorded firmware fingerprint and app build with the current ones; nothing is shared
 * between calls, so they can be called in any order.
 */
package dev.landarex.core.setup

import dev.landarex.core.text.Countable
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import java.time.Instant

/**
 * Stateless, so every function returns the same result for the same arguments.
 */
object SetupPolicy {
    /** The in-a-sentence consequence of a failure, in the user's vocabulary—what stops working, not
     * what the step was called. */
    fun consequence(reason: SetupFailure): Wording =
        when (reason) {
            // Each failure reason maps to exactly one wording key; this when has no else, so
            // adding a SetupFailure will not compile until a line is added here.
            SetupFailure.NO_ADB -> Wording.SETUP_CONSEQUENCE_NO_ADB
            SetupFailure.NO_HELPER -> Wording.SETUP_CONSEQUENCE_NO_HELPER
            SetupFailure.NO_CATALOGUE -> Wording.SETUP_CONSEQUENCE_NO_CATALOGUE
            SetupFailure.PROBES_INCONCLUSIVE -> Wording.SETUP_CONSEQUENCE_PROBES_INCONCLUSIVE
        }

    /** The sentence shown under the headline: what a run read and kept, or what a failure stops. */
    fun detail(state: SetupState): Say =
        when (state) {
            // Running matches with is because it carries a stage, while NeverRun is matched as a
            // single object.
            SetupState.NeverRun -> say(Wording.SETUP_DETAIL_NEVER_RUN)
            is SetupState.Running -> say(Wording.SETUP_DETAIL_RUNNING)
            is SetupState.Succeeded ->
                say(
                    Wording.SENTENCE_PAIR,
                    say(
                        Countable.SETUP_SYMBOLS_READ,
                        state.symbolsReported,
                        state.symbolsReported,
                        state.symbolsUsable,
                        state.deviceIdsRead,
                    ),
                    say(
                        Countable.SETUP_REMAINDER_KEPT,
                        state.parametersTotal - state.parametersMatched,
                        state.parametersTotal - state.parametersMatched,
                    ),
                )
            is SetupState.Failed -> say(consequence(state.reason))
        }

    /** A floor divide for the timestamp, so instants before 1970 round down rather than toward zero. */
    private const val MILLIS_PER_SECOND = 1000L

    /**
     * Keeps whole seconds only, so -1500 ms becomes -2 s rather than -1 s, and 1999 ms becomes 1
     * s; the string is Instant's ISO-8601 form.
     */
    private fun utc(millis: Long): String =
        Instant.ofEpochSecond(
            Math.floorDiv(millis, MILLIS_PER_SECOND),
        ).toString()

    /**
     * Returns label and value pairs in display order; a state with no recorded run or timestamp
     * gives an empty list.
     */
    fun diagnosticFields(state: SetupState): List<Pair<String, String>> =
        when (state) {
            // Neither state has a recorded time, fingerprint or counts to show.
            SetupState.NeverRun,
            is SetupState.Running,
            -> emptyList()
            is SetupState.Succeeded ->
                listOf(
                    "at" to utc(state.atMillis),
                    "symbols reported by the firmware" to state.symbolsReported.toString(),
                    "symbols this build can use" to state.symbolsUsable.toString(),
                    "parameters addressed from this car" to
                        "${state.parametersMatched} of ${state.parametersTotal}",
                    "device ids read" to state.deviceIdsRead.toString(),
                    "on firmware" to state.firmwareFingerprint,
                    "by app build" to state.appBuildIdentity,
                )
            is SetupState.Failed ->
                listOf(
                    "at" to utc(state.atMillis),
                    "on firmware" to state.firmwareFingerprint,
                )
        }

    /**
     * For example, 100 of 120 parameters matched, 40 of 50 symbols usable and 3 ids give
     * "succeeded: 100/120 matched, 40/50 symbols usable, 3 device ids".
     */
    fun diagnosticLine(state: SetupState): String =
        when (state) {
            // Stage and reason are shown by their enum names, not by translated wording.
            SetupState.NeverRun -> "never run"
            is SetupState.Running -> "running: ${state.stage.name}"
            is SetupState.Succeeded ->
                "succeeded: ${state.parametersMatched}/${state.parametersTotal} matched, " +
                    "${state.symbolsUsable}/${state.symbolsReported} symbols usable, " +
                    "${state.deviceIdsRead} device ids"
            is SetupState.Failed ->
                "failed: ${state.reason.name} (${state.detail ?: "no detail"})"
        }

    /** The one-line summary of the setup state: whether this car has been set up. */
    fun headline(state: SetupState): Say =
        when (state) {
            // The headline names the current stage while running; the detail line gives a single
            // running sentence for every stage.
            SetupState.NeverRun -> say(Wording.SETUP_HEADLINE_NEVER_RUN)
            is SetupState.Running ->
                when (state.stage) {
                    SetupStage.CONNECTING_TO_ADB -> say(Wording.SETUP_HEADLINE_CONNECTING)
                    SetupStage.STARTING_HELPER -> say(Wording.SETUP_HEADLINE_STARTING_HELPER)
                    SetupStage.READING_CATALOGUE -> say(Wording.SETUP_HEADLINE_READING_CATALOGUE)
                    SetupStage.MATCHING_ADDRESSES -> say(Wording.SETUP_HEADLINE_MATCHING)
                    SetupStage.SURVEYING_CAPABILITIES -> say(Wording.SETUP_HEADLINE_SURVEYING)
                }
            is SetupState.Succeeded -> say(Countable.SETUP_PARAMETERS_MATCHED, state.parametersTotal, state.parametersMatched, state.parametersTotal)
            is SetupState.Failed -> say(Wording.SETUP_HEADLINE_FAILED)
        }

    /** Whether the current fingerprint and build invalidate what [state] recorded. */
    fun needsRun(
        state: SetupState,
        firmwareFingerprint: String,
        appBuildIdentity: String,
    ): Boolean =
        when (state) {
            // A run in progress never asks for another; a failed or absent run always does.
            SetupState.NeverRun -> true
            is SetupState.Running -> false
            is SetupState.Failed -> true
            is SetupState.Succeeded ->
                state.firmwareFingerprint != firmwareFingerprint ||
                    state.appBuildIdentity != appBuildIdentity
        }

    /** Why the setup would run now, named in the state's own terms. */
    fun reasonToRun(
        state: SetupState,
        firmwareFingerprint: String,
        appBuildIdentity: String,
    ): Say =
        when {
            // Checks go in order, so the first matching reason wins.
            state is SetupState.NeverRun -> say(Wording.SETUP_REASON_NEVER_RUN)
            // A failure is reported as the reason even when the firmware or build has also
            // changed.
            state is SetupState.Failed -> say(Wording.SETUP_REASON_LAST_FAILED)
            // When both the firmware and the build differ, only the firmware change is reported.
            state is SetupState.Succeeded && state.firmwareFingerprint != firmwareFingerprint ->
                say(Wording.SETUP_REASON_FIRMWARE_CHANGED)
            // Reached only when the firmware matches; if both also match, or the state is Running,
            // the else branch reports a run on request.
            state is SetupState.Succeeded && state.appBuildIdentity != appBuildIdentity ->
                say(Wording.SETUP_REASON_APP_UPDATED)
            else -> say(Wording.SETUP_REASON_ON_REQUEST)
        }
}
