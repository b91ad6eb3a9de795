/*
 * Exposes the controller's voice session state and forwards each UI action to it. Only starting a
 * session goes through the router, tagged as an on-screen entry; every other call goes straight to
 * the controller. The view model keeps no session state of its own, so the controller decides what
 * each call changes.
 */
package dev.landarex.ui

import androidx.lifecycle.ViewModel
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.voice.VoiceController
import dev.landarex.voice.VoiceSessionRouter
import dev.landarex.voice.VoiceUiState
import kotlinx.coroutines.flow.StateFlow

/**
 * Binds the voice UI to [VoiceController] and [VoiceSessionRouter].
 */
class VoiceViewModel(
    private val controller: VoiceController,
    private val router: VoiceSessionRouter,
) : ViewModel() {
    /**
     * This is the controller's own flow reference, so collectors such as the session panel see
     * every controller update directly.
     */
    val ui: StateFlow<VoiceUiState> = controller.ui

    /**
     * The router, not the controller, handles the press and is told it came from the on-screen
     * control.
     */
    fun start() { router.onPress(VoiceEntry.ON_SCREEN) }

    fun cancel() { controller.cancelSession() }

    fun retryDownload() { controller.retryModelDownload() }

    fun setEnabled(value: Boolean) { controller.setEnabled(value) }

    fun setVoiceLanguage(language: SpeechLanguage) { controller.setVoiceLanguage(language) }

    fun setRussianVoice(voice: RussianVoice) { controller.setRussianVoice(voice) }

    fun setVoiceCommand(command: VoiceCommand, enabled: Boolean) { controller.setVoiceCommand(command, enabled) }

    fun setWakeWord(enabled: Boolean) { controller.setWakeWord(enabled) }

    fun downloadArmenianHearing() { controller.downloadArmenianHearing() }

    fun deleteArmenianHearing() { controller.deleteArmenianHearing() }

    fun cancelArmenianHearing() { controller.cancelArmenianHearing() }

    fun debugInject(transcript: String) { controller.debugInjectTranscript(transcript) }

    fun debugInjectReply(reply: String) { controller.debugInjectReply(reply) }
}
