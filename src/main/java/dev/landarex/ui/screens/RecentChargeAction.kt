package dev.landarex.ui.screens

import dev.landarex.core.charging.ChargingSession
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel

/**
 * `$id` is fixed at construction, so each instance always routes to the same handler with the same
 * model, session and navigator.
 */
class RecentChargeAction(
    private val `$model`: TripsViewModel,
    private val `$session`: ChargingSession,
    private val `$navigator`: Navigator,
    private val `$id`: Int,
) : () -> Any? {
    // 0 dispatches to the recent charges card handler, anything else to the session detail handler.
    override fun invoke(): Any? =
        when (this.`$id`) {
            // The handler's result is returned unchanged, so callers see whatever that handler
            // produces.
            0 -> RecentChargesCardLambda.onClick(this.`$model`, this.`$session`, this.`$navigator`)
            else -> SessionDetailLambda.onClick(this.`$model`, this.`$session`, this.`$navigator`)
        }
}
