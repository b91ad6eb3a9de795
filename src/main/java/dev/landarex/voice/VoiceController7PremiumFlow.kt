/*
 * Presents a FeatureAccess flow as a flow of premiumAssistant flags; each collect call collects
 * the source again through a new adapter.
 */
package dev.landarex.voice

import dev.landarex.core.licence.FeatureAccess

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VoiceController7PremiumFlow(
    private val flow: Flow<FeatureAccess>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(VoiceController7PremiumCollector(collector))
    }
}
