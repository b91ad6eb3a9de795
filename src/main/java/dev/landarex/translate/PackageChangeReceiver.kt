package dev.landarex.translate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** On a package change, reschedules the home refresh for one second later. */
internal class PackageChangeReceiver(private val feature: TranslationFeature) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        feature.onMain {
            // Removing before posting folds a burst of package broadcasts into one refresh, one
            // second after the last.
            feature.main.removeCallbacks(feature.homeRefreshLater)
            feature.main.postDelayed(feature.homeRefreshLater, 1_000L)
        }
    }
}
