package dev.landarex.core.charging

/**
 * What the ladder produced for one candidate swing.
 */
data class ChargeEnergyResult(
    val kwh: Double?,
    val source: ChargeEnergySource?,
    /** What the charge bar alone says the pack took. Null when the bar could not be read. */
    val fromSocKwh: Double?,
    /** Why, in numbers, whether or not it was usable. */
    val why: String
) {
    /** True when there is no energy figure or it is below 0.05 kWh. */
    val isJunk: Boolean get() = kwh == null || kwh < 0.05
}
