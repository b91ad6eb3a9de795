/*
 * Holds the cluster-rows arguments so they can be handed back to Compose as a (Composer, Int) ->
 * Unit value. On each call it forwards them to one of two restart functions.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel

/** Recompose callback for the cluster rows; [classId] picks which of the two restart paths runs. */
class ClusterDashboardRowsClusterRestart(
  private val ui: ClusterUi,
  private val model: FeaturesViewModel,
  private val open: () -> Unit,
  private val content: @Composable () -> Unit,
  private val changed: Int,
  private val classId: Int,
) : (Composer, Int) -> Unit {
  /**
   * The content lambda and the changed mask are passed through untouched, along with this call's
   * composer and flags.
   */
  override fun invoke(composer: Composer, flags: Int) {
    // classId 0 selects clusterRowsRestart. Any other value, including negatives, selects
    // clusterRowsEarlyRestart.
    when (classId) {
      0 -> clusterRowsRestart(ui, model, open, content, changed, composer, flags)
      else -> clusterRowsEarlyRestart(ui, model, open, content, changed, composer, flags)
    }
  }
}
