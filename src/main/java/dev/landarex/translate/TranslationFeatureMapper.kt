/*
 * Dispatches one value to a static mapper by classId. The argument is cast to the type that mapper
 * takes, so a value of the wrong type throws when invoked.
 */
package dev.landarex.translate

import android.content.Context
import dev.landarex.core.translate.CarTextsSummary
import dev.landarex.core.translate.Occluder

/** Maps one value through one of the static mappers, chosen by [classId]. */
internal class TranslationFeatureMapper(private val classId: Int) : (Any?) -> Any? {
    /**
     * Any classId above 4 falls through to onOccluder.
     */
    override fun invoke(o: Any?): Any? = when (classId) {
        0 -> TranslationFeature.onMiss(o as TranslationFeature.Miss)
        1 -> harvestPackageLabel(o as CarTextsSummary.Package)
        2 -> OverlayFace.contextFace(o as Context)
        3 -> TranslationFeature.onEntryMapped(o as Map.Entry<*, *>)
        4 -> TranslationFeature.onEntryFiltered(o as Map.Entry<*, *>)
        else -> TranslationFeature.onOccluder(o as Occluder)
    }
}
