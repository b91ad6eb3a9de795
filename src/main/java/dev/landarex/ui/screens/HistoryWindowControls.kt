/*
 * Adds a gap and a segmented picker to a card header row, offering every SocWindow entry with the
 * current window selected and labels from SocWindowLabel. Picking a segment calls setSocWindow on
 * the trips view model.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dev.landarex.ui.SocWindow
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.theme.Space

internal class HistoryWindowControls(
    private val `$trips`: TripsViewModel,
    private val `$window`: SocWindow,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(`$this$CardHeader`: RowScope) {
        Spacer(modifier = Modifier.width(Space.gap))
        SegmentedControl(
            options = SocWindow.entries.toList(),
            selected = this.`$window`,
            labelOf = SocWindowLabel,
            onSelect = this.`$trips`::setSocWindow,
        )
    }
}
