package dev.landarex.core.cluster

/**
 * One display mode's own look — its dash theme and palette. Either field may be null when the
 * mode sets no value of its own.
 */
data class ModeLook(
    val themeId: String? = null,
    val palette: DashPalette? = null,
)
