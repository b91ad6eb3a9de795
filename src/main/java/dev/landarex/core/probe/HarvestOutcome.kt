package dev.landarex.core.probe

/**
 * How the catalogue harvest of a probe run went: the [route] it took and what it brought back.
 */
data class HarvestOutcome(
    val route: HarvestRoute,
    /** The symbols read, or null when the route read none. */
    val symbols: Int?,
    val detail: String? = null,
) {
    /** One line for the probe report. */
    fun describe(): String = buildString {
        append(route.name.lowercase().replace('_', ' '))
        if (symbols != null) append(": ").append(symbols).append(" symbol(s) read")
        if (!detail.isNullOrBlank()) append(" (").append(detail).append(')')
    }
}
