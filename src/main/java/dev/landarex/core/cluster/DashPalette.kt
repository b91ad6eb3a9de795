package dev.landarex.core.cluster

// --- Palette -----------------------------------------------------------------

/**
 * The dashboard's four colours, one per [PaletteRole].
 */
public data class DashPalette(
    val accent: String,
    val secondary: String,
    val background: String,
    val text: String,
) {
    /** The colour for one [role]. */
    public operator fun get(role: PaletteRole): String = when (role) {
        // The when has no else branch, so adding a PaletteRole stops compilation here and in
        // with() until the new role is mapped.
        PaletteRole.ACCENT -> accent
        PaletteRole.SECONDARY -> secondary
        PaletteRole.BACKGROUND -> background
        PaletteRole.TEXT -> text
    }

    /** Whether every colour is already in the form [DashColours.normalise] produces. */
    public val isValid: Boolean
        get() = PaletteRole.entries.all { DashColours.normalise(this[it]) == this[it] }

    /**
     * The four colours as a compact JSON object keyed by each role's [PaletteRole.key].
     */
    public fun toJson(): String =
        PaletteRole.entries.joinToString(",", "{", "}") { role ->
            "\"${role.key}\":\"${this[role]}\""
        }

    /** A copy with one [role] replaced by [hex], or this palette if [hex] is invalid. */
    public fun with(role: PaletteRole, hex: String): DashPalette {
        // An input that does not normalise leaves the palette unchanged rather than failing. Valid
        // input is stored in normalised form.
        val c = DashColours.normalise(hex) ?: return this
        return when (role) {
            PaletteRole.ACCENT -> copy(accent = c)
            PaletteRole.SECONDARY -> copy(secondary = c)
            PaletteRole.BACKGROUND -> copy(background = c)
            PaletteRole.TEXT -> copy(text = c)
        }
    }

    public companion object {
        /** Builds a palette, normalising every component; `null` if any is invalid. */
        public fun of(accent: String?, secondary: String?, background: String?, text: String?): DashPalette? {
            // Any missing or invalid component makes the whole result null, and the remaining
            // components are not checked.
            val a = DashColours.normalise(accent) ?: return null
            val s = DashColours.normalise(secondary) ?: return null
            val b = DashColours.normalise(background) ?: return null
            val t = DashColours.normalise(text) ?: return null
            return DashPalette(a, s, b, t)
        }
    }
}
