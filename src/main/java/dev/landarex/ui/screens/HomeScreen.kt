package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.derived.CarHealthReading
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.Absence
import dev.landarex.core.present.AuxiliaryBattery
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.core.present.Figure
import dev.landarex.core.present.Insight
import dev.landarex.core.present.InsightKind
import dev.landarex.core.present.PackTemperature
import dev.landarex.core.present.Shown
import dev.landarex.core.present.Units
import dev.landarex.core.text.Countable
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.trips.CounterTotals
import dev.landarex.ui.ConnectionCard
import dev.landarex.ui.Destination
import dev.landarex.ui.HistoryEntry
import dev.landarex.ui.HomeSummaryUi
import dev.landarex.ui.HomeUi
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.SetupCard
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.car.HeroBackdrop
import dev.landarex.ui.components.BrandLockup
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.EmptyState
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.LinkLine
import dev.landarex.ui.components.LocalLink
import dev.landarex.ui.components.MetricRing
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.PeriodFilter
import dev.landarex.ui.components.ReasonStated
import dev.landarex.ui.components.RowDivider
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.components.ShownValue
import dev.landarex.ui.components.StatusChip
import dev.landarex.ui.components.StatusDot
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarDimens
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import java.time.ZoneId

private val STATUS_DOT = 8.dp

/**
 * As a data class, two statuses with equal text, color and dot compare equal.
 */
private data class TileStatus(val text: String, val color: Color, val dot: Boolean)
private val HERO_PADDING = Space.section
private val HERO_TEXT_GAP = Space.section
private val HERO_FIGURE_GAP = 2.dp
private val SOC_RING = 132.dp
private val SOC_STROKE = 10.dp
private val INSIGHT_MEDALLION = 48.dp
private val INSIGHT_GLYPH = 24.dp
private val INSIGHT_CHEVRON = 24.dp
private val TILE_HEIGHT = 96.dp

/** How many drives the recent-trips card lists: a short list, the Trips page has the rest. */
private const val RECENT_TRIPS = 5

/**
 * The home dashboard: the update card, the latest status, the last-drive insight, the period
 * statistics and the recent trips, over [MainViewModel] and [TripsViewModel]. Resetting a trip
 * counter asks first.
 */
@Composable
fun HomeScreen(main: MainViewModel, trips: TripsViewModel, navigator: Navigator) {
    val d = LocalCarDimens.current
    val ui = main.home.collectAsStateWithLifecycle()
    val setup = main.setupCard.collectAsStateWithLifecycle()
    val connection = main.connection.collectAsStateWithLifecycle()
    val trip = trips.ui.collectAsStateWithLifecycle()
    // The counter (0 for Trip A, 1 for Trip B) whose details are open / whose reset is asked;
    // null when none.
    val details = remember { mutableStateOf<Int?>(null) }
    val confirmReset = remember { mutableStateOf<Int?>(null) }
    ScrollPane {
        HomeScreenContent(navigator, trips, ui, d, main, setup, connection, trip, details, confirmReset)
    }
    // Details of a counter: what it counted since its last reset. Only the index is kept in
    // state; the figures shown are the counter's own fields.
    details.value?.let { index ->
        CarDialog(
            title = stringResource(if (index == 0) R.string.s_home_trip_1 else R.string.s_home_trip_2),
            onDismissRequest = { details.value = null },
            actions = { PrimaryButton(stringResource(R.string.s_close), onClick = { details.value = null }) },
        ) {
            CounterDetails(if (index == 0) trip.value.counterA else trip.value.counterB, trip.value.currency)
        }
    }
    confirmReset.value?.let { index ->
        CarDialog(
            title = stringResource(R.string.s_home_trip_reset_title),
            onDismissRequest = { confirmReset.value = null },
            body = stringResource(R.string.s_home_trip_reset_body),
            actions = {
                GhostButton(stringResource(R.string.s_cancel), onClick = { confirmReset.value = null })
                DangerButton(stringResource(R.string.s_trips_reset), onClick = {
                    confirmReset.value = null
                    trips.resetCounter(if (index == 0) TripsViewModel.COUNTER_A else TripsViewModel.COUNTER_B)
                })
            },
        )
    }
}

