/*
 * Zero-argument callback over one Navigator: `$id` 0 opens trips, 1 runs the primary status chip
 * action, and any other value runs the secondary one.
 */
package dev.landarex.ui.screens.trips

import dev.landarex.ui.Navigator

class NavigatorLambda(private val navigator: Navigator, private val `$id`: Int) : Function0<Any> {

    override fun invoke(): Any = when (`$id`) {
        0 -> navigateTrips(navigator)
        1 -> statusChipsPrimaryAction(navigator)
        else -> statusChipsSecondaryAction(navigator)
    }

}
