/*
 * Passes the stored PackCapacityChoice and the cast argument to a rangeWith function: classId 0
 * takes a Double, any other id a RangeEstimate.
 */
package dev.landarex.ui

import dev.landarex.core.derived.RangeEstimate
import dev.landarex.core.energy.PackCapacityChoice

class MainViewModelLambda2(
  val choice: PackCapacityChoice,
  val classId: Int,
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? = when (classId) {
    0 -> MainViewModel.`rangeWith$lambda$11`(choice, p1 as Double)
    else -> MainViewModel.`rangeWith$lambda$12`(choice, p1 as RangeEstimate)
  }
}
