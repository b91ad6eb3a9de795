package dev.landarex.core.engine

/** One poll of what the car reports. Any channel may be null (did not read). */
data class CarInput(
    val speedKmh: Double?,
    val pedalPct: Double?,
    val brakePct: Double?,
    val powerKw: Double?,
    val gear: Gear,
) {
    companion object {
        /** Parked, nothing pressed, no power. */
        val PARKED = CarInput(0.0, 0.0, 0.0, 0.0, Gear.P)
    }
}