/** The home-dashboard body: brand header → update card → a latest-status
 *  card → the last-drive insight card → period statistics → the recent-trips card. */
@Composable
fun ColumnScope.HomeScreenContent(
    nav: Navigator,
    trips: TripsViewModel,
    ui: State<HomeUi>,
    d: CarDimens,
    vm: MainViewModel,
    setup: State<SetupCard>,
    connection: State<ConnectionCard>,
    trip: State<TripsUi>,
    details: MutableState<Int?>,
    confirmReset: MutableState<Int?>,
) {
    // Calls emit top to bottom in this ColumnScope, so reordering them reorders the dashboard.
    HomeHeader()
    UpdateHomeCard({ nav.push(Destination.Updates) })

    /* Latest status, wrapped by ReasonStated while there is no car data. */
    ReasonStated(!ui.value.carData) {
        OnHomeLatestStatus(d, nav, vm, ui, setup, connection, trip, details, confirmReset)
    }

    Spacer(Modifier.height(Space.section))
    // Reading trip.value here makes this body recompose whenever the trips state changes. The
    // share preparation runs only when the card invokes the callback.
    InsightCard(trip.value, nav) { trips.prepareInsightShare() }
    Spacer(Modifier.height(Space.wide))
    // Statistics takes its currency from the trip state, so a currency change redraws it too.
    Statistics(trips, trip.value.currency)
    Spacer(Modifier.height(Space.wide))
    RecentTrips(trip.value, nav)
}

/** The brand lockup with the link line at the far end. */
@Composable
private fun HomeHeader() {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        BrandLockup(LocalCarDimens.current.railMark)
        Spacer(Modifier.weight(1f))
        LinkLine()
    }
}

// The latest status: the hero and the trip counter cards on top, the live trip strip and the
// vehicle tiles below.
@Composable
private fun OnHomeLatestStatus(dimens: CarDimens,
    navigator: Navigator,
    main: MainViewModel,
    uiState: State<HomeUi>,
    setupState: State<SetupCard>,
    connectionState: State<ConnectionCard>,
    historyState: State<TripsUi>,
    detailsState: MutableState<Int?>,
    confirmResetState: MutableState<Int?>) {
  // Hero and trip counter cards on top, live trip strip and vehicle tiles below.
  BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
      val gutter = dimens.gutter
      // Four equal columns separated by three gutters; the hero spans three of them,
      // the trip counter cards share the fourth.
      val cardWidth = ((maxWidth - gutter * 3) / 4).coerceAtLeast(0.dp)
      // Three cards plus the two gutters between them, so hero + gutter + card fills maxWidth: at
      // 1000dp with a 16dp gutter, cards are 238dp and the hero 746dp. Below three gutters of
      // width, cardWidth clamps to 0dp.
      val heroWidth = gutter * 2 + cardWidth * 3
      val ui by uiState
      val setup by setupState
      val connection by connectionState
      val history by historyState
      Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
          // IntrinsicSize.Max makes the row as tall as its tallest child, so fillMaxHeight gives
          // the hero and the counter column equal height.
          Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max), horizontalArrangement = Arrangement.spacedBy(gutter), verticalAlignment = Alignment.Top) {
            Hero(main = main, ui = ui, setup = setup, connection = connection, health = healthOf(ui, history), navigator = navigator, modifier = Modifier.width(heroWidth).fillMaxHeight())
            Column(modifier = Modifier.width(cardWidth).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(gutter), horizontalAlignment = Alignment.Start) {
                // Index 0 marks the first counter in detailsState and confirmResetState; the
                // second card uses 1.
                TripCounterCard(title = stringResource(R.string.s_home_trip_1), counter = history.counterA, resetAt = history.counterAResetAt, onDetails = remember {
                  { detailsState.value = 0 }
                }, onResetRequest = remember {
                  { confirmResetState.value = 0 }
                }, modifier = Modifier.weight(1f, fill=true).fillMaxWidth())
                // Compact only while both counters have a resetAt of 0L.
                TripCounterCard(title = stringResource(R.string.s_home_trip_2), counter = history.counterB, resetAt = history.counterBResetAt, onDetails = remember {
                  { detailsState.value = 1 }
                }, onResetRequest = remember {
                  { confirmResetState.value = 1 }
                }, modifier = Modifier.weight(1f, fill=true).fillMaxWidth(), compact = history.counterAResetAt == 0L && history.counterBResetAt == 0L)
            }
        }
          // The live trip strip is shown only while a trip is in progress.
          if (ui.live.inProgress) {
            // Inside the condition so no extra gap appears when the strip is hidden.
            Spacer(Modifier.height(gutter))
            LiveTripStrip(ui = ui, baseline = history.consumptionBaseline.valueOrNull(), gutter = gutter)
          }
          Spacer(Modifier.height(gutter))
          // Keyed on navigator so the callback is rebuilt when a different navigator is passed.
          VehicleTiles(ui = ui, weekKm = history.weekKm, gutter = gutter, onSelect = remember(navigator) {
          { navigator.select(Destination.Vehicle) }
      })
    }
  }
}

