/*
 * Dispatches a no-argument action by classId. Ids 0 and 2 to 6 each call one feature method, id 1
 * repeats the Armenian re-read check, and any other id reschedules the home refresh.
 */
package dev.landarex.translate

import dev.landarex.core.translate.OverlayLanguage

/** Runs one of the feature's actions, chosen by [classId]. */
internal class TranslationFeatureAction(private val feature: TranslationFeature, private val classId: Int) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> feature.onHomeRefresh()
        1 -> {
            val svc = feature.service
            // Reads only when the overlay is wanted, Armenian is selected, and both the service
            // and the current screen are set; otherwise nothing happens.
            if (feature.wanted && feature.prefs.language == OverlayLanguage.ARMENIAN
                && svc != null && feature.current != null) feature.read(svc)
            Unit
        }
        2 -> feature.onOverlayReady()
        3 -> feature.onSettingsChanged()
        4 -> feature.onTick()
        5 -> feature.onDismiss()
        6 -> feature.onScreenChanged()
        else -> {
            // Drops any pending refresh before posting, so repeated triggers push it back rather
            // than queue several.
            feature.main.removeCallbacks(feature.homeRefreshLater)
            feature.main.postDelayed(feature.homeRefreshLater, 1_000L)
            Unit
        }
    }
}
