/*
 * Adapts a Boolean collector to FeatureAccess values, forwarding each value's voice flag and
 * suspending until downstream handling returns.
 */
package dev.landarex.voice

import dev.landarex.core.licence.FeatureAccess

import kotlinx.coroutines.flow.FlowCollector

class VoiceController8VoiceCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<FeatureAccess> {

    override suspend fun emit(value: FeatureAccess) {
        collector.emit(value.voice)
    }
}
