/*
 * A Compose restart callback of shape (Composer?, Int) -> Unit that passes the captured model,
 * navigator and index, with the composer and flags it receives, to one of three screen restart
 * functions picked by classId.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel

internal class TariffScreenLambda1(private val model: TripsViewModel, private val navigator: Navigator, private val index: Int, private val classId: Int): (Composer?, Int) -> Unit {
  override fun invoke(composer: Composer?, changed: Int) {
    when(this.classId) {
      0 -> tariffScreenRestart(this.model,this.navigator,this.index,
          composer,changed)
      1 -> carSetupAndDataScreensRestart(this.model,
          this.navigator,this.index,composer,changed)
      else -> packCapacityScreenRestart(this.model,this.navigator,this.index,
          composer,changed)
    }
  }
}
