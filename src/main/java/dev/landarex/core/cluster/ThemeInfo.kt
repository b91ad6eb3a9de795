package dev.landarex.core.cluster

/**
 * Theme descriptor.
 *
 * Names and descriptions are keyed by language code (`"en"`, `"de"`, `"zh"`, ...);
 * `"en"` serves as the fallback language.
 *
 * `defaults` holds a per-mode preset palette, which per-look settings in
 * [DashboardSettings] can override.
 */
data class ThemeInfo(
    val id: String,
    val names: Map<String, String>,
    val descriptions: Map<String, String> = emptyMap(),
    val defaults: Map<DriveLook, DashPalette> = emptyMap(),
    /** Map-screen anchor window declared by the theme, or null when it reported none. */
    val mapRect: MapRect? = null,
) {
    /** Picks the localized name for [lang]; falls back to English, then the first entry, then [id]. */
    fun nameIn(lang: String): String =
        names[lang] ?: names[ENGLISH] ?: names.values.firstOrNull() ?: id

    /**
     * Picks the localized description for [lang]; falls back to English, then the first
     * entry; null when there are no descriptions at all.
     */
    fun descriptionIn(lang: String): String? =
        descriptions[lang] ?: descriptions[ENGLISH] ?: descriptions.values.firstOrNull()

    private companion object {
        // Second step of both lookups: tried after the requested language and before whichever
        // entry the map yields first.
        const val ENGLISH = "en"
    }
}
