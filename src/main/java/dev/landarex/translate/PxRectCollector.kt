/*
 * Bridges a flow of rectangle lists to the feature: each emitted list is passed unchanged to
 * onWidgetPlaced through onMain.
 */
package dev.landarex.translate

import dev.landarex.core.translate.PxRect
import kotlinx.coroutines.flow.FlowCollector

/** Applies each widget placement on main. */
internal class PxRectCollector(private val feature: TranslationFeature) : FlowCollector<List<PxRect>> {
    override suspend fun emit(value: List<PxRect>) {
        feature.onMain { feature.onWidgetPlaced(value) }
    }
}
