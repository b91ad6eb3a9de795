package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.present.Figure
import dev.landarex.ui.ConnectionCard
import dev.landarex.ui.HomeUi
import dev.landarex.ui.Navigator
import dev.landarex.ui.SetupCard
import dev.landarex.ui.car.HeroBackdrop
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space

/**
 * The hero card's content: the car backdrop behind a row of the SoC ring
 * and a column with the range label and number, the status slot and the
 * energy-left / battery-health figures.
 */
@Composable
fun ColumnScope.HeroCardContent(
    photo: ImageBitmap?,
    car: State<CarEntry?>,
    clearance: MutableFloatState,
    ui: HomeUi,
    type: CarType,
    colors: CarColors,
    setup: SetupCard,
    connection: ConnectionCard,
    navigator: Navigator,
    health: HeroHealth,
) {
    // Weight 1f gives the hero whatever height the card's column has left, and the backdrop fills
    // it. TopStart applies only to children without their own align; the row sets CenterStart.
    Box(Modifier.fillMaxWidth().weight(1f), Alignment.TopStart) {
        // Drawn first so the row below stacks above it; bleeds
        // [HERO_PADDING] into the card padding.
        HeroBackdrop(car.value, photo, HERO_PADDING, { clearance.floatValue }, Modifier.matchParentSize())
        // shortOfTheCar reports into clearance through onShorten. The backdrop reads clearance
        // through a lambda, not as a value, so a new clearance needs no fresh argument from here.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterStart)
                    .shortOfTheCar(photo = photo, onShorten = { clearance.floatValue = it }),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SocRing(ui)
            Spacer(Modifier.width(HERO_TEXT_GAP))
            // With fill = false the column can shrink to fit beside the ring and gap, but it never
            // stretches past its own content.
            Column(
                Modifier.weight(1f, fill = false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // When the capacity chip shows, the range is re-wrapped
                // from its shown value alone, leaving the marking to the
                // chip below.
                Text(
                    stringResource(R.string.s_home_estimated_range),
                    color = colors.textSecondary,
                    maxLines = 2,
                    style = type.label,
                )
                HeroRange(
                    if (showsCapacityChip(ui.charging, setup, ui.capacity)) Figure.of(ui.range.shown) else ui.range
                )
                // homeChargingParts runs only while charging; otherwise the slot gets null.
                HeroStatusSlot(
                    ui.charging,
                    ui.carData,
                    ui.capacity,
                    setup,
                    connection,
                    navigator,
                    chargingParts = if (ui.charging) homeChargingParts(ui) else null,
                )
                Spacer(Modifier.height(Space.snug))
                // Energy left and health are re-wrapped from their shown values only. The health
                // tag travels separately.
                HeroFigures(Figure.of(ui.energyLeft.shown), Figure.of(health.shown), health.tag)
            }
        }
    }
}
