package dev.landarex.core.voice

/** The outcome of resolving a spoken name against installed apps. */
sealed interface AppMatch {
    /** Exactly one installed app matches. */
    data class One(val app: InstalledApp) : AppMatch

    /** Several equally plausible apps. */
    data class Many(val apps: List<InstalledApp>) : AppMatch

    /** Nothing installed sounds like what was asked for. */
    data object None : AppMatch
}
