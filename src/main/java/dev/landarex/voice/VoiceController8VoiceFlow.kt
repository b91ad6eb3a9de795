/*
 * Presents a FeatureAccess flow as a flow of voice flags; each collect call collects the source
 * again through a new adapter.
 */
package dev.landarex.voice

import dev.landarex.core.licence.FeatureAccess

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VoiceController8VoiceFlow(
    private val flow: Flow<FeatureAccess>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(VoiceController8VoiceCollector(collector))
    }
}
