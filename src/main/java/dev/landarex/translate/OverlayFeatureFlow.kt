package dev.landarex.translate

import dev.landarex.core.licence.FeatureAccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** [FeatureAccess.overlay], on its own — what the [TranslationFeature] lifecycle reacts to. */
internal class OverlayFeatureFlow(private val upstream: Flow<FeatureAccess>) : Flow<Boolean> {
    /**
     * Each collect starts a new upstream collection; equal values aren't filtered, so collectors
     * may see repeats.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) { upstream.collect(OverlayFeatureCollector(collector)) }
}
