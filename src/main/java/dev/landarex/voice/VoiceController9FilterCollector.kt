package dev.landarex.voice

import kotlinx.coroutines.flow.FlowCollector

// Passes on only values later than the given starting point.
class VoiceController9FilterCollector(
    private val collector: FlowCollector<Long>,
    private val before: Long,
) : FlowCollector<Long> {

    /**
     * Strict comparison: a value equal to before is dropped as well.
     */
    override suspend fun emit(value: Long) {
        if (value > before) {
            collector.emit(value)
        }
    }
}
