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
    val models = trips.ui.collectAsStateWithLifecycle()
    val details = trips.sessionDetail.collectAsStateWithLifecycle()
    // Times are shown in the device's current zone, read on each composition.
    val clock = ZoneId.systemDefault()
    val sessionDeleteConfirming =
        remember { mutableStateOf(false) }
    // Keyed on id, so opening a different record reloads it, while recompositions with the same id
    // do not.
    LaunchedEffect(id) { trips.loadSession(id) }
    val session =
        details.value.session
    // A null session means either not read yet or read and absent. The loaded flag tells them
    // apart, and the early return keeps the scaffold below from ever seeing a null record.
    if (session == null) {
        if (details.value.loaded) MissingRecord(R.string.s_detail_not_found_session, navigator) else Loading(navigator)
        return
    }
    DetailScaffold(
        title = stringResource(R.string.s_detail_charge_title, TripsText.chargeTypeLabel(session.type).said()),
        navigator = navigator,
        subtitle = Say.Moment(session.startMillis, clock, MomentStyle.DAY_AND_TIME).said(),
    ) {
        QualifiedCard(stringResource(R.string.s_detail_energy), TripsText.sessionEnergy(session)) {
            ShownValue(socSpan(session))
        }
        QualifiedCard(
            stringResource(R.string.s_detail_cost),
            TripsText.sessionCost(session, models.value.currency),
        )
        // The power card always shows an unknown value. isPointStamped only picks which
        // explanation is given.
        SectionCard(title = stringResource(R.string.s_detail_power)) { ShownValue(notWatched(session)) }
        MeterReading(session, models.value.currency, trips)

        SectionCard(title = stringResource(R.string.s_detail_how_recorded)) {
            Text(
                TripsText.connectedSourceNote(session)?.said() ?: "",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        SectionCard(title = stringResource(R.string.s_detail_remove_session)) {
            Text(
                TripsText.removalExplained.said(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            GhostButton(
                stringResource(R.string.a_detail_delete_this_session),
                onClick = { sessionDeleteConfirming.value = true },
                icon = CarIcons.delete,
                tone = MaterialTheme.colorScheme.error,
            )
            if (sessionDeleteConfirming.value) {
                // The dialog is closed before the delete and the pop, so it does not linger while
                // the screen leaves. The flag uses plain remember, so a recreated screen starts
                // with the dialog closed.
                CarDialog(
                    title = stringResource(R.string.s_remove_session_qm),
                    onDismiss = { sessionDeleteConfirming.value = false },
                    body =
                        TripsText.removalCountdownExplained.said(),
                    icon = CarIcons.delete,
                    tone = MaterialTheme.colorScheme.error,
                    confirm = {
                        AccentButton(
                            stringResource(R.string.a_detail_remove),
                            onClick = {
                                sessionDeleteConfirming.value = false
                                trips.deleteSession(session.id)
                                navigator.pop()
                            },
                            tone = MaterialTheme.colorScheme.error,
                            icon = CarIcons.delete,
                        )
                    },
                )
            }
        }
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
    val details = trips.tripDetail.collectAsStateWithLifecycle()
    val clock = ZoneId.systemDefault()
    val tripDeleteConfirming = remember { mutableStateOf(false) }
    // Keyed on id, like the session screen, so a new id triggers a fresh load.
    LaunchedEffect(id) { trips.loadTrip(id) }
    val trip =
        details.value.trip
    // Same split as for sessions: loaded with no trip means not found, otherwise still loading.
    if (trip == null) {
        if (details.value.loaded) MissingRecord(R.string.s_detail_not_found_trip, navigator) else Loading(navigator)
        return
    }

    DetailScaffold(
        title = stringResource(R.string.s_detail_drive),
        navigator = navigator,
        subtitle = Say.Moment(trip.startMillis, clock, MomentStyle.DAY_AND_TIME).said(),
    ) {
        SectionCard(title = stringResource(R.string.s_detail_what_happened)) {
            TripEventBars(trip, details.value)
        }
        // The chip appears only while location permission is missing, and disappears once the
        // detail state reports it granted.
        if (!details.value.hasLocationPermission) LocationPrompt(trips)
        QualifiedCard(stringResource(R.string.s_detail_energy), TripsText.energy(trip)) {
            ShownValue(socSpan(trip))
        }
        QualifiedCard(stringResource(R.string.s_detail_cost), TripsText.cost(trip, models.value.currency))

        SectionCard(title = stringResource(R.string.s_detail_conditions)) {
            Text(
                TripsText.temperatureShown(trip.startTempC).label(R.string.s_at_start_capital),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                TripsText.temperatureShown(trip.endTempC).label(R.string.s_at_end),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                trip.terrainLabel.said(),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                trip.elevationLabel.said(),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        SectionCard(title = stringResource(R.string.s_detail_where_from)) {
            Text(
                trip.occupancyNote.said(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        SectionCard(title = stringResource(R.string.s_detail_remove_drive)) {
            Text(
                TripsText.removalExplained.said(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            GhostButton(
                stringResource(R.string.a_detail_delete_this_drive),
                onClick = { tripDeleteConfirming.value = true },
                icon = CarIcons.delete,
                tone = MaterialTheme.colorScheme.error,
            )
            if (tripDeleteConfirming.value) {
                // Same order as the session dialog: close the dialog, delete by the record's own
                // id, then pop back.
                CarDialog(
                    title = stringResource(R.string.s_remove_drive_qm),
                    onDismiss = { tripDeleteConfirming.value = false },
                    body =
                        TripsText.removalCountdownExplained.said(),
                    icon = CarIcons.delete,
                    tone = MaterialTheme.colorScheme.error,
                    confirm = {
                        AccentButton(
                            stringResource(R.string.a_detail_remove),
                            onClick = {
                                tripDeleteConfirming.value = false
                                trips.deleteTrip(trip.id)
                                navigator.pop()
                            },
                            tone = MaterialTheme.colorScheme.error,
                            icon = CarIcons.delete,
                        )
                    },
                )
            }
        }
    }
}

/** Skeleton cards while the record is still being read. */
@Composable
private fun Loading(navigator: Navigator) {
    val dimens = LocalCarDimens.current
    DetailScaffold(stringResource(R.string.s_reading), navigator) {
        // A fixed number of placeholder cards, each twice the header height.
        repeat(LOADING_CARDS) {
            Skeleton(height = dimens.headerHeight * 2)
        }
    }
}

/** The record was looked up and is not there. */
@Composable
private fun MissingRecord(note: Int, navigator: Navigator) {
    // note is a string resource id naming which kind of record was not found.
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
    var explaining by remember { mutableStateOf(false) }
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Runs whatever the user chose; the granted map is not passed on.
            trips.onLocationPermissionResult()
        }
    StatusChip(
        stringResource(R.string.s_detail_no_route_title),
        colors.warning,
        CarIcons.location,
        { explaining = true },
    )
    if (explaining) {
        // Fine and coarse location are requested together, as Android requires when asking for
        // precise location. From Android 12 the user may still grant only approximate.
        CarDialog(
            title = stringResource(R.string.s_detail_no_route_title),
            onDismiss = { explaining = false },
            body = stringResource(R.string.s_detail_no_route_note),
            icon = CarIcons.location,
            tone = colors.warning,
            confirm = {
                AccentButton(
                    stringResource(R.string.a_detail_allow_location),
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
    val locale = rememberSayer().locale
    // Re-seeded whenever the stored reading or the display locale changes.
    var typed by remember(session.id, session.meterReadingKwh, locale) {
        // With no stored reading the box starts empty. Otherwise the stored value is formatted to
        // METER_DECIMALS places for the current locale, so 12.5 kWh is pre-filled as two decimals
        // in that locale's style.
        mutableStateOf(session.meterReadingKwh?.let { Units.fixed(it, METER_DECIMALS, locale) } ?: "")
    }
    SectionCard(stringResource(R.string.s_detail_meter_title), stringResource(R.string.s_detail_meter_note)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = typed,
                onValueChange = { typed = it },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            AccentButton(
                stringResource(R.string.a_detail_save),
                onClick = { trips.setMeterReading(session.id, typed) },
            )
        }
    }
}

/** A card with a qualified figure, its qualifier chip, an optional caveat and optional extra content. */
@Composable
private fun QualifiedCard(
    title: String,
    qualified: Qualified,
    extra: (@Composable () -> Unit)? = null,
) {
    val dimens = LocalCarDimens.current
    SectionCard(title) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The figure may wrap to five lines before it is cut short.
            ShownValue(qualified.shown, style = MaterialTheme.typography.displaySmall, maxLines = 5)
            // The chip is shown only when the qualifier has wording.
            qualified.qualifier.saidOrNull()?.let { QualifierChip(it) }
        }
        // The caveat line is shown only when there is one.
        qualified.caveat.saidOrNull()?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Extra content goes below the caveat, inside the same card.
        extra?.invoke()
    }
}

/** The charge level at the start and end of a drive, when both were recorded. */
private fun socSpan(record: TripRecord): Shown {
    val start = record.socStartPercent
    val end = record.socEndPercent
    return when {
        // Both ends must be present. A single recorded end shows the not-recorded wording rather
        // than half a range.
        start != null && end != null ->
            Shown.Reading(chargeLevelRange(start, end), 0L)
        else -> Shown.Unknown(say(Wording.TRIP_CHARGE_LEVEL_NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR)
    }
}

/** The charge level at the start and end of a session, when both were recorded. */
private fun socSpan(session: ChargingSession): Shown {
    val start = session.socStartPercent
    val end = session.socEndPercent
    return when {
        // Same rule as for drives: a range only when both start and end levels exist.
        start != null && end != null ->
            Shown.Reading(chargeLevelRange(start, end), 0L)
        else -> Shown.Unknown(say(Wording.SESSION_CHARGE_LEVEL_NOT_RECORDED), UnknownKind.NOT_ON_THIS_CAR)
    }
}

/**
 * Start first, then end. For example, 20.0 and 80.0 give two percent amounts in the range wording.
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
