/*
 * Two-argument callback that reruns the trips pane or its content with the same stored model, ui,
 * navigator, flag and changedFlags.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel

class TripsPaneLambda(private val model: TripsViewModel, private val ui: TripsUi, private val navigator: Navigator, private val flag: Boolean, private val changedFlags: Int, private val `$id`: Int) : Function2<Any, Any, Any?> {

    /**
     * `$id` 0 picks the pane and any other value picks the content, and both casts throw if the
     * arguments have other types.
     */
    override fun invoke(composer: Any, changed: Any): Any? = when (`$id`) {
        0 -> tripsPaneRestart(model, ui, navigator, flag, changedFlags, composer as Composer, changed as Int)
        else -> tripsPaneContentRestart(model, ui, navigator, flag, changedFlags, composer as Composer, changed as Int)
    }

}
