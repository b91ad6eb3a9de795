/*
 * Holds four captured slots plus changedFlags and, when called with a Composer and an Int, reruns
 * one of three restart functions. `$id` chooses the function, and each branch casts the four slots
 * to its own types.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.present.Period
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel

/**
 * The primary constructor takes `$id` directly, while the secondary one always sets it to 1.
 */
class TripsScreenLambda1(private val first: Any, private val second: Any, private val third: Any, private val fourth: Any, private val changedFlags: Int, private val `$id`: Int) : Function2<Any, Any, Any?> {

    // The first action is stored last, as the dialog lambda reads it before the other two
    constructor(record: TripRecord, firstAction: Function0<*>, secondAction: Function0<*>, thirdAction: Function0<*>, changedFlags: Int) :
        this(record, secondAction, thirdAction, firstAction, changedFlags, 1)

    override fun invoke(composer: Any, changed: Any): Any? = when (`$id`) {
        0 -> historyAccessRestart(first as TripsViewModel, second as TripsUi, third as HistoryAccess, fourth as Function0<Unit>, changedFlags, composer as Composer, changed as Int)
        // The secondary constructor stores the first action in fourth, so passing fourth, second,
        // third here gives the dialog firstAction, secondAction, thirdAction in the caller's
        // order.
        1 -> tripDialogRestart(first as TripRecord, fourth as Function0<Unit>, second as Function0<Unit>, third as Function0<Unit>, changedFlags, composer as Composer, changed as Int)
        else -> tripsSummaryRestart(first as TripsBoardUi, second as Period, third as TripsCallbacks, fourth as Modifier, changedFlags, composer as Composer, changed as Int)
    }
}