/** The hero card: the car photo (or its ghost) behind the charge ring and the range. */
@Composable
private fun Hero(
    main: MainViewModel,
    ui: HomeUi,
    setup: SetupCard,
    connection: ConnectionCard,
    health: HeroHealth,
    navigator: Navigator,
    modifier: Modifier = Modifier,
) {
    val car = main.car.collectAsStateWithLifecycle()
    val photoUri by main.carPhoto.collectAsStateWithLifecycle()
    // The photo is decoded off the composition; null while loading or without a photo.
    val photo by produceState<ImageBitmap?>(null, photoUri) {
        value = photoUri?.let { main.loadCarPhoto(it)?.asImageBitmap() }
    }
    // The width the text row takes from the start edge; the backdrop keeps its fade past it.
    val clearance = remember { mutableFloatStateOf(0f) }
    HeroCard(modifier, contentPadding = androidx.compose.foundation.layout.PaddingValues(HERO_PADDING)) {
        HeroCardContent(photo, car, clearance, ui, LocalCarType.current, LocalCarColors.current, setup, connection, navigator, health)
    }
}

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
        // [HERO_PADDING] into the card padding. No car chosen yet: no backdrop.
        car.value?.let { HeroBackdrop(it, photo, HERO_PADDING, { clearance.floatValue }, Modifier.matchParentSize()) }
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
                    pills = if (ui.charging) homeChargingParts(ui) else null,
                )
                Spacer(Modifier.height(Space.snug))
                // Energy left and health are re-wrapped from their shown values only. The health
                // tag travels separately.
                HeroFigures(Figure.of(ui.energyLeft.shown), Figure.of(health.shown), health.tag)
            }
        }
    }
}

/**
 * Reports, through [onShorten], how far from the start edge the hero's text reaches (its natural
 * width, not the full row), so the car backdrop keeps clear of it. The reach is the same with
 * or without a [photo].
 */
@Suppress("UNUSED_PARAMETER")
private fun Modifier.shortOfTheCar(photo: ImageBitmap?, onShorten: (Float) -> Unit): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        onShorten(measurable.maxIntrinsicWidth(placeable.height).coerceAtMost(placeable.width).toFloat())
        layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    }

/** The state-of-charge ring with the percentage inside. */
@Composable
private fun SocRing(ui: HomeUi) {
    val colors = LocalCarColors.current
    Box(Modifier.size(SOC_RING), contentAlignment = Alignment.Center) {
        MetricRing(ui.socFraction, ringSize = SOC_RING, strokeWidth = SOC_STROKE, color = colors.energy, trackColor = colors.divider)
        ShownValue(ui.soc, Measure.PERCENT, style = LocalCarType.current.headline, textAlign = TextAlign.Center)
    }
}

/** The range figure under its label. */
@Composable
private fun HeroRange(range: Figure) {
    val type = LocalCarType.current
    FigureText((range.shown as? Shown.Reading)?.value, type.display, type.title)
}

