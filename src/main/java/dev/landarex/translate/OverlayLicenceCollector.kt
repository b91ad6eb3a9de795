package dev.landarex.translate

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/** Spec 17: the overlay is behind the licence. Losing the feature turns it off now; getting it
 *  back turns it on, but only if the user's switch is on. Runs on main. */
internal class OverlayLicenceCollector(private val feature: TranslationFeature) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        feature.onMain {
            when {
                // Turning off ignores the user's switch, so losing the licence always stops a
                // running overlay.
                !value && feature.wanted -> {
                    Log.i("LandaRex.translate", "the licence no longer includes the overlay (spec 17); it stops")
                    feature.disableNow()
                }
                // The wanted check keeps a repeated true from enabling again.
                value && feature.prefs.enabled && !feature.wanted -> feature.enableNow()
                else -> {}
            }
        }
    }
}
