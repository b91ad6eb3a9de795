/*
 * Zero-argument click, dismiss and toggle callbacks for the trips list and screen, built from two
 * captured values whose types depend on `$id`. Note that the constructor takes `$id` between them.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.MutableState
import dev.landarex.core.present.TripDay
import dev.landarex.core.present.TripMonth
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.TripsViewModel

class DetailAreaLambda(private val first: Any, private val `$id`: Int, private val second: Any) : Function0<Any> {

    override fun invoke(): Any = when (`$id`) {
        0 -> {
            (first as TripsCallbacks).onRequestDelete(second as TripRecord)
            // Returning Unit here gives this branch a value of type Any, whatever onRequestDelete
            // returns.
            Unit
        }
        1 -> TripsListTripMonthClick(first as TripsCallbacks, second as TripMonth)
        2 -> TripsListTripDayClick(first as TripsCallbacks, second as TripDay)
        3 -> TripsListTimelineEntryToggle(first as TimelineEntry, second as MutableState<Boolean>)
        4 -> TripsScreenHistoryAccessDismiss(first as TripsViewModel, second as Function0<Unit>)
        else -> TripsScreenStatusChipsToggle(first as TripsViewModel, second as MutableState<Boolean>)
    }

}
