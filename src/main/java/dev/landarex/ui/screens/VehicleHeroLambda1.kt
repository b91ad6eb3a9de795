/*
 * Turns a two-argument call into one of two composable bodies, passing the captured items, extras,
 * click handler and index with the Composer and changed Int.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

class VehicleHeroLambda1(
  val `$items`: List<Any?>,
  val `$extras`: List<Any?>,
  val `$onClick`: Function1<Any?, Unit>,
  val `$index`: Int,
  // Selects which lambda body invoke() runs.
  val `$classId`: Int
) : Function2<Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?): Any? {
    // A classId of 0 runs body A, and any other value runs body B.
    return when (`$classId`) {
      0 -> vehicleHeroBodyA(`$items`, `$extras`, `$onClick`, `$index`, p1 as Composer,
          p2 as Int)
      else -> vehicleHeroBodyB(`$items`, `$extras`, `$onClick`, `$index`, p1 as Composer,
          p2 as Int)
    }
  }
}
