/*
 * Narrows each FeatureAccess value to its overlay flag and forwards it to the wrapped Boolean
 * collector.
 */
package dev.landarex.translate

import dev.landarex.core.licence.FeatureAccess
import kotlinx.coroutines.flow.FlowCollector

internal class OverlayFeatureCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<FeatureAccess> {
    override suspend fun emit(value: FeatureAccess) { collector.emit(value.overlay) }
}
