package dev.landarex.core.voice

import dev.landarex.core.helper.PrivilegedOutcome

/**
 * The read-back evidence of the three assistant defaults. Each slot is the typed
 * [PrivilegedOutcome] of one key.
 */
data class AssistantReadout(
    val assistant: PrivilegedOutcome,
    val voiceInteractionService: PrivilegedOutcome,
    val voiceRecognitionService: PrivilegedOutcome,
) {
    /**
     * Renders the evidence to one string: the three encoded [PrivilegedOutcome] strings joined by
     * [RECORD] in key order.
     */
    fun encode(): String = listOf(assistant, voiceInteractionService, voiceRecognitionService)
        .joinToString(RECORD.toString()) { it.encode() }

    /**
     * The captured value of the three keys as an [AssistantCapture]: a key that read
     * [PrivilegedOutcome.Done] contributes its readback, and any other outcome contributes `null`.
     */
    fun toCapture(): AssistantCapture = AssistantCapture(
        assistant = value(assistant),
        voiceInteractionService = value(voiceInteractionService),
        voiceRecognitionService = value(voiceRecognitionService),
    )

    companion object {
        /** The record separator the three keys' encoded outcomes are joined with. */
        const val RECORD: Char = '\u001E'

        /** Decodes an evidence string back into its three typed slots, in key order. */
        fun decode(encoded: String?): AssistantReadout {
            val fields = encoded?.split(RECORD).orEmpty()
            fun at(index: Int) = PrivilegedOutcome.decode(fields.getOrNull(index))
            return AssistantReadout(at(0), at(1), at(2))
        }

        /**
         * The captured value of one slot: the trimmed readback of a [PrivilegedOutcome.Done], or
         * `null` for every other outcome and for an empty or `"null"` readback.
         */
        fun value(outcome: PrivilegedOutcome): String? = (outcome as? PrivilegedOutcome.Done)
            ?.readBack?.trim()?.takeUnless { it.isEmpty() || it == "null" }
    }
}
