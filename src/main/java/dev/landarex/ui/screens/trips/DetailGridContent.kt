package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space

/** The cell grid: two or three Figures per row — every cell in a row reaches
 *  the row's full height, and the last row's gap columns are filled with empty
 *  spacers so its cells keep the same width as the rows above. */
internal class DetailGridContent(
    private val shown: List<GridCell>,
    private val missing: List<String>,
    private val type: CarType,
    private val colors: CarColors,
) : @Composable BoxWithConstraintsScope.() -> Unit {
    @Composable
    override fun invoke(box: BoxWithConstraintsScope) {
        // Three columns once the box is at least NARROW_GRID wide, otherwise two.
        val cols = if (box.maxWidth >= NARROW_GRID) 3 else 2
        Column(verticalArrangement = Arrangement.spacedBy(Space.gap)) {
            shown.chunked(cols).forEach { row ->
                // height(IntrinsicSize.Min) squeezes every cell to the row's
                // natural (tallest) height so fillMaxHeight has a reference to
                // equalise them.
                Row(
                    Modifier.height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(Space.gap),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { cell ->
                        Figure(
                            label = cell.label,
                            value = cell.value,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            unit = cell.unit,
                            style = type.titleSmall,
                            loading = cell.loading,
                        )
                    }
                    // Pads a short last row with empty weighted spacers: five cells at three
                    // columns give rows of 3 and 2, and one spacer keeps those two cells at a
                    // third of the width, not half. Full rows repeat zero times.
                    repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
            // Missing fields go on one line joined by commas, e.g. "a, b". With nothing missing,
            // the line is left out.
            if (missing.isNotEmpty()) Text(
                stringResource(R.string.s_trips_not_recorded, missing.joinToString(", ")),
                color = colors.textSecondary, style = type.label,
            )
        }
    }
}
