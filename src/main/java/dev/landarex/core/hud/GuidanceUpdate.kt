package dev.landarex.core.hud

/**
 * One normalised fix distilled from an incoming guidance packet. Any field may be `null`
 * when that particular packet did not carry it.
 */
public data class GuidanceUpdate(
    val source: GuidanceSourceKind,
    val sourcePackage: String? = null,
    val manoeuvre: Int? = null,
    val roundaboutExit: Int? = null,
    val distanceMetres: Int? = null,
    val roadName: String? = null,
    val remainingMetres: Int? = null,
    val remainingSeconds: Int? = null,
    val totalRouteMetres: Int? = null,
    val speedLimitKmh: Int? = null,
    val hazard: HazardAlert? = null,
    /** True when this packet signals the route/session has ended. */
    val routeEnded: Boolean = false,
) {
    /** Whether this update contains anything worth folding into the snapshot. */
    val carriesSignal: Boolean
        get() = manoeuvre != null || distanceMetres != null || roadName != null ||
            remainingMetres != null || remainingSeconds != null || totalRouteMetres != null ||
            speedLimitKmh != null || hazard != null || routeEnded
}