/** Energy left and battery health, side by side; [tag] marks the health figure. */
@Composable
private fun HeroFigures(energyLeft: Figure, health: Figure, tag: String?) {
    val type = LocalCarType.current
    val colors = LocalCarColors.current
    Row(horizontalArrangement = Arrangement.spacedBy(Space.section)) {
        Column(verticalArrangement = Arrangement.spacedBy(HERO_FIGURE_GAP)) {
            Text(stringResource(R.string.s_battery_energy_left), color = colors.textSecondary, maxLines = 1, style = type.caption)
            HeroFigureValueContent((energyLeft.shown as? Shown.Reading)?.value, type, null, colors)
        }
        Column(verticalArrangement = Arrangement.spacedBy(HERO_FIGURE_GAP)) {
            Text(stringResource(R.string.s_home_battery_health), color = colors.textSecondary, maxLines = 1, style = type.caption)
            HeroFigureValueContent((health.shown as? Shown.Reading)?.value, type, tag, colors)
        }
    }
}

/** The charge facts while charging: the power and the time to full, each when known. */
@Composable
private fun homeChargingParts(ui: HomeUi): List<String> = listOfNotNull(
    ui.chargePower?.let { said(it) },
    (ui.timeToFull?.shown as? Shown.Reading)?.let { stringResource(R.string.s_charging_full_in, said(it.value)) },
)

/**
 * The battery health for the hero: the car's own reading when there is one, otherwise the newest
 * derived reading, tagged as estimated.
 */
@Composable
private fun healthOf(ui: HomeUi, history: TripsUi): HeroHealth {
    val car: CarHealthReading? = ui.carHealth
    if (car != null) {
        return HeroHealth(Shown.Reading(Say.Amount(car.percent, Measure.PERCENT), System.currentTimeMillis() - car.atMillis), null)
    }
    val latest = history.health.valueOrNull()?.maxWithOrNull(HealthReadingAtMillisComparator())
        ?: return HeroHealth(Absence.NEVER_READ, null)
    return HeroHealth(
        Shown.Reading(Say.Amount(latest.sohPercent, Measure.PERCENT), System.currentTimeMillis() - latest.atMillis),
        stringResource(R.string.s_home_health_estimated),
    )
}

/**
 * The status glance of the hero area.
 *
 * Charging wins over everything else shown here.
 *
 * While charging, [pills] carry the charge facts. They are rendered as one [ValuePill] with the
 * energy tone. When there are no pills the word "Charging" stands alone.
 */
@Composable
fun HeroStatusSlot(
    charging: Boolean,
    showBattery: Boolean,
    capacity: PackCapacityChoice,
    setup: SetupCard,
    connection: ConnectionCard,
    navigator: Navigator,
    modifier: Modifier = Modifier,
    pills: List<String>? = null,
    driving: Boolean? = null,
    bateria: Double? = null,
    tocavel: Boolean = true,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current

    // A touchable slot is at least a touch target high; otherwise it is sized by its content.
    Box(
        modifier = if (tocavel) modifier.heightIn(min = LocalCarDimens.current.touchTarget) else modifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        // Branch order is the priority: charging, setup, capacity, connection, then drive state
        // and battery. Moving a branch changes which state hides the others.
        when {
            // A null or empty list falls through to the plain word; only actual facts go to
            // ValuePill.
            charging && !pills.isNullOrEmpty() -> {
                ValuePill(pills, colors.energy, icon = CarIcons.bolt)
            }

            charging -> {
                ValuePill(stringResource(R.string.s_state_charging), colors.energy, icon = CarIcons.bolt)
            }

            // Setup still needs a run or is running: the chip leads to the car setup.
            setup.needsRun || setup.running -> {
                StatusChip(
                    said(setup.headline),
                    if (setup.running) colors.primaryBright else colors.danger,
                    if (setup.running) CarIcons.info else CarIcons.problem,
                    onClick = { navigator.push(Destination.CarSetup) },
                )
            }

            // Setup is done and the pack capacity needs attention: the chip leads to it.
            showsCapacityChip(charging, setup, capacity) -> {
                StatusChip(
                    saidOrNull(CapacityPresentation.headline(capacity)).orEmpty(),
                    colors.warning,
                    CarIcons.attention,
                    onClick = { navigator.push(Destination.PackCapacity) },
                )
            }

            // With the battery hidden, the connection row replaces the drive and battery states,
            // so driving and bateria are ignored.
            !showBattery -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    StatusDot(LocalLink.current.live, size = STATUS_DOT)
                    Spacer(Modifier.width(Space.hair))
                    // The connection headline may wrap to two lines and is then ellipsized, so the
                    // row stays bounded.
                    Text(
                        said(connection.headline),
                        style = type.label,
                        color = colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // This sits before the battery check, so a low battery is not shown until a drive
            // state is known.
            driving == null -> {
                // No drive state yet: the row shows nothing.
            }

            // Battery below 20: the state above, the action to plan charging below.
            bateria != null && bateria < 20 -> {
                // Low battery outranks driving and parked. The threshold is strict: 19.9 shows
                // this column, 20 does not. A null battery falls through to the drive state.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    ValuePill(
                        stringResource(R.string.s_battery_state_low),
                        colors.danger,
                        icon = CarIcons.batteryLow,
                    )
                    Spacer(Modifier.height(Space.gap))
                    SecondaryButton(
                        stringResource(R.string.s_battery_plan_charge),
                        onClick = { navigator.select(Destination.Charging) },
                        icon = CarIcons.charging,
                    )
                }
            }

            // driving cannot be null here because the branch above already caught null.
            driving -> {
                ValuePill(stringResource(R.string.s_battery_state_driving), colors.primaryBright, icon = CarIcons.gauge)
            }

            else -> {
                ValuePill(stringResource(R.string.s_battery_state_parked), colors.textSecondary, icon = CarIcons.parking)
            }
        }
    }
}

