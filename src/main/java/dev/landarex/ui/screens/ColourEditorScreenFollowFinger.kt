/*
 * Suspends until a pointer goes down, then reports that position and each later position of the
 * same pointer. Every report carries the current layout width and height and the given inset.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Reports where the pointer is, now and as it moves.
 */
suspend fun AwaitPointerEventScope.followFinger(report: (Offset, Float, Float, Float) -> Unit,
    inset: Float) {
  val first = awaitFirstDown()
  // Consuming the down marks it as handled, so other pointer handlers that check consumption
  // ignore it.
  first.consume()
  report(first.position,
      (size.width).toFloat(),
      (size.height).toFloat(), inset)
  // drag follows only the first pointer's id and returns once that pointer lifts or is cancelled.
  drag(first.id,
      { change -> change.consume()
      report(change.position,
          (size.width).toFloat(),
          (size.height).toFloat(), inset) })
}
