/*
 * Reruns either the trips screen or the trip temperature screen with the stored model, navigator
 * and changedFlags when called with a Composer and an Int; `$id` 0 picks the first, and any other
 * value picks the second.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel

class TripsNavigationLambda(private val model: TripsViewModel, private val navigator: Navigator, private val changedFlags: Int, private val `$id`: Int) : Function2<Any, Any, Any?> {

    override fun invoke(composer: Any, changed: Any): Any? = when (`$id`) {
        0 -> tripsScreenRestart(model, navigator, changedFlags, composer as Composer, changed as Int)
        else -> tripTemperatureScreenRestart(model, navigator, changedFlags, composer as Composer, changed as Int)
    }

}
