package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.present.VehicleStatus
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.ReasonStated
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.staggeredEnter
import dev.landarex.ui.theme.LocalCarDimens

// 滚动面板内容:标题 + 无车数据时给出原因,否则显示电池各卡片
@Composable
internal fun ColumnScope.BatteryScreen(
    data: BatteryLiveUi,
    info: VehicleStatus?,
    connection: ConnectionState,
    navigator: Navigator,
    capacityKwh: Double,
    setup: SetupUi,
    setDialog: (InfoTopic?) -> Unit,
    history: BatteryUi,
    trips: TripsViewModel,
) {
    ScreenHeader(
        stringResource(R.string.s_battery_title),
        subtitle = batterySubtitle(data, VehicleStatus.isStale(info), connection),
    )
    // The body is composed only when the car supplies data.
    ReasonStated(data.carData.not()) {
        BatteryBody(data, setup, connection, navigator, capacityKwh, history, trips, setDialog)
    }
}

@Composable
private fun BatteryBody(
    data: BatteryLiveUi,
    setup: SetupUi,
    connection: ConnectionState,
    navigator: Navigator,
    capacityKwh: Double,
    history: BatteryUi,
    trips: TripsViewModel,
    setDialog: (InfoTopic?) -> Unit,
) {
    // Card clicks go through this wrapper, so they can only open a topic and never pass null.
    fun open(topic: InfoTopic) = setDialog(topic)

    val d = LocalCarDimens.current
    Column(
        verticalArrangement = Arrangement.spacedBy(d.gap),
        horizontalAlignment = Alignment.Start,
    ) {

        // Stagger indices 0 to 3 follow the sections' top-to-bottom order.
        PackHero(data, capacityKwh, setup, connection, navigator, Modifier.staggeredEnter(0, true))

        // IntrinsicSize.Min plus fillMaxHeight on each card makes all three cards as tall as the
        // tallest one, so their edges line up.
        Row(
            Modifier.fillMaxWidth().height(IntrinsicSize.Min).staggeredEnter(1, true),
            horizontalArrangement = Arrangement.spacedBy(d.gap),
            verticalAlignment = Alignment.Top,
        ) {
            val health = healthShown(data, history.health)
            HealthCard(health, history.health, Modifier.weight(1f).fillMaxHeight()) { open(InfoTopic.HEALTH) }
            TemperatureCard(data, Modifier.weight(1f).fillMaxHeight()) { open(InfoTopic.TEMPERATURE) }
            CellsCard(data, Modifier.weight(1f).fillMaxHeight()) { open(InfoTopic.CELLS) }
        }

        Row(
            Modifier.fillMaxWidth().height(IntrinsicSize.Min).staggeredEnter(2, true),
            horizontalArrangement = Arrangement.spacedBy(d.gap),
            verticalAlignment = Alignment.Top,
        ) {
            // With weights 2 and 1, the history card gets two thirds of the row width left after
            // the gap, and the side column one third.
            HistoryCard(history, data.socPercent, trips, Modifier.weight(2f).fillMaxHeight())
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(d.gap)) {
                // Weight 1 lets the aux card fill the height left in the side column; when there
                // is no insulation reading it takes the whole column.
                AuxCard(data, Modifier.fillMaxWidth().weight(1f)) { open(InfoTopic.AUX) }
                // 绝缘阻值为空时不显示该卡片
                data.insulationKohm?.let { kohm ->
                    InsulationCard(kohm, Modifier.fillMaxWidth()) { open(InfoTopic.INSULATION) }
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(d.gap),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.staggeredEnter(3, true),
        ) {
            ParkedDrainCard(history, trips) { open(InfoTopic.PARKED) }
            RecentChargesCard(history.lastCharges, trips, navigator)
        }
    }
}
