package dev.landarex.voice

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors each model state into the UI state.
 */
internal class VoiceController1Collector(
    private val controller: VoiceController,
) : FlowCollector<ModelState> {

    override suspend fun emit(value: ModelState) {
        // Only modelState changes; copy carries every other UI field over.
        controller._ui.value = controller._ui.value.copy(modelState = value)
        // A ready model is preloaded only while voice is switched on.
        if (value is ModelState.Ready && controller.voiceOn) {
            controller.warmModel.preload()
        }
    }
}
