package dev.landarex.ui.theme

/** The user's colour-theme choice: follow the system, or always light, or always dark. */
enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK;

    /** Whether this choice renders dark, given whether the system is dark now. */
    fun isDark(systemDark: Boolean): Boolean = when (this) {
        SYSTEM -> systemDark
        LIGHT -> false
        DARK -> true
    }

    companion object {
        /** The mode saved under [name]; an unknown or missing name follows the system. */
        fun ofName(name: String?): ThemeMode = entries.firstOrNull { it.name == name } ?: SYSTEM
    }
}
