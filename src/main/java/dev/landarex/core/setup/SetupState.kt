package dev.landarex.core.setup

import dev.landarex.core.text.Trace

/**
 * Where the car's setup stands: never run, running at a [SetupStage], or the record of the last
 * finished run. [SetupPolicy] turns it into words; nothing here decides anything.
 */
sealed interface SetupState {
    data object NeverRun : SetupState

    data class Running(val stage: SetupStage) : SetupState

    /** What a finished run read and kept, and on which firmware and app build it ran. */
    data class Succeeded(
        val firmwareFingerprint: String,
        val appBuildIdentity: String,
        val atMillis: Long,
        val symbolsReported: Int,
        val symbolsUsable: Int,
        val parametersMatched: Int,
        val parametersTotal: Int,
        val deviceIdsRead: Int,
    ) : SetupState

    data class Failed(
        val firmwareFingerprint: String,
        val atMillis: Long,
        val reason: SetupFailure,
        val detail: Trace? = null,
    ) : SetupState
}
