/*
 * Runs one of two click handlers with a captured index and Boolean state, keeping the handler's
 * remaining argument in target. The first constructor stores a second MutableState there and
 * selects selectHomeTab. The second stores a TripsViewModel there and selects
 * HomeScreenTripsSection.openTrip.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState
import dev.landarex.ui.TripsViewModel

// Click action that captures an index and UI state; classId selects the handler.
@Suppress("UNCHECKED_CAST")
class HomeScreenLambda21 private constructor(
    val classId: Int,
    val index: Int,
    val state: MutableState<Boolean>,
    val target: Any?
) : Function0<Unit> {

    constructor(index: Int, state: MutableState<Boolean>, otherState: MutableState<Boolean>) :
        this(0, index, state, otherState)

    constructor(tripsViewModel: TripsViewModel, index: Int, state: MutableState<Boolean>) :
        this(1, index, state, tripsViewModel)

    override fun invoke(): Unit {
        return when (this.classId) {
            0 ->
                selectHomeTab(index, state,
                target as MutableState<Boolean>)
            else ->
                HomeScreenTripsSection.openTrip(target as TripsViewModel,
                index, state)
        }
    }
}
