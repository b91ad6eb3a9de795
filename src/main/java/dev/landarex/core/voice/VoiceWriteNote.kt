package dev.landarex.core.voice

import dev.landarex.core.car.WriteOutcome
import dev.landarex.core.safety.WriteReport

/** One write as the voice layer reports it: what was sent, and what came back. */
data class VoiceWriteNote(
    val action: String,
    val value: Int,
    val answer: WriteOutcome?,
) {
    /** "action=value -> answer". The answer is the outcome's name in lower case, or "refused". */
    fun render(): String = "$action=$value -> ${answerWord()}"

    /**
     * A null answer only comes from a refused write, which never reached the car.
     */
    fun answerWord(): String = answer?.name?.lowercase() ?: "refused"

    companion object {
        /**
         * Refused writes keep their action and value, so the line still shows what would have been
         * sent.
         */
        fun of(report: WriteReport): VoiceWriteNote = when (report) {
            is WriteReport.Dispatched -> VoiceWriteNote(report.action, report.value, report.outcome)
            is WriteReport.Refused -> VoiceWriteNote(report.action, report.value, null)
        }
    }
}
