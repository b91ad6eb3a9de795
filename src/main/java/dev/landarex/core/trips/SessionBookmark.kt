package dev.landarex.core.trips

/**
 * One driving session as DiLink recorded it: when it started and ended, with the state of charge and the outside
 * temperature at either end where they are known.
 *
 * Every part but the end is nullable; a session without a start cannot be placed (see [usable]).
 */
data class SessionBookmark(
    /** When the session began, epoch millis. Null when it is not known. */
    val startMillis: Long?,
    /** When the session ended, epoch millis. */
    val endMillis: Long,
    val socStartPercent: Double? = null,
    val socEndPercent: Double? = null,
    val outsideTempStartC: Double? = null,
    val outsideTempEndC: Double? = null,
) {
    /** Whether the session has a start and does not end before it. */
    val usable: Boolean get() = startMillis != null && endMillis >= startMillis
}
