/*
 * Stores the arguments for one of two composable bodies and dispatches on classId when called with
 * a Composer and changed Int. Each constructor fixes classId and fills the untyped slots subject,
 * secondary, extra and shapeOrContent. For body 0 they hold a board, a Long, Hints and a shape;
 * for body 1 they hold three callbacks and a content lambda. invoke casts each slot back to the
 * type its constructor stored.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.present.VehicleBoard
import dev.landarex.ui.car.TopDownShape

class VehicleHeroLambda12 : Function2<Any?, Any?, Any?> {
  // Selects which lambda body invoke() runs.
  val `$classId`: Int
  val number: Int
  val flag: Boolean
  val longValue: Long
  val modifier: Modifier
  val onChange: Function1<Any?, Unit>
  /**
   * Untyped slot whose content depends on which constructor ran.
   */
  val subject: Any?
  val secondary: Any?
  val extra: Any?
  val shapeOrContent: Any?
  val flags: Int

  constructor(
    number: Int,
    flag: Boolean,
    longValue: Long,
    modifier: Modifier,
    onChange: Function1<Any?, Unit>,
    onFirst: Function0<Unit>,
    onSecond: Function1<Any?, Unit>,
    onThird: Function0<Unit>,
    content: Function3<Any?, Any?, Any?, Unit>,
    flags: Int
  ) {
    // Callback-and-content form: invoke routes classId 1, like any non-zero id, to
    // vehicleScreenBody.
    `$classId` = 1
    this.number = number
    this.flag = flag
    this.longValue = longValue
    this.modifier = modifier
    this.onChange = onChange
    subject = onFirst
    secondary = onSecond
    extra = onThird
    shapeOrContent = content
    this.flags = flags
  }

  constructor(
    board: VehicleBoard,
    flag: Boolean,
    secondary: Long?,
    longValue: Long,
    hints: Hints,
    shape: TopDownShape,
    onChange: Function1<Any?, Unit>,
    modifier: Modifier,
    number: Int,
    flags: Int
  ) {
    // Board form: classId 0 selects vehicleHeroBoardBody.
    `$classId` = 0
    subject = board
    this.flag = flag
    this.secondary = secondary
    this.longValue = longValue
    extra = hints
    shapeOrContent = shape
    this.onChange = onChange
    this.modifier = modifier
    this.number = number
    this.flags = flags
  }

  /**
   * The casts throw ClassCastException if p1 is not a Composer or p2 is not an Int.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? {
    return when (`$classId`) {
      0 -> vehicleHeroBoardBody(subject as VehicleBoard, flag, secondary as Long?, longValue,
          extra as Hints, shapeOrContent as TopDownShape, onChange, modifier, number, flags,
          p1 as Composer, p2 as Int)
      else -> vehicleScreenBody(number, flag, longValue, modifier, onChange,
          subject as Function0<Unit>, secondary as Function1<Any?, Unit>, extra as Function0<Unit>,
          shapeOrContent as Function3<Any?, Any?, Any?, Unit>, flags, p1 as Composer, p2 as Int)
    }
  }
}
