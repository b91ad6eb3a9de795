package dev.landarex.core.hud

/**
 * The view IDs of the on-screen navigation widgets the HUD reads its data from.
 *
 * Each field is a view ID, or an empty string if that widget isn't known. The fields are
 * independent of each other, so a partial set is still usable.
 */
data class ScreenWidgetIds(
    val manoeuvre: String = "",
    val distance: String = "",
    val distanceUnit: String = "",
    val nextRoad: String = "",
    val arrivalTime: String = "",
    val routeRemainingDistance: String = "",
    val routeRemainingTime: String = "",
    val speedLimit: String = "",
    val roundaboutExit: String = "",
    val hazard: String = "",
    val hazardDistance: String = "",
) {
    /** Every non-blank widget ID, in declaration order. */
    fun all(): List<String> = listOf(
        manoeuvre, distance, distanceUnit, nextRoad, arrivalTime,
        routeRemainingDistance, routeRemainingTime, speedLimit, roundaboutExit, hazard, hazardDistance,
    ).filter { it.isNotBlank() }

    /** True when at least one of the manoeuvre, distance or next-road widgets is set. */
    val isConfigured: Boolean
        get() = manoeuvre.isNotBlank() || distance.isNotBlank() || nextRoad.isNotBlank()
}
