/*
 * Copies each emitted microphone permission flag into the controller's UI state as micAllowed,
 * leaving every other field unchanged.
 */
package dev.landarex.voice

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class VoiceController6Collector(
    private val controller: VoiceController,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        controller._ui.update { it.copy(micAllowed = value) }
    }
}
