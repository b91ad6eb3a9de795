package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.Shown
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.ConnectionCard
import dev.landarex.ui.Navigator
import dev.landarex.ui.SetupCard
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.components.LiquidPack
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.Space

/**
 * The pack hero: the charge figure and its status beside the liquid pack,
 * with the pack's stats below.
 */
@Composable
private fun PackHero(
    live: BatteryLiveUi,
    capacity: PackCapacityChoice,
    setup: SetupCard,
    connection: ConnectionCard,
    navigator: Navigator,
    modifier: Modifier = Modifier,
) {
    val c = LocalCarColors.current
    HeroCard(
        modifier = modifier,
    ) {
        Column {
            // An intrinsic height lets the detail column fill the row's full height
            // and centre within it; left to wrap, it pins to the top instead.
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.height(IntrinsicSize.Min),
            ) {
                // A fixed width (not .weight); the pack takes the rest.
                Column(
                    modifier = Modifier.width(HERO_COLUMN).fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The charge figure, with its status beneath it.
                    HeroNumber(live)
                    Spacer(Modifier.height(Space.gap))
                    // Non-compact here; the hero has the width for the full status.
                    HeroStatusSlot(live.charging, live.carData, capacity, setup, connection, navigator, driving = live.driving, soc = live.socPercent, compact = false)
                }
                Spacer(Modifier.width(Space.wide))
                // The pack itself: the liquid level is the charge, coloured by the
                // charge and whether it is charging.
            val lvl = live.socFraction
            val charging = live.charging
            // The colour depends on both the percentage and charging, so the same charge can tint
            // differently while charging.
            val packColour = c.socColour(live.socPercent, live.charging)
            // packNow stays null unless the charge is a Shown.Reading, so any other state leaves
            // the pack with no narration rather than a placeholder sentence.
            val packSoc = (live.soc as? Shown.Reading)
            // The pack is a picture; it narrates the reading it shows.
            val packNow = packSoc?.let { stringResource(R.string.s_battery_pack_described, said(it.value)) }
                // The pack takes the width the detail column left free.
                LiquidPack(
                    lvl,
                    charging,
                    Modifier.weight(1f).aspectRatio(2.6f),
                    packColour,
                    null,
                    packNow,
                )
            }
            Spacer(Modifier.height(Space.section))
            // The stats' caveat is decided from the same charging, setup and capacity inputs
            // handed to the status slot above, so the two stay in agreement.
            HeroStats(live, caveatByChip = showsCapacityChip(live.charging, setup, capacity))
        }
    }
}

/**
 * The parked-drain card: the drain rate once there is one, and the collecting
 * state until then.
 */
@Composable
private fun ParkedDrainCard(history: BatteryUi, trips: TripsViewModel, onClick: () -> Unit) {
    BatteryCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
    ) {
        CardHeader(CarIcons.parking, stringResource(R.string.s_battery_parked_drain)) {
            parkedDrainBody(history, trips)
        }
        // Keeps the header apart from whichever body follows, so both states share one spacing.
        Spacer(Modifier.height(Space.gap))
        // Any drain state that yields no value falls through to the collecting content, not only a
        // missing one.
        val rate = history.drain.valueOrNull()
        if (rate != null) {
            RateContent(rate, history)
        } else {
            CollectingContent(history)
        }
    }
}
