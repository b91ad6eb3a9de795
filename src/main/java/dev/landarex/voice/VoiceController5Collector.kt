package dev.landarex.voice

import dev.landarex.hearing.HearingFiles

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class VoiceController5Collector(
    private val controller: VoiceController,
) : FlowCollector<HearingFiles> {

    override suspend fun emit(value: HearingFiles) {
        // update retries the copy if _ui changes at the same time, so other fields survive.
        controller._ui.update { it.copy(hearingFiles = value) }
    }
}
