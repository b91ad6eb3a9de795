/*
 * Routes one untyped two-argument call to one of eight composable bodies chosen by classId. Each
 * body gets the stored subject, secondary, tertiary, flag and flags, plus the Composer and changed
 * Int from the call. Two constructors take classId from the caller. Two others fix it: 6 for
 * onboarding with a column scope, theme mode and selector, and 3 for three callbacks. Because the
 * slots are untyped, a caller choosing a classId must supply values that match the casts in that
 * branch of invoke.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.cluster.PowerReadout
import dev.landarex.core.present.VehicleReadout
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.HudUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.car.TopDownShape
import dev.landarex.ui.theme.ThemeMode
import java.io.File

class VehicleHeroLambda2 : Function2<Any?, Any?, Any?> {
  // Selects which lambda body invoke() runs.
  val `$classId`: Int
  val subject: Any?
  val flag: Boolean
  val secondary: Any?
  val tertiary: Any?
  val flags: Int

  /**
   * classId comes from the caller; flags comes first and flag last, unlike the other caller-chosen
   * constructor.
   */
  constructor(flags: Int, classId: Int, subject: Any?, secondary: Any?, tertiary: Any?,
      flag: Boolean) {
    `$classId` = classId
    this.subject = subject
    this.flag = flag
    this.secondary = secondary
    this.tertiary = tertiary
    this.flags = flags
  }

  constructor(scope: ColumnScope, mode: ThemeMode, onSelect: Function1<Any?, Unit>,
      flag: Boolean, flags: Int) {
    `$classId` = 6
    subject = scope
    secondary = mode
    tertiary = onSelect
    this.flag = flag
    this.flags = flags
  }

  /**
   * Fills the same slots as the first caller-chosen constructor, but tertiary must be a Function.
   */
  constructor(subject: Any?, secondary: Any?, flag: Boolean, tertiary: Function<*>, flags: Int,
      classId: Int) {
    `$classId` = classId
    this.subject = subject
    this.secondary = secondary
    this.flag = flag
    this.tertiary = tertiary
    this.flags = flags
  }

  constructor(flag: Boolean, first: Function0<Unit>, second: Function0<Unit>,
      third: Function0<Unit>, flags: Int) {
    `$classId` = 3
    this.flag = flag
    subject = first
    secondary = second
    tertiary = third
    this.flags = flags
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    // Any classId above 6, or a negative one, falls through to packCapacityBody.
    return when (`$classId`) {
      0 -> vehicleHeroReadoutBody(subject as VehicleReadout, flag, secondary as TopDownShape,
          tertiary as Modifier, flags, p1 as Composer, p2 as Int)
      1 -> chargingMonthBody(subject as MonthGroup, flag, secondary as String,
          tertiary as Function0<Unit>, flags, p1 as Composer, p2 as Int)
      2 -> carSetupBody(subject as TripsViewModel, flag, secondary as File, tertiary as String,
          flags, p1 as Composer, p2 as Int)
      3 -> chargingBodyTwo(flag, subject as Function0<Unit>, secondary as Function0<Unit>,
          tertiary as Function0<Unit>, flags, p1 as Composer, p2 as Int)
      4 -> clusterRowsBody(subject as PowerReadout, flag, secondary as Function0<Unit>,
          tertiary as Function1<Any?, Unit>, flags, p1 as Composer, p2 as Int)
      5 -> displayBody(subject as HudUi, secondary as FeaturesViewModel, flag,
          tertiary as Function1<Any?, Unit>, flags, p1 as Composer, p2 as Int)
      6 -> onboardingBody(subject as ColumnScope, secondary as ThemeMode,
          tertiary as Function1<Any?, Unit>, flag, flags, p1 as Composer, p2 as Int)
      else -> packCapacityBody(subject as String, secondary as String, flag,
          tertiary as Function0<Unit>, flags, p1 as Composer, p2 as Int)
    }
  }
}
