package dev.landarex.ui.screens

import androidx.annotation.StringRes
import dev.landarex.R
import dev.landarex.core.licence.FeatureAccess

/** One searchable setting. */
data class SettingEntry(
    /** Resolved with the resources of wherever the text is shown. */
    @StringRes val title: Int,
    val category: SettingsCategory,
) {
    /**
     * Whether this entry is part of what [access] is allowed to show.
     */
    fun shownWith(access: FeatureAccess): Boolean {
        // The category check comes first, so a hidden category hides all its entries whatever
        // their own flag says.
        if (!category.shownWith(access)) return false
        // Gates are keyed by title resource id. Car photo and capacity share a single flag.
        return when (title) {
            R.string.s_settings_car_photo, R.string.s_settings_capacity ->
                access.carPhotoAndCapacity
            R.string.s_settings_cluster -> access.clusterCard
            R.string.s_settings_hud -> access.hudCard
            R.string.s_settings_share_title -> access.catalogueSharing
            // Everything else follows its category alone.
            else -> true
        }
    }
}
