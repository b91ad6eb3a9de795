package dev.landarex.core.cluster

/**
 * The user's saved choices as a whole, held as an immutable value so every setter is a pure
 * function.
 *
 * [looks] holds an entry only for the modes the user actually customised: absence means
 * "the default look".
 */
data class DashboardSettings(val looks: Map<DriveLook, ModeLook> = emptyMap()) {

    /**
     * An absent mode gets a fresh ModeLook, matching the rule that absence means the default look.
     */
    fun lookFor(mode: DriveLook): ModeLook = looks[mode] ?: ModeLook()

    /**
     * Replaces any earlier look for the mode and leaves the receiver unchanged.
     */
    fun with(mode: DriveLook, look: ModeLook): DashboardSettings = copy(looks = looks + (mode to look))

    /**
     * The one wire format, read back by [decode].
     *
     * `mode=theme;palette` joined by `|`, the palette being the colours of every
     * [PaletteRole] joined by `,`.
     */
    fun encode(): String = DriveLook.entries
        .mapNotNull { mode ->
            looks[mode]?.let {
                // A mode without a palette encodes as nothing after the ';', which decode reads
                // back as no palette.
                val palette = it.palette?.let { p -> PaletteRole.entries.joinToString(",") { role -> p[role] } } ?: ""
                "${mode.key}=${it.themeId ?: ""};$palette"
            }
        }
        .joinToString("|")

    companion object {

        // Theme ids are restricted to a safe shape before they are used.
        private val THEME_ID = Regex("^[A-Za-z0-9_-]{1,40}$")

        /** Reads [encode]'s output back, skipping entries whose mode it does not recognise. */
        fun decode(encoded: String?): DashboardSettings {
            // Null or blank input means no mode has been customised.
            if (encoded.isNullOrBlank()) return DashboardSettings()
            val out = LinkedHashMap<DriveLook, ModeLook>()
            for (entry in encoded.split('|')) {
                // A missing or unknown mode key skips the entry. A later duplicate key overwrites
                // the earlier look.
                val mode = DriveLook.ofKey(entry.substringBefore('=', "")) ?: continue
                val value = entry.substringAfter('=', "")
                // An id that does not have the safe shape is treated as "no theme".
                val theme = value.substringBefore(';', value).takeIf { it.matches(THEME_ID) }
                // Missing or malformed colours mean "no palette".
                val colours = value.substringAfter(';', "").split(',')
                val palette = if (colours.size == PaletteRole.entries.size)
                    DashPalette.of(colours[0], colours[1], colours[2], colours[3]) else null
                out[mode] = ModeLook(theme, palette)
            }
            return DashboardSettings(out)
        }

        /** Whether [id] has the shape of a theme id. */
        fun isThemeId(id: String?): Boolean = id != null && id.matches(THEME_ID)
    }
}
