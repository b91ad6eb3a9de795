package dev.landarex.core.ai

import dev.landarex.core.voice.VoiceIntent

/**
 * A command the assistant may choose: its intent, id, description and slot shape.
 */
data class AssistantCommand(
    val intent: VoiceIntent,
    val id: String,
    val description: String,
    val slots: SlotShape,
)
