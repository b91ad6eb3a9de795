/*
 * Adapts four composable row functions to one two-argument function object. The constructor
 * captures a trip id, a view model, a navigator and an index. On each call, invoke forwards them,
 * with the Composer and Int it receives, to the function chosen by classId.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel

/** Composer callback for one of four detail-screen lambdas, picked by [classId]. */
class DetailScreensLambda0(
    val id: Long,
    val model: TripsViewModel,
    val navigator: Navigator,
    val index: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Returns the chosen call's result typed as Any?.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Any classId other than 0, 1 or 2, negatives included, falls through to FooterRow. A p1
        // that is not a Composer, or a p2 that is not an Int, throws ClassCastException before any
        // row is called.
        return when(classId) {
            0 ->     tripDetailRow(
                        id,
                        model,
                        navigator,
                        index,
                        p1 as Composer, p2 as Int,
                    )
    1 ->    SummaryRow(
                        id,
                        model,
                        navigator,
                        index,
                        p1 as Composer, p2 as Int,
                    )
    2 ->    ActionsRow(
                        id,
                        model,
                        navigator,
                        index,
                        p1 as Composer, p2 as Int,
                    )
            else -> FooterRow(
            id,
            model,
            navigator,
            index,
            p1 as Composer, p2 as Int,
        )
        }
    }
}
