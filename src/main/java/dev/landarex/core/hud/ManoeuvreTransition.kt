package dev.landarex.core.hud

/**
 * One observation of the manoeuvre stream and what this app decided to send about it.
 */
data class ManoeuvreTransition(
    val atMillis: Long,
    val manoeuvre: Int,
    val distanceMetres: Int?,
    /** Null when the stream carried none. */
    val roundaboutExit: Int?,
    /** `f28` as we left it. */
    val arrowSent: Int,
    /** The AMap icon as we left it. */
    val amapIconSent: Int,
    val arrowSuppressed: Boolean,
) {
    /**
     * Greppable on one line. Missing distance or exit is written as `-1`.
     */
    fun toLine(): String = buildString {
        append(atMillis)
        append(" code=").append(manoeuvre)
        // Null becomes -1 so every line carries the same fields, e.g. "d=-1 exit=-1" when neither
        // is known.
        append(" d=").append(distanceMetres ?: -1)
        append(" exit=").append(roundaboutExit ?: -1)
        append(" f28=").append(arrowSent)
        append(" amap=").append(amapIconSent)
        // Written only when true, so grepping for "arrow-suppressed" finds exactly the suppressed
        // observations.
        if (arrowSuppressed) append(" arrow-suppressed")
    }
}
