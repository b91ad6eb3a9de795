/*
 * Filters a Long flow to values strictly above before: with before = 5, emissions 4, 5, 6 deliver
 * only 6.
 */
package dev.landarex.voice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VoiceController9FilterFlow(
    private val flow: Flow<Long>,
    private val before: Long,
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(VoiceController9FilterCollector(collector, before))
    }
}
