package dev.landarex.core.voice

/**
 * An installed package with its user-visible label.
 */
data class InstalledApp(val packageName: String, val label: String)
