package dev.landarex.core.hearing

import dev.landarex.core.ai.AssistantCommand
import dev.landarex.core.ai.AssistantCommands
import dev.landarex.core.ai.BrainOutput
import dev.landarex.core.ai.BrainSchema
import dev.landarex.core.ai.HeardLine
import dev.landarex.core.ai.PremiumAsks
import dev.landarex.core.ai.Proposal
import dev.landarex.core.ai.SchemaResult
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceClass
import dev.landarex.core.voice.VoiceIntent

/**
 * Reads an Armenian transcript into a verdict: a proposal, a refusal, a firm no, or not sure.
 *
 * [HeardCommands] finds the line in what was read, the table supplies refusal text, and
 * [BrainSchema] re-checks the reconstructed command before a proposal is made.
 */
class ArmenianReader(
    private val table: HeardTable,
    private val commands: HeardCommands = HeardCommands(table),
    /** If set, a firm "no" is recognised in readings that are not understood. */
    private val asks: PremiumAsks? = null,
) {
    /**
     * Strict gate naming exactly the comfort intents, with the command ids and slot shapes of
     * [AssistantCommands].
     */
    private val schema = BrainSchema(
        VoiceIntent.entries
            .filter { it.voiceClass == VoiceClass.COMFORT }
            .map {
                AssistantCommand(
                    intent = it,
                    id = AssistantCommands.idOf(it),
                    description = "",
                    slots = AssistantCommands.slotShape(it),
                )
            },
    )

    /** Not understood; marked as declined when [asks] reads the line as a no. */
    private fun notSure(reading: String, ms: Long?) = ArmenianHearing(
        reading = reading,
        declined = asks?.yesOrNo(HeardLine(LANGUAGE, reading)) == false,
        ms = ms,
    )

    /**
     * Turn a heard command into its proposal, or null. The command is rebuilt as the map the
     * brain would have sent and checked against [schema].
     */
    fun proposal(form: HeardCommand.Propose): Proposal? {
        // The keys "propose" and "slots" mirror what the brain sends. This puts a table match
        // through the same strict gate as model output.
        val reconstruction = mapOf<String, Any?>("propose" to form.id, "slots" to form.slots)
        val gate = schema.check(reconstruction)
        // An invalid result, or a valid one that is not a Propose, yields null.
        return (gate as? SchemaResult.Valid)?.let { (it.output as? BrainOutput.Propose)?.proposal }
    }

    /** Read one transcript into its verdict. */
    fun read(reading: String, ms: Long? = null): ArmenianHearing {
        // A null match and a match without a command both end in notSure.
        val match = commands.match(reading)
        return when (val command = match?.command) {
            is HeardCommand.Propose -> {
                val proposal = proposal(command)
                if (proposal != null) {
                    // A feeling match gets a null confidence; any other match passes its score
                    // through as the confidence.
                    ArmenianHearing(
                        reading = reading,
                        // A feeling match carries no confidence.
                        proposal = proposal.copy(trust = if (match.feeling) null else match.score),
                        match = match,
                        ms = ms,
                    )
                } else {
                    // A command the schema rejects is reported as not understood, and its match is
                    // dropped.
                    notSure(reading, ms)
                }
            }

            // The table's own refusal text, or not sure.
            is HeardCommand.Refuse -> {
                // With no refusal text in this language, the verdict is not sure rather than an
                // empty refusal.
                table.refusal(command.name, LANGUAGE)
                    ?.let { ArmenianHearing(reading, refusal = it, match = match, ms = ms) }
                    ?: notSure(reading, ms)
            }

            // declined is set only when asks answers false. Without asks, or with a null answer,
            // it stays false.
            null -> notSure(reading, ms)
        }
    }

    private companion object {
        /** The wire tag of the reader's language. */
        val LANGUAGE = SpeechLanguage.ARMENIAN.wire
    }
}
