package dev.landarex.core.translate

/** An installed app that can be launched, with the names it goes by. */
data class LaunchableApp(
    val packageName: String,
    val names: List<String>,
    /** Whether this is a system app. */
    val system: Boolean,
)