// Whether the slot shows the capacity chip, decidable without Compose.
fun showsCapacityChip(
    charging: Boolean,
    setup: SetupCard,
    capacity: PackCapacityChoice,
): Boolean =
    !charging &&
        !setup.needsRun &&
        !setup.running &&
        capacity.needsAttention

/**
 * One trip counter: what it counted since its last reset, a reset action and, when tapped, its
 * details. Compact cards leave out the reset line.
 */
@Composable
private fun TripCounterCard(
    title: String,
    counter: CounterTotals?,
    resetAt: Long,
    onDetails: () -> Unit,
    onResetRequest: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    BydCard(modifier, onClick = onDetails) {
        Column(Modifier.padding(Space.gap), verticalArrangement = Arrangement.spacedBy(Space.hair)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), color = colors.textSecondary, maxLines = 1, style = type.label)
                IconAction(CarIcons.renew, stringResource(R.string.s_trips_reset), onResetRequest)
            }
            if (counter == null || counter.tripCount == 0 && counter.distanceKm <= 0.0) {
                Text(stringResource(R.string.s_home_trip_empty), color = colors.textSecondary, maxLines = 2, style = type.caption)
            } else {
                FigureText(Units.km(counter.distanceKm), type.title, type.caption)
                Text(
                    "${stringResource(R.string.s_home_trip_drives)} ${counter.tripCount}",
                    color = colors.textSecondary, maxLines = 1, style = type.caption,
                )
            }
            if (!compact) {
                Text(
                    if (resetAt == 0L) stringResource(R.string.s_home_trip_not_reset)
                    else stringResource(R.string.s_home_trip_since, said(Say.Moment(resetAt, ZoneId.systemDefault(), dev.landarex.core.text.MomentStyle.SHORT_DATE))),
                    color = colors.textMuted, maxLines = 1, style = type.caption,
                )
            }
        }
    }
}

/** A counter's figures, one labelled row each; all dashes while it has counted nothing. */
@Composable
private fun CounterDetails(counter: CounterTotals?, currency: String) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    listOf(
        R.string.s_home_distance to counter?.let { Units.km(it.distanceKm) },
        R.string.s_home_energy_used to counter?.let { Units.kwh(it.energyKwh) },
        R.string.s_home_trip_driving to counter?.let { Say.Span(it.drivingMillis) },
        R.string.s_home_trip_parked_loss to counter?.let { Units.kwh(it.drainEnergyKwh) },
        R.string.s_trips_summary_cost to counter?.let { Units.money(it.cost, currency) },
    ).forEach { (label, value) ->
        Row(Modifier.fillMaxWidth().padding(vertical = Space.hair), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(label), Modifier.weight(1f), color = colors.textSecondary, maxLines = 1, style = type.body)
            FigureText(value, type.bodyStrong, type.caption)
        }
    }
}

