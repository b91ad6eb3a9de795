/*
 * Gives each CarTripRecord one of three import outcomes: insert a new trip, skip it with a reason,
 * or upgrade the trip with an existing id.
 */
package dev.landarex.core.trips

/**
 * Because the interface is sealed, a when over these three cases needs no else branch.
 */
sealed interface ImportDecision {
    val record: CarTripRecord

    data class Insert(
        override val record: CarTripRecord,
        val trip: TripRecord,
        val standingDrain: StandingDrainRecord?,
    ) : ImportDecision

    data class Skip(
        override val record: CarTripRecord,
        val reason: SkipReason,
    ) : ImportDecision

    data class Upgrade(
        override val record: CarTripRecord,
        val existingTripId: Long,
        val trip: TripRecord,
    ) : ImportDecision
}
