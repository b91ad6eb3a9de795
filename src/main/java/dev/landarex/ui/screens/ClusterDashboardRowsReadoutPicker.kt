/*
 * Builds the readout picker body by looping over every PowerReadout. Readouts that need pack
 * capacity become plain text while capacityKnown is false. All others become selectable rows that
 * report the tapped readout through onPick.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.cluster.PowerReadout
import dev.landarex.ui.components.SelectableRow
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/**
 * Body of the readout picker dialog: one selectable row per readout. Readouts that
 * need the pack capacity are shown greyed out with an explanation while it is unknown.
 */
internal fun ClusterDashboardRowsReadoutPicker(
  capacityKnown: Boolean,
  colors: CarColors,
  current: PowerReadout,
  onPick: (PowerReadout) -> Unit,
): @Composable ColumnScope.() -> Unit = {
  Column(Modifier.heightIn(max = PICKER_MAX_HEIGHT).verticalScroll(rememberScrollState())) {
    // Rows follow the declaration order of the entries. The column is capped at PICKER_MAX_HEIGHT
    // and scrolls past that height.
    for (readout in PowerReadout.entries) {
      // When capacityKnown is true this test always fails, so every readout becomes selectable.
      if (readout.needsPackCapacity && !capacityKnown) {
        // The label takes the top padding and the caption below takes the bottom padding, so the
        // two texts read as one item.
        Text(
          readoutLabel(readout),
          modifier = Modifier.padding(start = Space.gap, top = Space.tight, end = Space.gap),
          color = colors.textMuted,
          style = LocalCarType.current.bodyStrong,
        )
        Text(
          stringResource(R.string.s_dash_readout_socph_off),
          modifier = Modifier.padding(start = Space.gap, end = Space.gap, bottom = Space.tight),
          color = colors.textSecondary,
          style = LocalCarType.current.caption,
        )
      } else {
        // The row is marked selected when the readout equals current. A tap passes that readout to
        // onPick.
        SelectableRow(readoutLabel(readout), null, readout == current, { onPick(readout) })
      }
    }
  }
}
