/*
 * Adapts onPageChanged to an (Int) -> Unit callback: the fields capture pager state, step, value,
 * model and visibility flags, and each call forwards them with the new page index.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import dev.landarex.ui.TripsViewModel

private class OnboardingPageChangedLambda(
    val pageIndex: MutableIntState,
    val step: OnboardingStep,
    val value: Double?,
    private val model: TripsViewModel,
    val visible: MutableState<Boolean>,
    private val enabled: State<Boolean?>,
    val lastIndex: MutableIntState,
    ) : (Int) -> Unit {
    /**
     * lastIndex is passed before visible and enabled, unlike the constructor order.
     */
    override fun invoke(it: Int): Unit = onPageChanged(
        pageIndex,
        step,
        value,
        model,
        lastIndex,
        visible,
        enabled,
        it
    )

}
