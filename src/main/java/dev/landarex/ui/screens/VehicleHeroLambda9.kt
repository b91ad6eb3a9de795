/*
 * Builds an animated-content transition by casting the passed scope and handing it, with the
 * stored motion, to the vehicle hero transition for classId 0 or the onboarding transition
 * otherwise.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import dev.landarex.ui.theme.CarMotion

class VehicleHeroLambda9(
  val `$motion`: CarMotion,
  // Selects which lambda body invoke() runs.
  val `$classId`: Int
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    val scope = p1 as AnimatedContentTransitionScope<*>
    return when (`$classId`) {
      0 -> vehicleHeroTransition(`$motion`, scope)
      else -> onboardingTransition(`$motion`, scope)
    }
  }
}
