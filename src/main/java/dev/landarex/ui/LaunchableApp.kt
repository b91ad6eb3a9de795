package dev.landarex.ui

/**
 * A launchable app: [packageName] identifies it, [label] is its display name.
 */
data class LaunchableApp(
    val packageName: String,
    val label: String,
)
