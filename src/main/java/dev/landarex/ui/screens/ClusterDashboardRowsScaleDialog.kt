/*
 * Lays out the dialog's Cancel and Save buttons. Save hands the value, passed through kind.clamp,
 * to onSave.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.cluster.ScaleKind
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton

/** Cancel/Save buttons of the scale dialog; Save is enabled only once a value is entered. */
internal fun ClusterDashboardRowsScaleDialog(
  onDismiss: () -> Unit,
  value: Int?,
  onSave: (Int) -> Unit,
  kind: ScaleKind,
): @Composable RowScope.() -> Unit = {
  GhostButton(stringResource(R.string.s_cancel), onDismiss)
  PrimaryButton(
    stringResource(R.string.s_save),
    {
      // The button is also disabled for null, so a click with no value never calls onSave.
      if (value != null) {
        // onSave receives the result of kind.clamp, not the raw value that was typed.
        onSave(kind.clamp(value))
      }
    },
    enabled = value != null,
    size = ButtonSize.Regular,
  )
}
