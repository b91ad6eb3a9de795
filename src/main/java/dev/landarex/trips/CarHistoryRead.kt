package dev.landarex.trips

import dev.landarex.core.trips.CarTripRecord

/** Result of reading the car's trip history. */
sealed interface CarHistoryRead {
    data class Records(val records: List<CarTripRecord>) : CarHistoryRead

    /**
     * Reading failed; why gives the reason in place of records.
     */
    data class Unreadable(val why: String) : CarHistoryRead
}
