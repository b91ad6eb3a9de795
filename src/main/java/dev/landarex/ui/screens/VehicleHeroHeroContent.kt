/*
 * Builds the vehicle hero card. A car drawing sits beside a status summary, with an optional tyre
 * legend under the car and an optional tyre hint below the row. Car size is fixed in compact mode
 * and otherwise scales with the card's width.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard
import dev.landarex.ui.car.GhostCar
import dev.landarex.ui.car.TopDownShape
import dev.landarex.ui.theme.Space

@Composable
fun VehicleHero(
    board: VehicleBoard,
    live: Boolean,
    updatedAtMillis: Long?,
    nowMillis: Long,
    onShowCard: (VehicleCard) -> Unit,
    shape: TopDownShape,
    compact: Boolean,
    tyres: Boolean,
    hints: Hints,
    modifier: Modifier = Modifier,
) {
    val r = board.readout
    HeroCard(modifier) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Outside compact mode the car takes 40% of the width, clamped to CAR_MIN..CAR_MAX, so
            // a 300dp card gives 120dp before the clamp.
            val carW = if (compact) COMPACT_WIDTH else (maxWidth * 0.40f).coerceIn(CAR_MIN, CAR_MAX)
            // The height keeps a 0.92 ratio, so a 120dp wide car is about 110dp tall.
            val carH = if (compact) COMPACT_HEIGHT else carW * 0.92f
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Compact mode draws only the GhostCar outline and ignores the readout and
                        // the live flag.
                        if (compact) GhostCar(shape, Modifier.width(carW).height(carH))
                        else CarWithTyres(r, live, shape, Modifier.width(carW).height(carH))
                        // The legend takes the car's width so it lines up under the drawing.
                        if (tyres) TyreLegend(hints, Modifier.width(carW))
                    }
                    Spacer(Modifier.width(Space.section))
                    // weight(1f) gives the summary whatever row width is left after the car column
                    // and the spacer.
                    StatusSummary(
                        board, live, updatedAtMillis, nowMillis, onShowCard, Modifier.weight(1f),
                    )
                }
                // The first argument is true only when hints.open is exactly "tyres". The same
                // tyres flag that shows the legend also gates this hint.
                if (tyres) HintText(hints.open == "tyres", stringResource(R.string.s_vehicle_hint_tyres))
            }
        }
    }
}
