package dev.landarex.widget

/** The persisted Widget settings. Position is handled separately in [WidgetPrefs]. */
data class WidgetSettings(
    val enabled: Boolean = false,
    val opacity: Float = 0.9f,
    /** Package names of apps the bubble is hidden on. */
    val hiddenApps: Set<String> = emptySet(),
)
