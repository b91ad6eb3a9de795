package dev.landarex.core.translate

/**
 * One packaged Activity the MAIN/LAUNCHER intent resolves to, plus whether it belongs to a
 * system package.
 */
data class HomeActivity(val packageName: String, val activityName: String, val system: Boolean)
