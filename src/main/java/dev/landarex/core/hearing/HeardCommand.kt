package dev.landarex.core.hearing

/** A command heard in an utterance: a proposal with its slots, or a named refusal. */
sealed interface HeardCommand {
    /**
     * Slots are kept as parsed and may hold null values.
     */
    data class Propose(val id: String, val slots: Map<String, Any?>) : HeardCommand
    data class Refuse(val name: String) : HeardCommand
}
