/*
 * Restores the voice button on every emitted Long, ignoring the value itself.
 */
package dev.landarex.voice

import kotlinx.coroutines.flow.FlowCollector

internal class VoiceController9Collector(
    private val controller: VoiceController,
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        controller.restoreVoiceButton()
    }
}
