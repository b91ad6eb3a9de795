package dev.landarex.core.ai

/** The app build the premium router is told about on every turn. */
data class PremiumApp(
    val versionName: String,
    val versionCode: Int,
)
