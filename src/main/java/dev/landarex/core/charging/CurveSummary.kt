package dev.landarex.core.charging

/**
 * A charging session's power envelope. Elapsed time is [endMillis] minus
 * [startMillis] and is not stored. The battery temperature fields are the
 * coldest, mean and hottest readings seen; a null field means no reading was
 * available.
 */
data class CurveSummary(
    val startMillis: Long,
    val endMillis: Long,
    /** Maximum power, in kW, observed across the session. */
    val peakPowerKw: Double,
    /** Mean power, in kW. Null if not available. */
    val averagePowerKw: Double?,
    /** Coldest point seen, degrees Celsius. Null if never read. */
    val batteryTempMinC: Double?,
    /** Mean battery temperature, degrees Celsius. Null if never read. */
    val batteryTempAvgC: Double?,
    /** Highest point seen, degrees Celsius. Null if never read. */
    val batteryTempMaxC: Double?,
    /** Number of curve points the summary was built from. */
    val pointCount: Int,
)
