package dev.landarex.core.hud

/**
 * A picture of the guidance the store currently holds.
 *
 * A value is null when no current reading exists for it.
 *
 * @property active          True while a journey is believed to be in progress.
 * @property sourcePackage   The navigation app last heard from, or null when none
 *                           has been heard.
 * @property routeGeneration Incremented whenever a new journey begins or the
 *                           source changes.
 * @property manoeuvre       Current manoeuvre code, or 0 when none is held.
 * @property roundaboutExit  Explicitly reported roundabout exit, or null.
 * @property distanceMetres  Metres until the next manoeuvre, or null.
 * @property roadName        Name of the road to turn onto, or null.
 * @property remainingMetres Whole-route distance remaining, or null.
 * @property remainingSeconds Whole-route time remaining, or null.
 * @property totalRouteMetres Whole-route distance, or null.
 * @property speedLimitKmh   Current road speed limit, or null.
 * @property hazard          Current hazard alert, or null.
 * @property lastEndReason   Why the previous journey ended, or null.
 */
data class GuidanceSnapshot(
    val active: Boolean,
    val sourcePackage: String? = null,
    val routeGeneration: Int = 0,
    val manoeuvre: Int = 0,
    val roundaboutExit: Int? = null,
    val distanceMetres: Int? = null,
    val roadName: String? = null,
    val remainingMetres: Int? = null,
    val remainingSeconds: Int? = null,
    val totalRouteMetres: Int? = null,
    val speedLimitKmh: Int? = null,
    val hazard: HazardAlert? = null,
    val lastEndReason: GuidanceEndReason? = null
) {
    /**
     * The reported roundabout exit, or, when none was reported, the one derived
     * from the manoeuvre code.
     */
    val effectiveRoundaboutExit: Int?
        get() = roundaboutExit ?: Manoeuvre.roundaboutExit(manoeuvre)
}
