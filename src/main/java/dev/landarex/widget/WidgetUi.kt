package dev.landarex.widget

/**
 * The persisted widget settings together with the overlay permission state, in one value for the
 * Widget page.
 */
data class WidgetUi(
    val enabled: Boolean = false,
    val opacity: Float = 0.9f,
    val hiddenApps: Set<String> = emptySet(),
    /** SYSTEM_ALERT_WINDOW grant state. */
    val overlayGranted: Boolean = false,
)