/** The drive in progress: distance, energy, time and consumption against the usual. */
@Composable
private fun LiveTripStrip(ui: HomeUi, baseline: Double?, gutter: androidx.compose.ui.unit.Dp) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    BydCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(horizontal = Space.gap, vertical = Space.snug),
            horizontalArrangement = Arrangement.spacedBy(gutter),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ValuePill(stringResource(R.string.s_home_this_drive), colors.primaryBright, icon = CarIcons.route)
            LiveFigure(stringResource(R.string.s_home_distance), ui.liveDistance)
            LiveFigure(stringResource(R.string.s_home_energy_used), ui.liveEnergy)
            LiveFigure(stringResource(R.string.s_home_live_time), ui.liveDuration)
            LiveFigure(stringResource(R.string.s_home_consumption), ui.liveConsumption)
            // The usual consumption, for comparison, once it is worked out.
            Units.consumption(baseline)?.let {
                Text(said(it), color = colors.textSecondary, maxLines = 1, style = type.caption)
            }
        }
    }
}

@Composable
private fun RowScope.LiveFigure(label: String, shown: Shown) {
    val type = LocalCarType.current
    Column(Modifier.weight(1f)) {
        Text(label, color = LocalCarColors.current.textSecondary, maxLines = 1, style = type.caption)
        ShownValue(shown, style = type.bodyStrong, textAlign = TextAlign.Start)
    }
}

/**
 * The vehicle tiles: the 12 V battery, the pack temperature, the cabin and the odometer. Each
 * tile's status line uses the home strings; the healthy bands are the core's own.
 */
@Composable
private fun VehicleTiles(ui: HomeUi, weekKm: Double?, gutter: androidx.compose.ui.unit.Dp, onSelect: () -> Unit) {
    val colors = LocalCarColors.current
    val aux = ui.auxVoltageV
    val pack = ui.batteryTempC
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gutter)) {
        StatusTile(
            CarIcons.bolt, stringResource(R.string.s_home_twelve_volt), ui.auxVoltage,
            when {
                aux == null -> null
                aux < AuxiliaryBattery.HEALTHY_FROM_V -> TileStatus(stringResource(R.string.s_home_12v_low), colors.warning, true)
                aux > AuxiliaryBattery.HEALTHY_TO_V -> TileStatus(stringResource(R.string.s_home_12v_high), colors.warning, true)
                else -> TileStatus(stringResource(R.string.s_home_12v_normal), colors.success, true)
            },
            onSelect, Modifier.weight(1f),
        )
        StatusTile(
            CarIcons.batteryLow, stringResource(R.string.s_home_battery_temp), ui.batteryTemp,
            when {
                pack == null -> null
                pack < PackTemperature.OPTIMAL_FROM_C -> TileStatus(stringResource(R.string.s_home_pack_cool), colors.primaryBright, true)
                pack > PackTemperature.OPTIMAL_TO_C -> TileStatus(stringResource(R.string.s_home_pack_warm), colors.warning, true)
                else -> TileStatus(stringResource(R.string.s_home_pack_optimal), colors.success, true)
            },
            onSelect, Modifier.weight(1f),
        )
        StatusTile(
            CarIcons.info, stringResource(R.string.s_home_cabin), ui.cabinTemp,
            (ui.outsideTemp as? Shown.Reading)?.let {
                TileStatus(stringResource(R.string.s_home_outside_value, said(it.value)), colors.textSecondary, false)
            },
            onSelect, Modifier.weight(1f),
        )
        StatusTile(
            CarIcons.gauge, stringResource(R.string.s_home_odometer), ui.odometer,
            TileStatus(
                if (weekKm != null && weekKm > 0.0) "${stringResource(R.string.s_home_week_km)} ${saidOrNull(Units.km(weekKm))}"
                else stringResource(R.string.s_home_week_none),
                colors.textSecondary, false,
            ),
            onSelect, Modifier.weight(1f),
        )
    }
}

/** One vehicle tile: icon and label, the reading, and a status line under it. */
@Composable
private fun StatusTile(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    shown: Shown,
    status: TileStatus?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    BydCard(modifier.heightIn(min = TILE_HEIGHT), onClick = onClick) {
        Column(Modifier.padding(Space.gap), verticalArrangement = Arrangement.spacedBy(Space.hair)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = colors.textSecondary, modifier = Modifier.size(STATUS_DOT * 2))
                Spacer(Modifier.width(Space.hair))
                Text(label, color = colors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, style = type.caption)
            }
            ShownValue(shown, style = type.title, textAlign = TextAlign.Start)
            if (status != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (status.dot) {
                        Box(Modifier.size(STATUS_DOT).background(status.color, CircleShape))
                        Spacer(Modifier.width(Space.hair))
                    }
                    Text(status.text, color = if (status.dot) colors.textSecondary else status.color, maxLines = 1, style = type.caption)
                }
            }
        }
    }
}

