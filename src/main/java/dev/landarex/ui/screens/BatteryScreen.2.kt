package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.core.poll.VehicleState
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.ConnectionCard
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.SetupCard
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.theme.Space

@Composable
private fun BatteryCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    padding: PaddingValues = PaddingValues(Space.gutter),
    content: @Composable ColumnScope.() -> Unit,
) {
    BydCard(modifier, onClick = onClick) {
        Column(
            Modifier.padding(padding),
            content = content,
        )
    }
}

// Collects the view model state, loads battery data and shows an info dialog while a topic is selected.
@Composable
fun BatteryScreen(main: MainViewModel, trips: TripsViewModel, navigator: Navigator) {
    // These collections pause while the lifecycle is below STARTED, so the values can be stale
    // until the screen resumes.
    val live by main.batteryLive.collectAsStateWithLifecycle()
    val bat by trips.battery.collectAsStateWithLifecycle()
    val ui by trips.ui.collectAsStateWithLifecycle()
    val setupCard by main.setupCard.collectAsStateWithLifecycle()
    val conn by main.connection.collectAsStateWithLifecycle()
    val vehicle by main.vehicleState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the open topic across activity recreation, so an open dialog comes
    // back after rotation.
    var info by rememberSaveable { mutableStateOf<InfoTopic?>(null) }

    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { trips.loadBattery() }
    // Keyed on carData, so this restarts each time the flag changes, and reads on request only
    // when it has turned true. A false value does nothing.
    LaunchedEffect(live.carData) { if (live.carData) main.readOnRequest() }

    ScrollPane(Modifier.fillMaxSize()) {
        BatteryDashboard(live, vehicle, conn, navigator, ui, setupCard, { info = it }, bat, trips)
    }

    // The dialog exists only while a topic is set. Dismissing clears it, which removes the dialog.
    info?.let {
        InfoDialog(it, live, bat, main) { info = null }
    }
}

@Composable
private fun BatteryDashboard(
    live: BatteryLiveUi,
    vehicle: VehicleState,
    conn: ConnectionCard,
    navigator: Navigator,
    ui: TripsUi,
    setupCard: SetupCard,
    onInfo: (InfoTopic) -> Unit,
    battery: BatteryUi,
    trips: TripsViewModel,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(Space.gutter),
        verticalArrangement = Arrangement.spacedBy(Space.gap),
    ) {
        // Only this header opens an info topic.
        SectionHeader('N', "BATTERY HEALTH", onInfo = { onInfo(InfoTopic.BATTERY) })
        BatteryHealthBlock(live, onInfo, battery, trips)
        BatteryLiveBlock(live, vehicle, onInfo)
        SectionHeader('T', "TODAY")
        TodayBlock(ui)

        // This spacer adds to the column's spacedBy gap, so the space before this section is twice
        // Space.gap.
        Spacer(Modifier.height(Space.gap))
        SectionHeader('C', "CONNECTION")
        ConnectionCard(
            conn = conn,
            pairedVin = live.pairedVin,
            keyPaired = live.keyPaired,
            locationPermission = live.locationPermission,
            adapterRemoved = live.adapterRemoved,
            blePeripheralSupported = live.blePeripheralSupported,
            setupCard = setupCard,
            onOpenControl = { navigator.openControl() },
        )

        Spacer(Modifier.height(Space.gap))
        SectionHeader('S', "SETUP")
        SetupCard(setupCard)
    }
}
