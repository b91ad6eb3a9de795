/*
 * Runs one of two composable bodies with a captured nullable Int and flags: classId 0 picks the
 * level body, and any other value picks the count body.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

class VehicleHeroLambda3(
  val flags: Int,
  // Selects which lambda body invoke() runs.
  val `$classId`: Int,
  val value: Int?
) : Function2<Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?): Any? {
    val composer = p1 as Composer
    val changed = p2 as Int
    return when (`$classId`) {
      0 -> vehicleHeroLevelBody(value, flags, composer, changed)
      else -> vehicleHeroCountBody(value, flags, composer, changed)
    }
  }
}
