/*
 * A one-argument callback over the editor's four states. classId 0 applies typed hex text, and any
 * other value treats the argument as a new hue.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState

import dev.landarex.core.cluster.DashPalette

import kotlin.jvm.functions.Function1

class ColourEditorScreenLambda12(
  private val hsvState: MutableState<Hsv>,
  private val draftState: MutableState<DashPalette?>,
  private val roleState: MutableState<PaletteRole>,
  private val typedState: MutableState<String>,
  private val classId: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p1: Any?): Any? = when (classId) {
    // The argument must be a String here, or the cast throws ClassCastException.
    0 -> applyHexInput(hsvState, draftState, roleState, typedState, p1 as String)
    else -> {
      // A hue pick keeps the current saturation and brightness.
      drag(hsvState, draftState, roleState, typedState, p1 as Float,
          hsvState.value.saturation, hsvState.value.brightness)
      // Returns Unit so the hue branch, like the hex branch, still yields a value to the caller.
      Unit
    }
  }
}
