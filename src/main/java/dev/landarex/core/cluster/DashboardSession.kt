/*
 * Holds session peaks for drive power, regen power and speed; null means none recorded.
 */
package dev.landarex.core.cluster

/** Running session bests. */
data class DashboardSession(
    val peakDriveKw: Double? = null,
    val peakRegenKw: Double? = null,
    val topSpeed: Double? = null,
) {
    companion object {
        val EMPTY = DashboardSession()
    }
}
