/*
 * Adds a gap and a segmented picker over every DrainWindow entry to a card header row, with labels
 * from DrainWindowLabel. A pick is passed to setDrainWindow on the trips view model.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.DrainWindow
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.theme.Space

internal class ParkedDrainWindowControls(
    private val `$history`: BatteryUi,
    private val `$trips`: TripsViewModel,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(`$this$CardHeader`: RowScope) {
        Spacer(modifier = Modifier.width(Space.gap))
        SegmentedControl(
            options = DrainWindow.entries.toList(),
            selected = this.`$history`.drainWindow,
            labelOf = DrainWindowLabel,
            onSelect = this.`$trips`::setDrainWindow,
        )
    }
}
