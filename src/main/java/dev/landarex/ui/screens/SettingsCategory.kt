package dev.landarex.ui.screens

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.R
import dev.landarex.core.licence.FeatureAccess
import dev.landarex.ui.Destination
import dev.landarex.ui.theme.CarIcons

/**
 * The categories of the Settings list, in list order (the order of [SettingsCatalogue.ENTRIES]).
 */
enum class SettingsCategory(
    @StringRes val title: Int,
    val icon: ImageVector,
    /** A page outside Settings that the category opens instead of its own pane; none does yet. */
    val opensAt: Destination? = null,
) {
    CAR(R.string.s_settings_category_car, CarIcons.vehicle),
    ENERGY(R.string.s_settings_category_energy, CarIcons.cost),
    DISPLAY(R.string.s_nav_display, CarIcons.display),
    APPEARANCE(R.string.s_settings_category_appearance, CarIcons.appearance),
    STARTUP(R.string.s_settings_category_startup, CarIcons.power),
    DATA(R.string.s_settings_category_data, CarIcons.backup),
    SHARING(R.string.s_settings_category_sharing, CarIcons.diagnostics),
    LICENCE(R.string.l_settings_licence, CarIcons.key),
    UPDATES(R.string.up_settings_updates, CarIcons.update),
    ;

    /** Whether [access] shows this category: the FeatureAccess flag named for its cards. */
    fun shownWith(access: FeatureAccess): Boolean =
        when (this) {
            CAR -> access.carSetup
            ENERGY, DATA -> access.energyAndData
            DISPLAY -> access.displayPage
            STARTUP -> access.autoStart
            // Appearance, sharing (diagnostics and support), licence and updates show with no features.
            APPEARANCE, SHARING, LICENCE, UPDATES -> true
        }
}
