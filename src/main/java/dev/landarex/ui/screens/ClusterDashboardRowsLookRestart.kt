/*
 * Keeps the look-rows arguments (settings, catalogue, look, model, action and the edit flag) and
 * replays them into one of two restart functions when Compose invokes it. Which function runs is
 * fixed by classId at construction.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.ThemeCatalogue
import dev.landarex.ui.FeaturesViewModel

/** Recompose callback for the look rows; [classId] picks which of the two restart paths runs. */
class ClusterDashboardRowsLookRestart(
  private val settings: ClusterSettings,
  private val catalogue: ThemeCatalogue,
  private val look: DriveLook,
  private val model: FeaturesViewModel,
  private val action: () -> Unit,
  private val edit: Boolean,
  private val changed: Int,
  private val classId: Int,
) : (Composer, Int) -> Unit {
  /**
   * The composer and flags come from the caller. The eight captured values are forwarded in their
   * declared order.
   */
  override fun invoke(composer: Composer, flags: Int) {
    when (classId) {
      // Every classId other than 0 takes the early restart path.
      0 -> lookRowsRestart(settings, catalogue, look, model, action, edit, changed, composer, flags)
      else -> lookRowsEarlyRestart(settings, catalogue, look, model, action, edit, changed, composer, flags)
    }
  }
}
