package dev.landarex.core.cluster

/**
 * A listed window, with Android types erased.
 */
data class ListedWindow(
    val title: String,
    /** The owning package, or null when the owner could not be determined. */
    val ownerPackage: String?,
    val displayId: Int,
)
