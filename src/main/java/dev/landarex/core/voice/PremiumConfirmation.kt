package dev.landarex.core.voice

import dev.landarex.core.ai.AssistantCommands
import dev.landarex.core.ai.HeardLine
import dev.landarex.core.ai.PremiumAsks
import dev.landarex.core.ai.ReplyReading
import dev.landarex.core.text.Say

/**
 * Decides how the spoken answers to a premium confirmation question read.
 *
 * Russian lines go through [ConfirmationClassifier]; lines in other languages are read by
 * [PremiumAsks] against the sentence that was asked.
 */
object PremiumConfirmation {

    /**
     * What a classified answer means. A spoken number confirms only when it is one of the
     * numbers in the prompt; otherwise its fallback input decides.
     */
    private fun reading(input: ConfirmationInput, say: Say): ReplyReading = when (input) {
        ConfirmationInput.Cancel -> ReplyReading.CANCEL
        ConfirmationInput.Affirm, ConfirmationInput.ContentMatch -> ReplyReading.CONFIRM
        is ConfirmationInput.SaidNumber -> if (input.value in ConfirmationMachine.numbersIn(say)) {
            ReplyReading.CONFIRM
        } else {
            // A number missing from the prompt falls back, possibly through further SaidNumber
            // layers.
            reading(input.otherwise, say)
        }
        is ConfirmationInput.NewCommand, ConfirmationInput.Unclear -> ReplyReading.UNCLEAR
    }

    private fun russian(text: String, executable: CommandPlan.Executable, thresholds: ConfidenceThresholds): ReplyReading =
        reading(
            input = ConfirmationClassifier.classify(executable.intent, text, thresholds),
            say = executable.prompt,
        )

    /** The reading settled on and the heard line it came from, if any. */
    data class Decision(val reading: ReplyReading, val line: String?)

    /**
     * Reads each heard line in its own language and settles on the first reading, in
     * [ReplyReading] order, that any line produced. With no lines the answer is unclear.
     */
    fun decide(
        lines: List<HeardLine>,
        plan: CommandPlan.Executable,
        asks: PremiumAsks,
        thresholds: ConfidenceThresholds = ConfidenceThresholds.DEFAULT,
    ): Decision {
        val id = AssistantCommands.idOf(plan.intent)

        // Computed once and shared by every non-Russian line.
        val asked = asks.asked(id, plan)

        val reads = lines.map { line ->
            line to when (line.lang) {
                // Matched on the wire tag. Any other tag, including an unknown one, goes to asks.
                SpeechLanguage.RUSSIAN.wire -> russian(line.text, plan, thresholds)
                else -> asks.read(line, id, asked)
            }
        }

        // Precedence follows ReplyReading's declaration order. The earliest entry that any line
        // produced wins, so reordering entries changes the result when lines disagree.
        for (reading in ReplyReading.entries) {
            val chosen = reads.firstOrNull { it.second == reading } ?: continue
            return Decision(
                reading = reading,
                line = chosen.first.text,
            )
        }

        // Reached only when lines is empty, since every line yields some reading.
        return Decision(
            reading = ReplyReading.UNCLEAR,
            line = null,
        )
    }
}
