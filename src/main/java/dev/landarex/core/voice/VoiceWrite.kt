package dev.landarex.core.voice

/**
 * One write sent to the car: the action's name and its value.
 */
data class VoiceWrite(
    val action: String,
    val value: Int,
)