/**
 * The last-drive insight: a tinted medallion, what the history says, a refresh, and an open
 * affordance when the insight leads somewhere (the cold/warm comparison opens the temperature page).
 */
@Composable
private fun InsightCard(trip: TripsUi, nav: Navigator, onRefresh: () -> Unit) {
    val colors = LocalCarColors.current
    val insight = trip.insight
    val tone = when (insight.kind) {
        InsightKind.COLD_AGAINST_WARM, InsightKind.LATELY_HIGHER -> colors.warning
        InsightKind.LATELY_LOWER -> colors.success
        else -> colors.primaryBright
    }
    val opens: (() -> Unit)? =
        if (insight.kind == InsightKind.COLD_AGAINST_WARM) remember(nav) { { nav.push(Destination.Temperature) } } else null
    BydCard(Modifier.fillMaxWidth(), onClick = opens) {
        // Only a settled insight has a headline; otherwise both lines are the placeholder.
        InsightCardContent(tone, colors, onRefresh, opens, insight.headline.takeIf { insight.settled }, LocalCarType.current, insight)
    }
}

/** The insight's inner row — medallion + copy + refresh + optional open affordance. */
@Composable
private fun InsightCardContent(
    tone: Color,
    colors: CarColors,
    onRefresh: () -> Unit,
    opens: (() -> Unit)?,
    headline: Say?,
    type: CarType,
    insight: Insight,
) {
        Row(
            modifier = Modifier.padding(start = Space.gutter, top = Space.snug, end = Space.snug, bottom = Space.snug),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The medallion fill is the tone at low alpha: 0.16 on dark themes and 0.12 on light
            // ones. The icon inside keeps the full tone.
            Box(
                modifier = Modifier.size(INSIGHT_MEDALLION).background(
                    tone.copy(alpha = if (colors.dark) 0.16f else 0.12f),
                    CircleShape,
                ),
                contentAlignment = Alignment.Center,
            ) {
                // The glyph is decorative, so screen readers get the text next to it instead.
                Icon(
                    imageVector = CarIcons.insight,
                    contentDescription = null,
                    tint = tone,
                    modifier = Modifier.size(INSIGHT_GLYPH),
                )
            }
            Spacer(Modifier.width(Space.gap))
            // weight(1f) gives the text column all the width left over. The refresh button and
            // chevron keep their size, and long text is cut to two lines with an ellipsis.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(HERO_FIGURE_GAP),
            ) {
                // Pairs with the body line below. Both lines use the headline test, so a real
                // title never sits over placeholder body text.
                Text(
                    text = if (headline != null) said(headline) else stringResource(R.string.s_home_insight_none_title),
                    style = type.titleSmall,
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // With a headline the insight's own statement is shown; otherwise the placeholder body.
                Text(
                    text = if (headline != null) said(insight.statement) else stringResource(R.string.s_home_insight_none_body),
                    style = type.body,
                    color = colors.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(Space.gap))
            IconAction(
                icon = CarIcons.renew,
                contentDescription = stringResource(R.string.s_home_insight_refresh),
                onClick = onRefresh,
            )
            // The chevron is only a visual cue when opens is set. This row never calls opens
            // itself.
            if (opens != null) {
                Icon(
                    imageVector = CarIcons.chevronRight,
                    contentDescription = null,
                    tint = colors.textSecondary,
                    modifier = Modifier.padding(start = Space.tight).size(INSIGHT_CHEVRON),
                )
            }
        }
}

/** The period statistics: a period filter over the summed drives of the period. */
@Composable
private fun Statistics(trips: TripsViewModel, currency: String) {
    val summaryState = trips.homeSummary.collectAsStateWithLifecycle()
    val period by trips.homePeriod.collectAsStateWithLifecycle()
    val sayer = rememberSayer()
    SectionCard(
        title = stringResource(R.string.s_home_statistics),
        trailing = { PeriodFilter(period, trips::setHomePeriod) },
    ) {
        // Nothing loaded or nothing driven in the period: the labels stand without values.
        StatisticsRowContent(summaryState.value.loaded && !summaryState.value.empty, sayer, currency, summaryState)
    }
}

/** The summary figures, separated by hairline dividers. */
@Composable
private fun StatisticsRowContent(
    has: Boolean,
    sayer: Sayer,
    currency: String,
    summaryState: State<HomeSummaryUi>,
) {
        // IntrinsicSize.Min limits the row's height to its tallest figure, giving the dividers a
        // height to match. summaryState.value is read during composition, so a new summary
        // recomposes this row.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min).padding(vertical = Space.gutter),
            verticalAlignment = Alignment.Top,
        ) {
            // When has is false, every value and detail is null, but the labels still render.
            SummaryFigure(
                label = stringResource(R.string.s_home_mileage),
                value = if (has) Units.km(summaryState.value.distanceKm) else null,
                detail = if (has) sayer.of(say(Countable.TRIPS_COUNTED, summaryState.value.driveCount, summaryState.value.driveCount)) else null,
            )
            FigureDivider()
            SummaryFigure(label = stringResource(R.string.s_trips_summary_energy), value = if (has) Units.kwh(summaryState.value.energyKwh) else null)
            FigureDivider()
            SummaryFigure(label = stringResource(R.string.s_trips_summary_consumption), value = if (has) Units.consumption(summaryState.value.consumptionKwhPer100) else null)
            FigureDivider()
            SummaryFigure(label = stringResource(R.string.s_trips_summary_cost), value = if (has) Units.money(summaryState.value.cost, currency) else null)
        }
}

