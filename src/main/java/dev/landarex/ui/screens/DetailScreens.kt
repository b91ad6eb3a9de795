/*
 * Shows the detail pages for one charging session and for one drive. Each page collects its state
 * from TripsViewModel flows in a lifecycle-aware way, starts a load keyed on the id, and shows a
 * skeleton or a not-found page until the record is present. After that it builds its content from
 * SectionCard blocks: QualifiedCard holds figures that carry a qualifier and caveat, and StatTile
 * rows show a Shown reading or a worded unknown. The helpers actions, glance and fingerprint
 * return composable lambdas that close over state handed in by the screen, including each page's
 * delete-confirmation flag. User actions go back to the view model: saving a meter reading,
 * deleting a record, and reporting a location permission result.
 */
package dev.landarex.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.Qualified
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.core.present.UnknownKind
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.DetailScaffold
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.AccentButton
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.QualifierChip
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.components.ShownValue
import dev.landarex.ui.components.Skeleton
import dev.landarex.ui.components.StatusChip
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import java.time.ZoneId
import androidx.compose.ui.Modifier
import dev.landarex.ui.components.StatTile
import dev.landarex.ui.theme.CarDimens
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.MutableState
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.SecondaryButton
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import dev.landarex.ui.components.CarTextField

/** Placeholder cards shown while a record loads. */
private const val LOADING_CARDS = 3

/** Decimals of a meter reading pre-filled into the input box. */
private const val METER_DECIMALS = 2

private const val MILLIS_PER_SECOND = 1_000L

/** One charging session's full record, or a loading or not-found state until it arrives. */
@Composable
fun SessionDetailScreen(
    id: Long,
    trips: TripsViewModel,
    navigator: Navigator,
) {
    val dimens = LocalCarDimens.current
    // The general UI state is read here only for the currency that cost and meter prices are shown
    // in.
    val models = trips.ui.collectAsStateWithLifecycle()
    // The session detail state carries the session, or null, plus a loaded flag that tells whether
    // the lookup has finished.
    val details = trips.sessionDetail.collectAsStateWithLifecycle()
    // The device's current zone, used only to format the start moment in the subtitle.
    val clock = ZoneId.systemDefault()
    // The delete flag is remembered at screen level and handed to actions(), so both confirmation
    // steps read and write the same state. It has no key, so it keeps its value if this screen
    // instance is recomposed with a different id.
    val sessionDeleteConfirming =
        remember { mutableStateOf(false) }
    // Runs loadSession when the screen enters composition and again whenever id changes. Ordinary
    // recompositions do not run it again.
    LaunchedEffect(id) { trips.loadSession(id) }
    val session =
        details.value.session
    // A null session has two meanings, chosen by the loaded flag: the lookup finished and found
    // nothing, or it has not finished yet. The early return skips the scaffold; when the flow
    // emits a session, recomposition reaches it.
    if (session == null) {
        if (details.value.loaded) MissingRecord(R.string.s_detail_not_found_session, navigator) else Loading(navigator)
        return
    }
    // The title wraps the charge type's label, and the subtitle shows the session start in
    // day-and-time style.
    DetailScaffold(
        title = stringResource(R.string.s_detail_charge_title, said(TripsText.chargeTypeLabel(session.type))),
        navigator = navigator,
        subtitle = said(Say.Moment(session.startMillis, clock, MomentStyle.DAY_AND_TIME)),
    ) {
        // Row1 is passed as the card's extra content, so the charge level, duration and estimate
        // note sit below the energy figure and any caveat.
        QualifiedCard(stringResource(R.string.s_detail_energy), TripsText.sessionEnergy(session)) {
            Row1(dimens, session)
        }
        QualifiedCard(
            stringResource(R.string.s_detail_cost),
            TripsText.sessionCost(session, models.value.currency),
        )
        SectionCard(title = stringResource(R.string.s_detail_power)) { Row2(dimens, session) }
        // MeterReading draws its own SectionCard, so it is called bare rather than wrapped in one.
        MeterReading(session, models.value.currency, trips)

        SectionCard(title = stringResource(R.string.s_detail_how_recorded)) { DetectionBlock(session) }

        // actions() is called on every recomposition and closes over the current session, so a
        // delete always targets the session now on screen.
        SectionCard(
            title = stringResource(R.string.s_detail_remove_session),
            content = actions(dimens, sessionDeleteConfirming, trips, session, navigator),
        )
    }
}

