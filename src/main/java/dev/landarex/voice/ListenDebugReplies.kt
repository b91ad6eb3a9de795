package dev.landarex.voice

import dev.landarex.core.voice.VoiceEvent

/**
 * Takes the next debug reply in place of a heard utterance.
 */
private suspend fun VoiceController.listenDebugReplies(): VoiceEvent.Heard =
    VoiceEvent.Heard(debugReplies.receive())
