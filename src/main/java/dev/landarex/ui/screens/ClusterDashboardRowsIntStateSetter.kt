/*
 * Sets a MutableIntState from an untyped callback value. It casts the value to Float or Int
 * depending on classId.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableIntState

/**
 * Updates [tab] from a callback value: a Float for the cluster rows ([classId] 0),
 * an Int for the onboarding screen otherwise.
 */
class ClusterDashboardRowsIntStateSetter(private val tab: MutableIntState, private val classId: Int) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    when (classId) {
      // The cast assumes the matching type, so a value of the other type throws
      // ClassCastException.
      0 -> intStateFloatUpdate(tab, value as Float)
      else -> onboardingIntStateUpdate(tab, value as Int)
    }
  }
}
