/*
 * Function object that forwards each invocation to TripsViewModel.dismissNotice.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.TripsViewModel

internal class DismissNoticeAction(
    private val trips: TripsViewModel,
) : () -> Unit {
    override fun invoke() {
        trips.dismissNotice()
    }
}