/** One summary figure: its label, the value (a dash while null) and an optional detail line. */
@Composable
private fun RowScope.SummaryFigure(label: String, value: Say?, detail: String? = null) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(Modifier.weight(1f).padding(horizontal = Space.gutter), verticalArrangement = Arrangement.spacedBy(HERO_FIGURE_GAP)) {
        Text(label, color = colors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, style = type.caption)
        FigureText(value, type.title, type.caption)
        if (detail != null) Text(detail, color = colors.textSecondary, maxLines = 1, style = type.caption)
    }
}

@Composable
private fun FigureDivider() {
    VerticalDivider(Modifier.fillMaxHeight(), thickness = HAIRLINE, color = LocalCarColors.current.divider)
}

/** The recent-trips card: the newest drives, and a link to the trips page. */
@Composable
private fun RecentTrips(history: TripsUi, navigator: Navigator) {
    val drives = history.entries.filterIsInstance<HistoryEntry.Drive>().take(RECENT_TRIPS)
    val zone = remember { ZoneId.systemDefault() }
    SectionCard(
        title = stringResource(R.string.s_home_recent_trips),
        trailing = { GhostButton(stringResource(R.string.s_home_see_all), onClick = { navigator.select(Destination.Trips) }) },
    ) {
        RecentTripsContent(drives, history, zone, navigator)
    }
}

/** The recent-trips body — rows separated by hairlines, or a calm empty state. */
@Composable
private fun RecentTripsContent(
    drives: List<HistoryEntry.Drive>,
    history: TripsUi,
    zone: ZoneId,
    navigator: Navigator,
) {
        // An empty list shows the empty state rather than an empty padded column.
        if (drives.isEmpty()) {
            EmptyState(
                icon = CarIcons.route,
                title = stringResource(R.string.s_home_no_trips_yet),
                supporting = stringResource(R.string.s_home_trips_empty_body),
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            Column(modifier = Modifier.padding(horizontal = Space.gutter, vertical = Space.tight)) {
                drives.forEachIndexed { index, drive ->
                    if (index > 0) RowDivider()
                    // Keyed on navigator and drive, so each row's click lambda stays the same
                    // across recompositions and is rebuilt only when either changes.
                    val open = remember(navigator, drive) { { navigator.push(Destination.TripDetail(drive.trip.id)) } }
                    HistoryRow(
                        entry = drive,
                        currency = history.currency,
                        zone = zone,
                        onClick = open,
                    )
                }
            }
        }
}