/** One drive's full record, or a loading or not-found state until it arrives. */
@Composable
fun TripDetailScreen(
    id: Long,
    trips: TripsViewModel,
    navigator: Navigator,
) {
    val dimens = LocalCarDimens.current
    val models = trips.ui.collectAsStateWithLifecycle()
    // The trip detail state adds the location permission flag and the maximum speed to the trip
    // and loaded flag.
    val details = trips.tripDetail.collectAsStateWithLifecycle()
    val clock = ZoneId.systemDefault()
    val tripDeleteConfirming = remember { mutableStateOf(false) }
    // Same load-per-id rule as the session screen: it runs again only when id changes.
    LaunchedEffect(id) { trips.loadTrip(id) }
    val trip =
        details.value.trip
    // As on the session screen, loaded separates a missing trip from one still being read.
    if (trip == null) {
        if (details.value.loaded) MissingRecord(R.string.s_detail_not_found_trip, navigator) else Loading(navigator)
        return
    }

    DetailScaffold(
        title = stringResource(R.string.s_detail_drive),
        navigator = navigator,
        subtitle = said(Say.Moment(trip.startMillis, clock, MomentStyle.DAY_AND_TIME)),
    ) {
        // glance receives the detail State itself, not its value, so the maximum-speed tile can
        // follow later emissions.
        SectionCard(
            title = stringResource(R.string.s_detail_what_happened),
            content = glance(dimens, trip, details),
        )
        // The prompt is drawn only while the detail state reports no location permission, and it
        // disappears once the flag turns true.
        if (!details.value.hasLocationPermission) LocationPrompt(trips)
        // fingerprint is passed positionally as the extra slot, so consumption and charge level
        // appear under the energy figure.
        QualifiedCard(stringResource(R.string.s_detail_energy), TripsText.energy(trip), fingerprint(dimens, trip))
        QualifiedCard(stringResource(R.string.s_detail_cost), TripsText.cost(trip, models.value.currency))

        SectionCard(title = stringResource(R.string.s_detail_conditions)) {
            // Outside temperature at the start and end, plus the battery temperature, as three
            // equal-width tiles in one row.
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.Top) {
                // When Units.celsius returns null for the stored value, the tile falls back to a
                // not-recorded placeholder instead of a reading. Every tile uses weight 1f, so each
                // one takes a third of the row's width after the gaps.
                StatTile(stringResource(R.string.s_detail_outside_start),
                    Units.celsius(trip.outsideTempStartC)?.let { Shown.Reading(it, 0L) }
                        ?: Shown.Unknown(say(Wording.NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR),
                    modifier = Modifier.weight(1f))
                StatTile(stringResource(R.string.s_detail_outside_end),
                    Units.celsius(trip.outsideTempEndC)?.let { Shown.Reading(it, 0L) }
                        ?: Shown.Unknown(say(Wording.NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR),
                    modifier = Modifier.weight(1f))
                // Battery temperature is never recorded for a trip, so this tile always shows as unknown.
                StatTile(stringResource(R.string.s_detail_battery_temp),
                    Shown.Unknown(say(Wording.TRIP_BATTERY_TEMPERATURE_UNKNOWN), UnknownKind.NOT_ON_THIS_CAR),
                    modifier = Modifier.weight(1f))
            }
        }

        SectionCard(title = stringResource(R.string.s_detail_where_from)) {
            // Where the trip's record came from, in the wording TripsText gives for its source.
            Text(said(TripsText.tripSourceLabel(trip.source)), style = MaterialTheme.typography.bodyMedium)
        }

        SectionCard(title = stringResource(R.string.s_detail_remove_drive)) {
            // Two steps: the flag switches the section between a plain Delete button and a warning
            // with two choices. Confirming deletes the trip by its id and then navigates back, while
            // declining only clears the flag. Because the flag lives outside this section, the
            // chosen step survives its recomposition.
            if (!tripDeleteConfirming.value) {
                SecondaryButton(stringResource(R.string.s_delete),
                    onClick = { tripDeleteConfirming.value = true })
            } else {
                Text(stringResource(R.string.s_detail_delete_drive_warning),
                    style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                    verticalAlignment = Alignment.Top) {
                    DangerButton(stringResource(R.string.s_detail_delete_permanently),
                        onClick = { trips.deleteTrip(trip.id); navigator.back() })
                    SecondaryButton(stringResource(R.string.s_detail_keep_it),
                        onClick = { tripDeleteConfirming.value = false })
                }
            }
        }
    }
}

/** Skeleton cards while the record is still being read. */
@Composable
private fun Loading(navigator: Navigator) {
    // The page title uses the reading string, and each skeleton is twice the header height.
    val dimens = LocalCarDimens.current
    DetailScaffold(stringResource(R.string.s_reading), navigator) {
        // LOADING_CARDS is 3, which gives three placeholder blocks of equal height.
        repeat(LOADING_CARDS) {
            Skeleton(height = dimens.headerHeight * 2)
        }
    }
}

/** The record was looked up and is not there. */
@Composable
private fun MissingRecord(note: Int, navigator: Navigator) {
    // note is a string resource id, so each caller picks its own wording for a missing session or
    // a missing drive.
    DetailScaffold(stringResource(R.string.s_detail_not_found), navigator) {
        Text(
            stringResource(note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Chip that explains the missing route and offers to ask for location access. */
@Composable
private fun LocationPrompt(trips: TripsViewModel) {
    val colors = LocalCarColors.current
    // Whether the explanation dialog is open. It is local to this composable and starts closed
    // each time the prompt enters composition.
    var explaining by remember { mutableStateOf(false) }
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            trips.onLocationPermissionResult()
        }
    // Tapping the chip only opens the dialog; the permission request starts from the dialog's
    // button.
    StatusChip(
        stringResource(R.string.s_detail_no_route_title),
        colors.warning,
        CarIcons.location,
        { explaining = true },
    )
    if (explaining) {
        // Dismissing clears the flag, and so does the allow button before it launches one request
        // for both fine and coarse location.
        CarDialog(
            title = stringResource(R.string.s_detail_no_route_title),
            onDismissRequest = { explaining = false },
            body = stringResource(R.string.s_detail_no_route_note),
            icon = CarIcons.location,
            tint = colors.warning,
            actions = {
                AccentButton(
                    stringResource(R.string.s_detail_allow_location),
                    onClick = {
                        explaining = false
                        launcher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            ),
                        )
                    },
                    icon = CarIcons.location,
                )
            },
        )
    }
}

/** The driver's reading from the charger's own meter, in kWh. */
@Composable
private fun MeterReading(
    session: ChargingSession,
    currency: String,
    trips: TripsViewModel,
) {
    val dimens = LocalCarDimens.current
    // The locale comes from the sayer, so the pre-filled number uses the same decimal mark as the
    // rest of the displayed text.
    val locale = rememberSayer().locale
    // Re-seeded whenever the stored reading or the display locale changes.
    var typed by remember(session.id, session.meterReadingKwh, locale) {
        // When a reading is stored, the box starts with it formatted by Units.fixed to
        // METER_DECIMALS places in that locale; otherwise it starts empty. Because the remember
        // keys include the stored reading, saving a new value re-seeds the box and drops unsaved
        // typing.
        mutableStateOf(session.meterReadingKwh?.let { Units.fixed(it, METER_DECIMALS, locale) } ?: "")
    }
    // Section body: the typed value with a save button, the shortfall note when there is one, and
    // the price currency.
    SectionCard(stringResource(R.string.s_detail_meter_title), stringResource(R.string.s_detail_meter_note)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every keystroke replaces typed directly. Nothing is checked or saved until the
            // button is pressed.
            CarTextField(
                value = typed,
                onValueChange = { typed = it },
                label = stringResource(R.string.s_detail_meter_field),
                keyboardType = KeyboardType.Decimal,
                modifier = Modifier.width(280.dp),
            )
            SecondaryButton(stringResource(R.string.s_save), onClick = {
                trips.setMeterReading(
                    session.id,
                    typed.trim().replace(',', '.').toDoubleOrNull(),
                )
            })
        }
        // The shortfall note appears only when meterShortfall returns a value for this session.
        TripsText.meterShortfall(session)?.let { note ->
            ShownValue(note, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Start)
        }
        // Shows the currency that prices are given in, as a small muted line at the end of the
        // section.
        Text(
            text = stringResource(R.string.s_detail_prices_in, currency),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** A card with a qualified figure, its qualifier chip, an optional caveat and optional extra content. */
@Composable
private fun QualifiedCard(
    title: String,
    qualified: Qualified,
    extra: (@Composable () -> Unit)? = null,
) {
    // The figure and its qualifier chip share one row. The caveat follows below it, and the
    // optional extra content comes last, all inside one SectionCard column.
    val dimens = LocalCarDimens.current
    SectionCard(title) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The figure may wrap to five lines before it is cut short. (ShownValue takes no line
            // limit, so none is passed.)
            ShownValue(qualified.shown, style = MaterialTheme.typography.displaySmall)
            // The chip appears only when the qualifier resolves to text.
            saidOrNull(qualified.qualifier)?.let { QualifierChip(it) }
        }
        // The caveat line also appears only when saidOrNull gives text.
        saidOrNull(qualified.caveat)?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Invoked inside the SectionCard content, so whatever it draws stacks below the caveat.
        extra?.invoke()
    }
}

/** The charge level at the start and end of a drive, when both were recorded. */
private fun socSpan(record: TripRecord): Shown {
    // Both ends must be present. If either is null the tile shows the trip-specific not-recorded
    // wording instead of a half range.
    val start = record.socStartPercent
    val end = record.socEndPercent
    return when {
        start != null && end != null ->
            Shown.Reading(chargeLevelRange(start, end), 0L)
        else -> Shown.Unknown(say(Wording.TRIP_CHARGE_LEVEL_NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR)
    }
}

/** The charge level at the start and end of a session, when both were recorded. */
private fun socSpan(session: ChargingSession): Shown {
    // Same rule as the trip version, with session-specific wording for the unknown case.
    val start = session.socStartPercent
    val end = session.socEndPercent
    return when {
        start != null && end != null ->
            Shown.Reading(chargeLevelRange(start, end), 0L)
        else -> Shown.Unknown(say(Wording.SESSION_CHARGE_LEVEL_NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR)
    }
}

/**
 * Wraps both values as percent amounts in the range wording, in start-then-end order without
 * reordering. A drive from 80 to 35 therefore reads with 80 first.
 */
private fun chargeLevelRange(start: Double, end: Double): Say =
    say(
        Wording.CHARGE_LEVEL_RANGE,
        Say.Amount(start, Measure.PERCENT),
        Say.Amount(end, Measure.PERCENT),
    )

/** Why a session has no measured power. */
private fun notWatched(session: ChargingSession): Shown =
    Shown.Unknown(
        if (session.isPointStamped) say(Wording.SESSION_NOT_WATCHED) else say(Wording.SESSION_NOT_MEASURED),
        UnknownKind.NOT_ON_THIS_CAR,
    )

/**
 * Shows the charge-level span and the session duration as two equal tiles. When energyFromSocKwh
 * is present, a note with that estimate follows.
 */
@Composable
private fun Row1(dimens: CarDimens, session: ChargingSession) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.Top,
    ) {
        StatTile(
            label = stringResource(R.string.s_detail_charge_level),
            shown = socSpan(session),
            modifier = Modifier.weight(1f),
        )
        StatTile(
            label = stringResource(R.string.s_detail_duration),
            shown = TripsText.sessionDuration(session),
            modifier = Modifier.weight(1f),
        )
    }
    val estimate = session.energyFromSocKwh
    // If Units.kwh(estimate) gives nothing, the note is still shown, with an empty string in place
    // of the amount.
    if (estimate != null) {
        Text(
            stringResource(
                R.string.s_detail_soc_estimate_note,
                saidOrNull(Units.kwh(estimate)) ?: "",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Shows peak and average power as two equal tiles. A missing value in either falls back to
 * notWatched, whose wording depends on isPointStamped.
 */
@Composable
private fun ColumnScope.Row2(dimens: CarDimens, session: ChargingSession) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.Top,
    ) {
        StatTile(
            label = stringResource(R.string.s_detail_peak),
            shown = Units.kw(session.peakPowerKw)?.let { Shown.Reading(it, 0L) } ?: notWatched(session),
            modifier = Modifier.weight(1f),
        )
        StatTile(
            label = stringResource(R.string.s_detail_average),
            shown = Units.kw(session.averagePowerKw)?.let { Shown.Reading(it, 0L) } ?: notWatched(session),
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun ColumnScope.DetectionBlock(session: ChargingSession) {
    // The first line is always the detection note; the two lines below it are optional.
    Text(
        said(TripsText.detectionNote(session)),
        style = MaterialTheme.typography.bodyMedium,
    )
    // The gun state is inserted as its toString text, and only when one was captured at detection.
    session.gunStateAtDetection?.let { gun ->
        Text(
            stringResource(R.string.s_detail_gun_state_note, gun.toString()),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // Note on what the charge type is based on, shown only when there is one.
    saidOrNull(TripsText.chargeTypeBasisNote(session))?.let { basis ->
        Text(
            basis,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// Delete control that asks for confirmation before the session is removed.
internal fun actions(
    dimens: CarDimens,
    confirmingDeleteState: MutableState<Boolean>,
    trips: TripsViewModel,
    session: ChargingSession,
    navigator: Navigator,
): @Composable ColumnScope.() -> Unit {
    // The var delegates to the MutableState passed in, so the returned lambda reads and writes the
    // screen's remembered flag. Those reads happen while the lambda composes, so flipping the flag
    // recomposes the card.
    var confirmingDelete by confirmingDeleteState
    return {
        // Step one shows only a Delete button. Step two swaps it for the warning and a row with
        // two choices.
        if (!confirmingDelete) {
            SecondaryButton(
                text = stringResource(R.string.s_delete),
                onClick = { confirmingDelete = true },
            )
        } else {
            Text(stringResource(R.string.s_detail_delete_session_warning), style = MaterialTheme.typography.bodyMedium)
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.Top,
            ) {
                // Deletes by the captured session's id, then navigates back in the same handler.
                DangerButton(stringResource(R.string.s_detail_delete_permanently), onClick = {
                    trips.deleteSession(session.id)
                    navigator.back()
                })
                // Declining only clears the flag and brings back the single Delete button.
                SecondaryButton(stringResource(R.string.s_detail_keep_it), onClick = { confirmingDelete = false })
            }
        }
    }
}

// The trip's headline figures: distance, duration, average and maximum speed.
internal fun glance(
    dimens: CarDimens,
    trip: TripRecord,
    detailState: State<TripsViewModel.TripDetailUi>,
): @Composable ColumnScope.() -> Unit {
    // The delegate reads detailState inside the lambda, so the maximum-speed tile recomposes when
    // the detail flow emits. trip, by contrast, is the value captured when glance was called.
    val detail by detailState
    return {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.Top,
        ) {
            StatTile(
                label = stringResource(R.string.s_detail_distance),
                shown = TripsText.distance(trip),
                modifier = Modifier.weight(1f),
            )
            // a missing duration is said in words rather than shown as a dash
            val duration = trip.durationSeconds()
            StatTile(
                label = stringResource(R.string.s_detail_duration),
                shown = if (duration != null) {
                    // The seconds are converted to milliseconds for Say.Span. For example, 1830 s
                    // becomes 1 830 000 ms.
                    Shown.Reading(Say.Span(duration * 1000L), 0L)
                } else {
                    Shown.Unknown(say(Wording.TRIP_DURATION_UNKNOWN), UnknownKind.NOT_ON_THIS_CAR)
                },
                modifier = Modifier.weight(1f),
            )
            // Units.kmh returns null when there is no usable average speed, and the tile then
            // shows the average-speed unknown wording.
            val averageSpeed = Units.kmh(trip.avgSpeedKmh)
            StatTile(
                label = stringResource(R.string.s_detail_average_speed),
                shown = if (averageSpeed != null) {
                    Shown.Reading(averageSpeed, 0L)
                } else {
                    Shown.Unknown(say(Wording.TRIP_AVERAGE_SPEED_UNKNOWN), UnknownKind.NOT_ON_THIS_CAR)
                },
                modifier = Modifier.weight(1f),
            )
            // The permission flag is passed along with the speed, so TripsText can word a missing
            // maximum differently when location access is off.
            StatTile(
                label = stringResource(R.string.s_detail_max_speed),
                shown = TripsText.maximumSpeed(detail.maximumSpeedKmh, detail.hasLocationPermission),
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// Consumption and charge level; a missing consumption is shown as unknown.
internal fun fingerprint(
    dimens: CarDimens,
    trip: TripRecord,
): @Composable () -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.Top,
    ) {
        // A null result from Units.consumption selects the consumption-unknown wording below.
        val consumption = Units.consumption(trip.kwhPer100)
        StatTile(
            label = stringResource(R.string.s_detail_consumption),
            shown = if (consumption != null) {
                Shown.Reading(consumption, 0L)
            } else {
                Shown.Unknown(
                    say(Wording.TRIP_CONSUMPTION_UNKNOWN),
                    UnknownKind.NOT_ON_THIS_CAR,
                )
            },
            modifier = Modifier.weight(1f),
        )
        // The TripRecord overload of socSpan is chosen here, so a missing end uses the trip
        // wording.
        StatTile(
            label = stringResource(R.string.s_detail_charge_level),
            shown = socSpan(trip),
            modifier = Modifier.weight(1f),
        )
    }
}
