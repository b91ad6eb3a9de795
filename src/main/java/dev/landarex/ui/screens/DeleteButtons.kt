/*
 * Shows the two buttons of a delete confirmation row. Both buttons close the confirmation by
 * setting the shared deleting state to false, and only the danger button first asks the model to
 * delete everything.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.DriverMemoryViewModel
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.GhostButton

// The cancel and confirm buttons of the delete-all confirmation.
internal class DeleteButtons(
  private val model: DriverMemoryViewModel,
  private val deleting: MutableState<Boolean>,
) {
  @Composable
  fun RowScope.Content() {
    GhostButton(text = stringResource(R.string.s_cancel), onClick = { deleting.value = false })
    // The flag is cleared after deleteAll, so the confirmation closes only once that call has
    // returned.
    DangerButton(
      text = stringResource(R.string.s_voice_memory_delete),
      onClick = { model.deleteAll(); deleting.value = false },
    )
  }
}
