/*
 * Routes one pointer report, made of position, width, height and inset, to a pick on the shared
 * HSV state, chosen by classId.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import kotlin.jvm.functions.Function4

class ColourEditorScreenLambda0(
  private val state: MutableState<Hsv>,
  private val classId: Int,
) : Function4<Offset, Float, Float, Float, Any?> {
  public override fun invoke(
    p1: Offset,
    p2: Float,
    p3: Float,
    p4: Float,
  ): Any? = when (classId) {
    // classId 0 picks from the colour square; any other value picks from the hue strip.
    0 -> pickColourAt(state, p1, p2, p3, p4)
    else -> pickHueAt(state, p1, p2, p3, p4)
  }
}
