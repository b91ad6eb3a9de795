package dev.landarex.core.present

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState

/**
 * What the car body reports — doors, windows, sunroof, tailgate, front trunk, hood, tyres and
 * lock — and whether it reports anything at all.
 */
data class CarBodyState(
    val doors: Map<CarCorner, Opening> = emptyMap(),
    /** Percent open, keyed by the same corners. Null when the car doesn't report it. */
    val windowsPercent: Map<CarCorner, Double?> = emptyMap(),
    val sunroofPercent: Double? = null,
    val tailgate: Opening = Opening.UNKNOWN,
    val frontTrunk: Opening = Opening.UNKNOWN,
    val hood: Opening = Opening.UNKNOWN,
    /** Mis-inflated tyres, already decided — "flagged" is not for the renderer to re-derive. */
    val flaggedTyres: Set<CarCorner> = emptySet(),
    /** Whether the car's own doors report locked. Null is explicit — this wire's 0 is not a lock state. */
    val locked: Boolean? = null,
) {
    /**
     * A corner missing from the map reads as UNKNOWN, not closed.
     */
    fun door(corner: CarCorner): Opening = doors[corner] ?: Opening.UNKNOWN

    fun window(corner: CarCorner): Double? = windowsPercent[corner]

    val anyPanelOpen: Boolean
        get() = doors.values.any { it.isOpen } || tailgate.isOpen || frontTrunk.isOpen || hood.isOpen

    /**
     * A missing sunroof reading counts as 0, so it is not open. Exactly 0.5% is still shut.
     */
    val anyGlassOpen: Boolean
        get() = windowsPercent.values.any { it != null && it > GLASS_SHUT_PERCENT } ||
            (sunroofPercent ?: 0.0) > GLASS_SHUT_PERCENT

    /** Whether any panel or glass reports a position at all. */
    val anyPanelReported: Boolean
        get() = doors.values.any { it != Opening.UNKNOWN } ||
            tailgate != Opening.UNKNOWN || frontTrunk != Opening.UNKNOWN || hood != Opening.UNKNOWN ||
            windowsPercent.values.any { it != null } || sunroofPercent != null

    /** The one-line verdict: something open, all shut, or nothing reported. */
    val summary: BodySummary
        get() = when {
            // Open is checked first, so one open door wins even if nothing else reports.
            // Not-reported comes before all-shut, so an empty state never reads as all closed.
            anyPanelOpen || anyGlassOpen -> BodySummary.SOMETHING_OPEN
            !anyPanelReported -> BodySummary.NOT_REPORTED
            else -> BodySummary.ALL_SHUT
        }

    companion object {
        /** A car with no values yet — never a presentation of "all closed". */
        val UNREAD: CarBodyState = CarBodyState()

        /**
         * Codes differ per key, so each caller passes its own. Any other code gives UNKNOWN, never
         * CLOSED. A null moving code matches nothing. The reading is truncated by toInt(), so 1.7
         * reads as 1.
         */
        private fun ofOpening(snapshot: VehicleSnapshot, key: String, open: Int, closed: Int, moving: Int? = null): Opening {
            val position = snapshot.values[key]?.toInt() ?: return Opening.UNKNOWN
            return when (position) {
                open -> Opening.OPEN
                closed -> Opening.CLOSED
                moving -> Opening.MOVING
                else -> Opening.UNKNOWN
            }
        }

        fun of(state: VehicleState): CarBodyState {
            // No snapshot yet gives UNREAD, whose summary is NOT_REPORTED.
            val s = state.snapshot ?: return UNREAD
            // The tailgate and front trunk use closed = 2, but the doors and hood use closed = 0.
            // Swapping them would show a shut tailgate as unknown.
            return CarBodyState(
                doors = mapOf(
                    CarCorner.FRONT_LEFT to ofOpening(s, "doorFrontLeft", open = 1, closed = 0),
                    CarCorner.FRONT_RIGHT to ofOpening(s, "doorFrontRight", open = 1, closed = 0),
                    CarCorner.REAR_LEFT to ofOpening(s, "doorRearLeft", open = 1, closed = 0),
                    CarCorner.REAR_RIGHT to ofOpening(s, "doorRearRight", open = 1, closed = 0),
                ),
                windowsPercent = mapOf(
                    CarCorner.FRONT_LEFT to s.values["windowFrontLeftPct"],
                    CarCorner.FRONT_RIGHT to s.values["windowFrontRightPct"],
                    CarCorner.REAR_LEFT to s.values["windowRearLeftPct"],
                    CarCorner.REAR_RIGHT to s.values["windowRearRightPct"],
                ),
                sunroofPercent = s.values["sunroofPct"],
                tailgate = ofOpening(s, "tailgatePosition", open = 1, closed = 2),
                frontTrunk = ofOpening(s, "frontTrunkPosition", open = 1, closed = 2, moving = 3),
                hood = ofOpening(s, "hood", open = 1, closed = 0),
                flaggedTyres = TyreComparison.flagged(
                    mapOf(
                        CarCorner.FRONT_LEFT to s.values["tyrePressureFl"],
                        CarCorner.FRONT_RIGHT to s.values["tyrePressureFr"],
                        CarCorner.REAR_LEFT to s.values["tyrePressureRl"],
                        CarCorner.REAR_RIGHT to s.values["tyrePressureRr"],
                    ),
                ),
                locked = when (s.values["doorLockState"]?.toInt()) {
                    // Only 2 and 1 are lock states. 0, any other code, or a missing key gives
                    // null.
                    2 -> true
                    1 -> false
                    else -> null
                },
            )
        }

        /** Past 0.5% open, a window or the sunroof counts as open. */
        const val GLASS_SHUT_PERCENT = 0.5
    }
}
