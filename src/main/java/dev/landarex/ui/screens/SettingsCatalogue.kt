package dev.landarex.ui.screens

import android.content.Context
import dev.landarex.R
import dev.landarex.core.licence.FeatureAccess
import java.util.Locale

/**
 * Titles are stored as resource ids and resolved only at search time, so results follow the
 * current language.
 */
object SettingsCatalogue {

    /**
     * Every setting the search can find, in list order.
     */
    val ENTRIES: List<SettingEntry> = listOf(
        SettingEntry(R.string.s_settings_this_car, SettingsCategory.CAR),
        SettingEntry(R.string.s_settings_car_photo, SettingsCategory.CAR),
        SettingEntry(R.string.s_settings_capacity, SettingsCategory.CAR),

        SettingEntry(R.string.s_settings_tariffs, SettingsCategory.ENERGY),
        SettingEntry(R.string.s_tariff_currency, SettingsCategory.ENERGY),

        SettingEntry(R.string.s_settings_cluster, SettingsCategory.DISPLAY),
        SettingEntry(R.string.s_settings_hud, SettingsCategory.DISPLAY),

        SettingEntry(R.string.s_settings_language, SettingsCategory.APPEARANCE),
        SettingEntry(R.string.s_settings_theme, SettingsCategory.APPEARANCE),

        SettingEntry(R.string.s_settings_autostart, SettingsCategory.STARTUP),
        SettingEntry(R.string.s_selfstart_title, SettingsCategory.STARTUP),

        SettingEntry(R.string.s_settings_data, SettingsCategory.DATA),
        SettingEntry(R.string.s_data_backup_title, SettingsCategory.DATA),
        SettingEntry(R.string.s_data_export_title, SettingsCategory.DATA),
        SettingEntry(R.string.s_data_restore_title, SettingsCategory.DATA),

        SettingEntry(R.string.s_settings_share_title, SettingsCategory.SHARING),
        SettingEntry(R.string.s_diagnostics, SettingsCategory.SHARING),

        SettingEntry(R.string.l_settings_licence, SettingsCategory.LICENCE),

        SettingEntry(R.string.up_settings_updates, SettingsCategory.UPDATES),
        SettingEntry(R.string.up_check_now, SettingsCategory.UPDATES),
    )

    /**
     * [ENTRIES] matching [query], in list order.
     *
     * The query is read under the locale **displaying** the text, and so is the text. An entry
     * matches when its own title or its category's title contains the query.
     *
     * [access] decides what may be found. It defaults to [FeatureAccess.ALL].
     */
    fun matching(query: String, context: Context, access: FeatureAccess = FeatureAccess.ALL): List<SettingEntry> {
        // Uses the first configured locale, falling back to the default when the list is empty.
        // The query and the text are lowercased under the same locale, because lowercasing is
        // locale-dependent: in Turkish, "I" lowercases to a dotless "ı".
        val locale = context.resources.configuration.locales.let { if (it.isEmpty) null else it }?.get(0)
            ?: Locale.getDefault()
        // Trimming happens first, so a query of only spaces becomes empty and finds nothing.
        val q = query.trim().lowercase(locale)
        // An empty query matches nothing.
        if (q.isEmpty()) return emptyList()
        // The access filter runs before any string lookup, so hidden entries are never resolved.
        // Each entry appears at most once, in ENTRIES order, even when both titles match. A query
        // matching a category title returns every visible entry in that category.
        return ENTRIES
            .filter { it.shownWith(access) }
            .filter { entry ->
                context.getString(entry.title).lowercase(locale).contains(q) ||
                    context.getString(entry.category.title).lowercase(locale).contains(q)
            }
    }
}
