package dev.landarex.core.cluster

/**
 * Bundle of themes, plus the resolvers the dashboard layer needs to pick a theme's
 * map rect and palette for a given look.
 */
data class ThemeCatalogue(
    val themes: List<ThemeInfo>,
) {
    val isEmpty: Boolean get() = themes.isEmpty()

    /**
     * Map anchor rect the [mode] look should seat the central map inside, or null when
     * the selected theme is unknown, didn't report one, or reported an unusable one.
     *
     * Resolves the look's theme id through [resolve], like [paletteFor].
     */
    fun mapRectFor(settings: DashboardSettings, mode: DriveLook): MapRect? =
        resolve(settings.lookFor(mode).themeId)?.mapRect?.takeIf { it.isUsable }

    /**
     * The first usable [MapRect] of any mode's resolved theme in [settings], preferring
     * [current] and then falling back to the fixed [DriveLook] order.
     */
    fun nestedMapRect(settings: DashboardSettings, current: DriveLook): MapRect? =
        mapRectFor(settings, current)
            ?: DriveLook.entries.firstNotNullOfOrNull { mapRectFor(settings, it) }

    /**
     * Effective colours for [mode]. A valid per-look override wins, then the theme's
     * declared defaults for this mode, then [FALLBACK_PALETTE].
     */
    fun paletteFor(settings: DashboardSettings, mode: DriveLook): DashPalette {
        val lk = settings.lookFor(mode)
        // An override that fails isValid is skipped rather than returned, so the look falls
        // through to its theme's default for this mode.
        val fromOverride = lk.palette?.takeIf { it.isValid }
        if (fromOverride != null) return fromOverride
        val info = resolve(lk.themeId)
        // Whether the theme is unknown or just has no preset for this mode, the result is
        // FALLBACK_PALETTE, so this never returns null.
        val fromTheme = info?.defaults?.get(mode)
        if (fromTheme != null) return fromTheme
        return FALLBACK_PALETTE
    }

    /**
     * Resolve a theme id to a known [ThemeInfo] in this catalogue, or null when no
     * registered theme matches.
     *
     * Delegates to [DashboardDefaults.resolveId] against the ids of [themes], then
     * returns the theme with the resolved id.
     */
    fun resolve(themeId: String?): ThemeInfo? {
        // If several themes share the resolved id, only the first in list order is returned.
        val resolved = DashboardDefaults.resolveId(themeId, themes.map { it.id }) ?: return null
        return themes.firstOrNull { it.id == resolved }
    }

    companion object {
        val EMPTY = ThemeCatalogue(themes = emptyList())

        /** Last-resort palette used when neither the look nor its theme provides one. */
        val FALLBACK_PALETTE = DashPalette(
            "#3B82F6",
            "#E5E7EB",
            "#0B0F14",
            "#FFFFFF",
        )
    }
}
