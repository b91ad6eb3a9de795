/*
 * Wraps the scale-rows restart call as a (Composer, Int) -> Unit value, keeping the arguments it
 * needs and choosing one of two restart functions by classId each time it is invoked.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.HighestSeen
import dev.landarex.core.cluster.ScaleKind

/** Recompose callback for the scale rows; [classId] picks which of the two restart paths runs. */
class ClusterDashboardRowsScaleRestart(
  private val kind: ScaleKind,
  private val scales: DashboardScales,
  private val seen: HighestSeen,
  private val onDismiss: () -> Unit,
  private val onSave: (Int) -> Unit,
  private val changed: Int,
  private val classId: Int,
) : (Composer, Int) -> Unit {
  /**
   * Passes the kept arguments unchanged, with the composer and flags given to this call.
   */
  override fun invoke(composer: Composer, flags: Int) {
    when (classId) {
      // Only classId 0 reaches scaleRowsRestart. Every other value falls to the early restart.
      0 -> scaleRowsRestart(kind, scales, seen, onDismiss, onSave, changed, composer, flags)
      else -> scaleRowsEarlyRestart(kind, scales, seen, onDismiss, onSave, changed, composer, flags)
    }
  }
}
