/*
 * Turns each premium flag into the languages the UI offers and the language it actually uses, and
 * writes both into the controller's UI state.
 */
package dev.landarex.voice

import dev.landarex.core.voice.VoiceLanguages

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Refreshes the offered and effective speech languages when premium access changes.
internal class VoiceController7Collector(
    private val controller: VoiceController,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // The update helper can re-run this block if another writer changes the state first, so
        // the stored preference is read again on each attempt.
        controller._ui.update { state ->
            val offered = VoiceLanguages.offered(value)
            state.copy(
                language = VoiceLanguages.effective(controller.prefs.voiceLanguage, value),
                languages = offered,
            )
        }
    }
}
