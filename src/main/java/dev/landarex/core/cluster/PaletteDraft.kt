package dev.landarex.core.cluster

/**
 * The working copy of a palette the drive-mode grid is editing. [working] starts as [start], the
 * palette currently in effect for the mode. [own] is the palette the mode resolves to without a
 * stored override, so [toStore] returns `null` (clearing the stored override) exactly while the
 * working copy equals [own].
 */
data class PaletteDraft(
    val start: DashPalette,
    val own: DashPalette,
    val working: DashPalette = start,
) {
    /** The working copy is the mode's own palette, so there is no override to keep. */
    val isOwn: Boolean get() = working == own

    /** The palette to store as the override, or `null` when the working copy is the mode's own palette. */
    fun toStore(): DashPalette? = working.takeUnless { isOwn }

    /** The working colours of every role that differs from [start]. */
    fun used(): List<String> =
        PaletteRole.entries
            .filter { working[it] != start[it] }
            .map { working[it] }

    /**
     * Sets one role in the working copy only; start and own stay fixed, so used and isOwn keep
     * comparing against them.
     */
    fun with(role: PaletteRole, hex: String): PaletteDraft = copy(working = working.with(role, hex))

    /** Puts the working copy back to [own]. */
    fun reset(): PaletteDraft = copy(working = own)

    companion object {
        /**
         * Draft for [mode]: [start] is the palette the stored settings resolve to, [own] the palette
         * they resolve to once the mode's stored palette is cleared.
         */
        fun of(catalogue: ThemeCatalogue, settings: DashboardSettings, mode: DriveLook): PaletteDraft {
            // The own palette comes from the settings with this mode's stored palette set to null,
            // which is what the mode falls back to without an override.
            val own = catalogue.paletteFor(
                settings.with(mode, settings.lookFor(mode).copy(palette = null)),
                mode,
            )
            // The working copy defaults to start, so a new draft has no used colours.
            return PaletteDraft(start = catalogue.paletteFor(settings, mode), own = own)
        }
    }
}
