package dev.landarex.translate

import dev.landarex.core.translate.OverlayLanguage
import kotlinx.coroutines.flow.FlowCollector

/** On each dictionary state change, reads the screen again on main when the Armenian overlay is showing. */
internal class DictionaryStateCollector(private val feature: TranslationFeature) : FlowCollector<DictionaryState> {
    /**
     * The state itself is unused; any change only triggers the same guarded reread as action 1.
     */
    override suspend fun emit(state: DictionaryState) {
        feature.onMain {
            val svc = feature.service
            if (feature.wanted && feature.prefs.language == OverlayLanguage.ARMENIAN
                && svc != null && feature.current != null) feature.read(svc)
        }
    }
}
