package dev.landarex.voice

import dev.landarex.core.voice.VoiceCommand

/**
 * One voice command toggle: the command, whether it is on, and whether it is available.
 */
data class VoiceCommandToggle(
    val command: VoiceCommand,
    val on: Boolean,
    val available: Boolean,
)
