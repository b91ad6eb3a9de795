/*
 * Draws every chip in the shown list into a flow row, then adds one more-chip carrying the count
 * of the remaining chips when any remain. Clicking it opens the first remaining chip's card that
 * also appears in the grid cards, or else sets the expanded state to true.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import dev.landarex.core.present.HeroChip
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.present.VehicleStatus

internal class VehicleHeroAlertChips1(
  val `$shown`: List<HeroChip>,
  val `$rest`: List<HeroChip>,
  val `$onShowCard`: (VehicleCard) -> Unit,
  val `$gridCards`: List<VehicleCard>,
  val `$expanded`: MutableState<Boolean>
) {
  @Composable
  fun FlowRowScope.`invoke`(): Unit {
    for (chip in `$shown`) {
      HeroChipView(chip)
    }
    if (`$rest`.isNotEmpty()) {
      val destCards: List<VehicleCard> = `$rest`.map { VehicleStatus.cardFor(it) }
      // The first overflow card present in the grid wins, and the result is null when none is.
      val destCard: VehicleCard? = destCards.firstOrNull(`$gridCards`::contains)
      // Keyed on destCard and the callback, so the click lambda is rebuilt only when either
      // changes.
      val onClick: () -> Unit = remember(destCard, `$onShowCard`) {
        {
          if (destCard != null) `$onShowCard`(destCard) else
              setAlertChipsExpanded(`$expanded`, true)
        }
      }
      MoreChip(`$rest`.size, onClick)
    }
  }
}
