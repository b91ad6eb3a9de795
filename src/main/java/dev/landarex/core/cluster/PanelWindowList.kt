package dev.landarex.core.cluster

/**
 * A list of windows, and whether the enumeration saw the whole list.
 */
data class PanelWindowList(
    val windows: List<ListedWindow>,
    /** Whether the whole list was enumerated; absence proves nothing in a partial list. */
    val complete: Boolean = true,
) {
    /** The BYD map window, if listed. */
    val bydMapWindow: ListedWindow?
        get() = windows.firstOrNull { WindowListing.isBydMap(it) }

    /**
     * Whether the BYD map was proven present or absent — or `null` when neither is, because the
     * list is partial.
     */
    val bydMapSeen: Boolean?
        get() = when {
            bydMapWindow != null -> true
            complete -> false
            else -> null
        }
}
