/*
 * Builds the charging history screen in Compose from three streams: the charging state and trips
 * state of TripsViewModel, and the live battery state of MainViewModel. ChargingScreen filters the
 * sessions by type, totals them, groups them by month and day, and lays them out in one lazy list:
 * live hero, summary, month and day cards, then the trends card. The screen-local state (type
 * filter, folded days, open months, open menu, pending delete, trends open) is held in
 * ChargingScreen and passed down as MutableState, so the cards and rows write back into it.
 * Opening a charge selects it in the view model, which makes SessionSheet visible, and dismissing
 * the sheet clears that selection. A delete always goes through the confirmation dialog, which
 * clears the selection first when the deleted charge is the selected one.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.charging.CurvePoint
import dev.landarex.core.present.CellSpreadVerdict
import dev.landarex.core.present.ChargingTotals
import dev.landarex.core.present.HealthTone
import dev.landarex.core.present.HealthVerdict
import dev.landarex.core.present.Period
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.core.present.UnknownKind
import dev.landarex.core.text.Countable
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.ChargingUi
import dev.landarex.ui.Destination
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.CarSheet
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.EmptyState
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.components.IconTile
import dev.landarex.ui.components.PART_SEPARATOR
import dev.landarex.ui.components.PeriodFilter
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.components.ShownValue
import dev.landarex.ui.components.Sparkline
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

/**
 * Size of the expand chevrons on the month cards, the folded day rows and the trends header.
 */
private val CHEVRON = 24.dp
/**
 * Shared width of the month name, the day's date column and the trend label column, so that these
 * columns line up down the list.
 */
private val DATE_COLUMN = 140.dp
/**
 * Minimum height of a month card row and of a folded day's totals row.
 */
private val FOLDED_ROW = 56.dp
private val TRENDS_HEADER = 64.dp
private val SESSION_ROW = 64.dp
/**
 * Width given to the session sheet through CarSheet.
 */
private val SHEET_WIDTH = 560.dp
/**
 * Height of the session curve's sparkline.
 */
private val CURVE_HEIGHT = 160.dp

/**
 * What the session sheet's curve plots: the charging power or the charge level over time. Each
 * entry carries the icon and the chart label its segment shows.
 */
internal enum class CurveView(val icon: ImageVector, val label: Int) {
    POWER(CarIcons.bolt, R.string.s_charging_chart_power),
    /**
     * When the curve is built, SOC leaves out points that have no charge level, so its series can
     * be shorter than the POWER series of the same charge.
     */
    SOC(CarIcons.charging, R.string.s_charging_chart_soc),
}

/**
 * Pairs each point's x, which SessionCurve fills with the point's time in millis, with its y
 * value. For example, points (1000, 7.0) and (61000, 7.2) make drawable true, while two points
 * both at 1000 make it false.
 */
private data class CurveSeries(
    val points: List<Pair<Number, Double>>,
    val bridged: List<Boolean>,
) {
    // Au moins deux points, dont le premier et le dernier diffèrent sur la première composante.
    val drawable: Boolean get() = points.size >= 2 && points.first().first.toDouble() != points.last().first.toDouble()
}

/**
 * One local date and its sessions, kept in the order groupBy met them.
 */
private data class DayGroup(val day: LocalDate, val sessions: List<ChargingSession>)

/** A month, its charging sessions and the days within it. */
private data class MonthGroup(
    val month: YearMonth,
    val sessions: List<ChargingSession>,
    val days: List<DayGroup>,
)

/** The sessions grouped by month and day in [zone], newest first, in the order they are given. */
private fun monthGroups(sessions: List<ChargingSession>, zone: ZoneId): List<MonthGroup> =
    sessions.groupBy { Instant.ofEpochMilli(it.startMillis).atZone(zone).toLocalDate() }
        .map { (day, inDay) -> DayGroup(day, inDay) }
        .groupBy { YearMonth.from(it.day) }
        .map { (month, days) -> MonthGroup(month, days.flatMap { it.sessions }, days) }

/**
 * The charging history: the live charge while there is one, the period's totals, the charges by
 * month and day (opening one shows its curve in a sheet, and from there its full detail) and the
 * battery trends. Charges can be filtered by type and added by hand.
 */
@Composable
fun ChargingScreen(main: MainViewModel, trips: TripsViewModel, navigator: Navigator) {
    // The State object itself is kept so that the header row can read it. ui is the value this
    // composition reads.
    val uiDelegate = trips.charging.collectAsStateWithLifecycle()
    val ui = uiDelegate.value
    // live drives both the live hero and the choice between the compact and the full summary.
    val live by main.batteryLive.collectAsStateWithLifecycle()
    // history feeds only the trends card, which takes its battery health series from it.
    val history by trips.ui.collectAsStateWithLifecycle()
    // The list is read again each time the page opens.
    LaunchedEffect(trips) { trips.loadCharging() }
    // Starts at ALL and lasts while the screen stays composed. The segmented control and the empty
    // card's action both write it.
    val typeFilter = remember { mutableStateOf(TypeFilter.ALL) }
    // Days listed here are folded; months listed in openMonths are open.
    val folded = remember { mutableStateOf(emptySet<Long>()) }
    // Keys are YearMonth.toString() values, the same strings used as the month items' keys in the
    // list. Since the set starts empty, every month starts folded.
    val openMonths = remember { mutableStateOf(emptySet<String>()) }
    // Id of the session whose long-press menu is open. A single id means at most one menu is open
    // at a time.
    val menuFor = remember { mutableStateOf<Long?>(null) }
    // A non-null value shows the delete confirmation dialog for that session.
    val confirmDelete = remember { mutableStateOf<ChargingSession?>(null) }
    val trendsOpen = remember { mutableStateOf(false) }
    // Read once and kept for as long as the screen stays composed.
    val zone = remember { ZoneId.systemDefault() }
    // Recomputed on each recomposition, so the totals and the grouping below always follow the
    // current type filter.
    val shown = ui.sessions.filter { typeFilter.value.admits(it) }
    val totals = ChargingTotals.of(shown)
    // remember compares the keys with equals, and lists compare by content. The regrouping
    // therefore runs again only when the filtered sessions or the zone actually change.
    val months = remember(shown, zone) { monthGroups(shown, zone) }
    // Opening a charge selects it, which shows the session sheet with its curve.
    val onOpen = remember(trips) { { s: ChargingSession -> trips.selectSession(s) } }
    val onDetails = remember(navigator) { { s: ChargingSession -> navigator.push(Destination.SessionDetail(s.id)) } }
    // Only stages the session for the confirmation dialog. Nothing is deleted until its delete
    // button is pressed.
    val onDelete = remember { { s: ChargingSession -> confirmDelete.value = s } }
    // Handed to the empty card, whose action puts the filter back to ALL.
    val onShowAllTypes = remember { { typeFilter.value = TypeFilter.ALL } }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader(stringResource(R.string.s_charging_title), trailing = { ChargingScreenRowContent(trips, uiDelegate) })
        SegmentedControl(
            TypeFilter.entries,
            typeFilter.value,
            label = { stringResource(it.label) },
            onSelect = { typeFilter.value = it },
            modifier = Modifier.padding(horizontal = Space.section),
        )
        Spacer(Modifier.height(Space.gap))
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = Space.section, end = Space.section, bottom = Space.section),
            verticalArrangement = Arrangement.spacedBy(Space.gap),
        ) {
            // While the live hero shows, the period's summary folds to its compact form.
            chargingList(
                live, totals, shown, live.charging, openMonths.value, ui, months, typeFilter.value, onShowAllTypes,
                folded, openMonths, onOpen, onDetails, onDelete, menuFor,
            )
            // Added after chargingList returns, so the trends card still shows when chargingList
            // stops early at the empty card.
            item(key = "trends") {
                TrendsCard(trendsOpen, history, shown)
            }
        }
    }
    // Placed outside the Column, so the sheet opens over the screen. Its visibility follows
    // ui.selected.
    SessionSheet(ui, trips, onDetails, onDelete)
    // The delete button closes the dialog first. It clears the selection when the sheet shows the
    // same charge, so the sheet closes with it, and only then asks the view model to delete by id.
    confirmDelete.value?.let { session ->
        CarDialog(
            title = stringResource(R.string.s_charging_delete_title),
            onDismissRequest = { confirmDelete.value = null },
            body = stringResource(R.string.s_charging_delete_body),
            actions = {
                GhostButton(stringResource(R.string.s_cancel), onClick = { confirmDelete.value = null })
                DangerButton(stringResource(R.string.s_delete), onClick = {
                    confirmDelete.value = null
                    if (ui.selected?.id == session.id) trips.selectSession(null)
                    trips.deleteSession(session.id)
                })
            },
        )
    }
}

// Header row content: period filter and the manual "add charge" button.
@Composable
private fun RowScope.ChargingScreenRowContent(
    trips: TripsViewModel,
    uiDelegate: State<ChargingUi>,
) {
    // Reading the period through the delegate here ties this row's recomposition to the charging
    // state.
    val period = uiDelegate.value.period
    // Remembered per trips instance, so PeriodFilter gets the same callback across recompositions.
    val onPeriodChange = remember(trips) { trips::setChargingPeriod }
    PeriodFilter(period, onPeriodChange)
    Spacer(Modifier.width(Space.hair))
    // Remembered per view model, like the period callback, so the button keeps one click lambda.
    val onAddCharge = remember(trips) { { trips.addChargeByHand() } }
    PrimaryButton(stringResource(R.string.s_charging_add_charge), onAddCharge, icon = CarIcons.add, size = ButtonSize.Regular)
}

/** The list: live charge, summary, then the charges by month and day, or the empty card. */
private fun LazyListScope.chargingList(
    live: BatteryLiveUi,
    totals: ChargingTotals,
    shown: List<ChargingSession>,
    compact: Boolean,
    expandedMonths: Set<String>,
    ui: ChargingUi,
    months: List<MonthGroup>,
    typeFilter: TypeFilter,
    onShowAllTypes: () -> Unit,
    folded: MutableState<Set<Long>>,
    openMonths: MutableState<Set<String>>,
    onOpen: (ChargingSession) -> Unit,
    onDetails: (ChargingSession) -> Unit,
    onDelete: (ChargingSession) -> Unit,
    menuFor: MutableState<Long?>,
) {
    // The caller passes live.charging as compact, so the summary takes its compact form exactly
    // while this hero is in the list.
    if (live.charging) item(key = "live") { LiveHero(live) }
    item(key = "summary") {
        // Both forms live under the one "summary" key, so switching between them replaces the item
        // instead of adding one.
        if (compact) CompactSummaryItem(ui, totals) else SummaryHeroItem(ui, shown, totals)
    }
    // With nothing to list, only the empty card follows the summary. The early return skips all
    // month and day items.
    if (shown.isEmpty()) {
        item(key = "empty") { EmptyCardItem(ui, typeFilter, onShowAllTypes) }
        return
    }
    // Over a year or all time the days gather under month cards, folded until opened.
    val byMonth = ui.period == Period.YEAR || ui.period == Period.ALL
    months.forEach { month ->
        val key = month.month.toString()
        // Decided once per month while the list is built, and passed to the month card for its
        // chevron and its toggle.
        val expanded = key in expandedMonths
        if (byMonth) {
            item(key = key) { MonthCardItem(month, expanded, ui, openMonths, expandedMonths, key) }
            // A folded month keeps its card but returns before its days are added. The loop then
            // moves on to the next month.
            if (!expanded) return@forEach
        }
        month.days.forEach { day ->
            val dayKey = day.day.toEpochDay()
            // Each day card reads and writes the shared folded set and the menu target itself.
            item(key = dayKey) { DayCardItem(day, dayKey, ui, folded, onOpen, onDetails, onDelete, menuFor) }
        }
    }
}

/** The charge in progress: power, charge level and the time to full. */
@Composable
private fun LiveHero(live: BatteryLiveUi) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    HeroCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ValuePill(stringResource(R.string.s_charging_live_title), colors.energy, icon = CarIcons.bolt)
            Spacer(Modifier.weight(1f))
            ShownValue(live.soc, Measure.PERCENT, style = type.title)
        }
        Spacer(Modifier.height(Space.snug))
        // No measure is passed here, unlike the charge level above, so the power is shown with
        // whatever the Shown value carries.
        ShownValue(live.chargingPower, style = type.display, textAlign = androidx.compose.ui.text.style.TextAlign.Start)
        // Only a Shown.Reading gives a time. A null timeToFull, or any other Shown kind, leads to
        // the "full unknown" text.
        val full = (live.timeToFull?.shown as? Shown.Reading)?.value
        Text(
            if (full != null) stringResource(R.string.s_charging_full_in, said(full)) else stringResource(R.string.s_charging_full_unknown),
            color = colors.textSecondary,
            maxLines = 1,
            style = type.label,
        )
    }
}

/**
 * Maps the charging state's period and currency onto SummaryHero, together with the filtered
 * sessions and their totals.
 */
@Composable
private fun SummaryHeroItem(ui: ChargingUi, shown: List<ChargingSession>, totals: ChargingTotals) {
    SummaryHero(
        period = ui.period,
        shown = shown,
        totals = totals,
        symbol = ui.currency,
    )
}

/** The period's totals: energy added, cost and the number of charges, with the AC/DC split. */
@Composable
private fun SummaryHero(period: Period, shown: List<ChargingSession>, totals: ChargingTotals, symbol: String) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    HeroCard(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(Space.section)) {
            // The energy figure is the AC and DC total taken from the same split as the line
            // below.
            SummaryFigure(stringResource(R.string.s_charging_energy_added), Units.kwh(totals.split.totalKwh))
            SummaryFigure(stringResource(R.string.s_charging_cost), Units.money(totals.cost, symbol))
            // The count is written as plain digits. The compact line instead words it through
            // Countable.SESSIONS_COUNTED.
            SummaryFigure(stringResource(R.string.s_charging_sessions), Say.Verbatim(totals.sessionCount.toString()))
        }
        // The split by type, only when the period holds charges.
        if (shown.isNotEmpty()) {
            Spacer(Modifier.height(Space.snug))
            // listOfNotNull drops every part for which saidOrNull returns null, so the line can
            // hold both parts, one of them, or nothing.
            Text(
                listOfNotNull(
                    saidOrNull(Units.kwh(totals.split.acKwh))?.let { "${stringResource(R.string.s_charging_ac)} $it" },
                    saidOrNull(Units.kwh(totals.split.dcKwh))?.let { "${stringResource(R.string.s_charging_dc)} $it" },
                ).joinToString(PART_SEPARATOR),
                color = colors.textSecondary,
                maxLines = 1,
                style = type.caption,
            )
        }
    }
}

@Composable
private fun SummaryFigure(label: String, value: Say?) {
    val type = LocalCarType.current
    Column(verticalArrangement = Arrangement.spacedBy(STAT_GAP)) {
        Text(label, color = LocalCarColors.current.textSecondary, maxLines = 1, style = type.caption)
        FigureText(value, type.headline, type.caption)
    }
}

@Composable
private fun CompactSummaryItem(ui: ChargingUi, totals: ChargingTotals) {
    CompactSummary(
        period = ui.period,
        totals = totals,
        symbol = ui.currency,
    )
}

/** The period's totals on one line. */
@Composable
private fun CompactSummary(period: Period, totals: ChargingTotals, symbol: String) {
    // Used while the live hero shows. It gives the same totals as groupTotals on the month and day
    // cards, on at most two lines.
    BydCard(Modifier.fillMaxWidth()) {
        Text(
            groupTotals(totals, symbol),
            Modifier.padding(Space.gap),
            color = LocalCarColors.current.textSecondary,
            maxLines = 2,
            style = LocalCarType.current.label,
        )
    }
}

/** A group's totals in words: the number of charges, the energy and the cost when known. */
@Composable
private fun groupTotals(totals: ChargingTotals, currency: String): String =
    listOfNotNull(
        said(say(Countable.SESSIONS_COUNTED, totals.sessionCount, totals.sessionCount)),
        saidOrNull(Units.kwh(totals.split.totalKwh)),
        saidOrNull(Units.money(totals.cost, currency)),
    ).joinToString(PART_SEPARATOR)

@Composable
private fun EmptyCardItem(ui: ChargingUi, typeFilter: TypeFilter, onShowAllTypes: () -> Unit) {
    EmptyCard(
        period = ui.period,
        typeFilter = typeFilter,
        onShowAllTypes = onShowAllTypes,
    )
}

/** No charges in the period; with a type filter on, the way back to all types. */
@Composable
private fun EmptyCard(period: Period, typeFilter: TypeFilter, onShowAllTypes: () -> Unit) {
    // The filtered case wins over the period. For example, a type filter other than ALL with
    // Period.TODAY picks s_charging_empty_type, not the today text.
    val filtered = typeFilter != TypeFilter.ALL
    EmptyState(
        icon = CarIcons.charging,
        title = stringResource(
            when {
                filtered -> R.string.s_charging_empty_type
                period == Period.TODAY -> R.string.s_charging_empty_today
                period == Period.SEVEN_DAYS -> R.string.s_charging_empty_week
                period == Period.MONTH -> R.string.s_charging_empty_month
                period == Period.YEAR -> R.string.s_charging_empty_year
                else -> R.string.s_charging_empty_all
            },
        ),
        supporting = stringResource(if (filtered) R.string.s_charging_empty_type_body else R.string.s_charging_empty_body),
        modifier = Modifier.fillMaxWidth(),
        actionLabel = if (filtered) stringResource(R.string.s_charging_show_all_types) else null,
        onAction = if (filtered) onShowAllTypes else null,
    )
}

/**
 * Builds the month card's toggle from the open set snapshot it is handed, and writes the result
 * back to openMonths.
 */
@Composable
private fun MonthCardItem(month: MonthGroup, expanded: Boolean, ui: ChargingUi, openMonths: MutableState<Set<String>>,
    expandedMonths: Set<String>, key: String) {
        // Toggling removes the month from the open set when expanded, adds it otherwise
        MonthCard(
            month = month,
            expanded = expanded,
            symbol = ui.currency,
            onToggle = remember(openMonths, expanded, expandedMonths, key) {
                {
                    // The next set is derived from expandedMonths, not from openMonths.value. That
                    // is why the lambda is keyed on the snapshot and rebuilt whenever it changes.
                    // For example, with {A} open, tapping folded month B stores {A, B}.
                    val next = if (expanded) {
                        expandedMonths - key
                    } else {
                        expandedMonths + key
                    }
                    openMonths.value = next
                }
            },
        )
}

/** A month's header card: its name and totals; tapping it opens or folds its days. */
@Composable
private fun MonthCard(month: MonthGroup, expanded: Boolean, symbol: String, onToggle: () -> Unit) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // The whole card is the tap target. Unlike the day card, there is no separate date column
    // click area.
    BydCard(Modifier.fillMaxWidth(), onClick = onToggle) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = FOLDED_ROW).padding(horizontal = Space.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The full standalone month name in the device's default locale, followed by the year.
            Text(
                "${month.month.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())} ${month.month.year}",
                Modifier.width(DATE_COLUMN),
                color = colors.textPrimary,
                maxLines = 1,
                style = type.bodyStrong,
            )
            // The month's totals are recomputed from all of its sessions on each composition of
            // the card.
            Text(
                groupTotals(ChargingTotals.of(month.sessions), symbol),
                Modifier.weight(1f),
                color = colors.textSecondary,
                maxLines = 2,
                style = type.label,
            )
            // Turned 180 degrees at once when the month is open. Only the trends chevron animates
            // its turn.
            Icon(
                CarIcons.expandMore, contentDescription = null,
                modifier = Modifier.size(CHEVRON).rotate(if (expanded) 180f else 0f),
                tint = colors.textSecondary,
            )
        }
    }
}

@Composable
private fun DayCardItem(day: DayGroup, dayKey: Long, ui: ChargingUi, folded: MutableState<Set<Long>>,
    onOpen: (ChargingSession) -> Unit, onDetails: (ChargingSession) -> Unit, onDelete: (ChargingSession) -> Unit, menuFor: MutableState<Long?>) {
        // Days are open unless their key is in folded, so every day starts expanded.
        val expanded = !folded.value.contains(dayKey)
        // Menu actions close the session menu before handing the session on
        DayCard(
            day = day,
            expanded = expanded,
            symbol = ui.currency,
            menuTarget = menuFor.value,
            onToggle = remember(folded, dayKey) {
                {
                    // This toggle reads folded.value at click time, so it only needs folded and
                    // dayKey as keys, unlike the month toggle.
                    val next = if (folded.value.contains(dayKey)) {
                        folded.value - dayKey
                    } else {
                        folded.value + dayKey
                    }
                    folded.value = next
                }
            },
            onOpen = onOpen,
            onOpenMenu = remember {
                { s: ChargingSession? ->
                    menuFor.value = s?.id
                }
            },
            onDetails = remember(onDetails) {
                { s ->
                    menuFor.value = null
                    // menuFor is cleared before the details callback runs, so the menu is already
                    // shut when the detail page is pushed.
                    onDetails(s)
                }
            },
            onDelete = remember(onDelete) {
                { s ->
                    menuFor.value = null
                    // The menu is closed before the delete is staged, so the confirmation dialog
                    // does not open over an open menu.
                    onDelete(s)
                }
            },
        )
}

/** A day's card around [DayCardContent]; the day starts at its first moment in the local zone. */
@Composable
private fun DayCard(
    day: DayGroup,
    expanded: Boolean,
    symbol: String,
    menuTarget: Long?,
    onToggle: () -> Unit,
    onOpen: (ChargingSession) -> Unit,
    onOpenMenu: (ChargingSession?) -> Unit,
    onDetails: (ChargingSession) -> Unit,
    onDelete: (ChargingSession) -> Unit,
) {
    // Each day card keeps its own zone. It is used both for the day's start instant and for the
    // date labels.
    val zone = remember { ZoneId.systemDefault() }
    BydCard(Modifier.fillMaxWidth()) {
        // start is the epoch millis of local midnight on that day in zone. The date column's
        // labels are formatted from it.
        DayCardContent(
            day, ChargingTotals.of(day.sessions), symbol,
            menuTarget, onOpen, onOpenMenu, onDetails, onDelete,
            expanded, onToggle,
            LocalCarColors.current, LocalCarType.current, zone, day.day.atStartOfDay(zone).toInstant().toEpochMilli(),
        )
    }
}

@Composable
private fun DayCardContent(
    day: DayGroup, totals: ChargingTotals, currency: String,
    menuFor: Long?, onOpen: (ChargingSession) -> Unit, onMenu: (ChargingSession?) -> Unit,
    onDetails: (ChargingSession) -> Unit, onDelete: (ChargingSession) -> Unit,
    expanded: Boolean, onToggle: () -> Unit,
    colors: CarColors, type: CarType, zone: ZoneId?, start: Long,
) {
    // Intrinsic max height lets the date column and the hairline stretch to the
    // height of the content column.
    Row(Modifier.height(IntrinsicSize.Max), verticalAlignment = Alignment.Top) {
        // Date column: fixed width, full row height, content at its top.
        // Tapping it toggles the expand.
        Column(
            Modifier
                .width(DATE_COLUMN)
                .fillMaxHeight()
                .clickable(role = Role.Button, onClick = onToggle)
                .padding(Space.gap),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // now is taken at composition, so the relative day word only changes when the card is
            // composed again.
            val now = System.currentTimeMillis()
            val relative = Units.dayLabel(start, now, zone!!) != Units.DayLabel.EARLIER
            Text(
                // Recent days read as a relative day word, older ones as a
                // short date.
                said(Say.Moment(start, zone, if (relative) MomentStyle.RELATIVE_DAY else MomentStyle.SHORT_DATE)),
                color = colors.textPrimary,
                maxLines = 2,
                style = type.bodyStrong,
            )
            // The weekday of the same start instant, shown as a secondary line under the date.
            Text(
                said(Say.Moment(start, zone, MomentStyle.WEEKDAY)),
                color = colors.textSecondary,
                maxLines = 1,
                style = type.caption,
            )
        }
        // A hairline between the date column and the sessions. It reaches the full row height
        // because of the IntrinsicSize.Max row.
        Box(
            Modifier.width(HAIRLINE).fillMaxHeight().background(colors.divider, RectangleShape),
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // Expanded, each session gets its own row, with a divider before every row except the
            // first.
            if (expanded) {
        day.sessions.forEachIndexed { i, s ->
            if (i > 0) HorizontalDivider(thickness = HAIRLINE, color = colors.divider)
            // Only the row whose id matches the menu target is selected, so at most one row's menu
            // is shown.
            val selected = menuFor == s.id
            SessionRow(
                session = s, currency = currency,
                selected = selected,
                onClick = { onOpen(s) },
                onLongClick = { onMenu(s) },
                onDismissMenu = { onMenu(null) },
                onDetails = { onDetails(s) }, onDelete = { onDelete(s) },
            )
        }
            } else {
                // Folded: a single row with the day's totals and an expand
                // chevron; the row is the tap target.
                val foldedMinHeight = FOLDED_ROW
                // The folded row shares onToggle with the date column, so tapping either one opens
                // the day.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = foldedMinHeight)
                        .clickable(role = Role.Button, onClick = onToggle)
                        .padding(horizontal = Space.gap),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The day's totals from DayCard, in the same words as the month cards.
                    Text(
                        groupTotals(totals, currency),
                        modifier = Modifier.weight(1f),
                        color = colors.textSecondary,
                        maxLines = 2,
                        style = type.label,
                    )
                    // The chevron is unrotated here. An expanded day shows no chevron in this
                    // column.
                    Icon(
                        CarIcons.expandMore, contentDescription = null,
                        modifier = Modifier.size(CHEVRON),
                        tint = colors.textSecondary,
                    )
                }
            }
        }
    }
}

/**
 * One charge: its start time, type, energy and cost. A tap opens it; a long press opens its menu
 * (full detail, delete), shown while [selected].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SessionRow(
    session: ChargingSession,
    currency: String,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onDismissMenu: () -> Unit,
    onDetails: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Box {
        // A tap opens the charge in the sheet. A long press sets this row as the menu target,
        // which opens the dropdown below.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = SESSION_ROW)
                .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                .padding(horizontal = Space.gap),
            horizontalArrangement = Arrangement.spacedBy(Space.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The start time of day, in the device's current zone.
            Text(
                said(Say.Moment(session.startMillis, ZoneId.systemDefault(), MomentStyle.TIME_OF_DAY)),
                color = colors.textPrimary,
                maxLines = 1,
                style = type.bodyStrong,
            )
            // A pill with the charge type's label, drawn in the energy colour.
            ValuePill(said(TripsText.chargeTypeLabel(session.type)), colors.energy)
            // The energy figure takes the row's spare width, which pushes the cost to the end.
            ShownValue(TripsText.sessionEnergy(session).shown, modifier = Modifier.weight(1f), style = type.body)
            ShownValue(TripsText.sessionCost(session, currency).shown, style = type.body)
        }
        // The menu is anchored in the same Box as the row and shows while selected. Dismissing it
        // calls onMenu(null), which clears the menu target.
        DropdownMenu(expanded = selected, onDismissRequest = onDismissMenu) {
            // The callbacks from DayCardItem close the menu before they open the detail or stage
            // the delete.
            DropdownMenuItem(text = { Text(stringResource(R.string.s_charging_open_full)) }, onClick = onDetails)
            DropdownMenuItem(text = { Text(stringResource(R.string.s_delete)) }, onClick = onDelete)
        }
    }
}

/**
 * The sheet of the selected charge: its curve, by power or by charge level, and the buttons to
 * delete it or open its full detail. Dismissing it clears the selection.
 */
@Composable
private fun SessionSheet(
    ui: ChargingUi,
    trips: TripsViewModel,
    onDetails: (ChargingSession) -> Unit,
    onDelete: (ChargingSession) -> Unit,
) {
    // Pairs the selected session with the state's current curve. It is null when nothing is
    // selected, and that hides the sheet.
    val shown = ui.selected?.let { it to ui.curve }
    // SessionSheet stays composed whether or not the sheet is visible. The chosen view therefore
    // carries over to the next charge that is opened.
    val view = remember { mutableStateOf(CurveView.POWER) }
    // Whether the legend dialog is shown. It is set from the sheet's legend button and cleared by
    // the dialog's close or dismiss.
    val explaining = remember { mutableStateOf(false) }
    // Dismissing the sheet clears the selection in the view model, and that makes shown null
    // again.
    CarSheet(
        visible = shown != null,
        onDismissRequest = { trips.selectSession(null) },
        title = stringResource(R.string.s_charging_session_title),
        width = SHEET_WIDTH,
        actions = { SessionSheetButtons(shown, onDelete, onDetails) },
    ) {
        // The body is composed only while a charge is selected, even though the sheet may still be
        // animating out.
        if (shown != null) {
            SegmentedControl(
                CurveView.entries,
                view.value,
                label = { stringResource(it.label) },
                onSelect = { view.value = it },
                icon = { it.icon },
            )
            Spacer(Modifier.height(Space.gap))
            // Draws the curve of the selected charge in the chosen view.
            SessionCurve(shown.second, view.value)
            // Opens the curve's legend, which explains the dashed parts; its close button hides it.
            GhostButton(stringResource(R.string.s_charging_legend), onClick = { explaining.value = true }, icon = CarIcons.infoOutline)
        }
    }
    // The dialog is composed outside the sheet, so it can stay up independently of the sheet's
    // content.
    if (explaining.value) {
        CarDialog(
            title = stringResource(R.string.s_charging_legend),
            onDismissRequest = { explaining.value = false },
            body = stringResource(R.string.s_charging_dashed_note),
            actions = { ChargingScreenCloseContent(explaining) },
        )
    }
}

// Dialog buttons row: a single "close" button that hides the explanation.
@Composable
private fun ChargingScreenCloseContent(explaining: MutableState<Boolean>) {
    // The callback is rebuilt only when a different explaining state is passed. Only ever writes
    // false, so pressing close never reopens the explanation.
    val onClose = remember(explaining) { { explaining.value = false } }
    // A regular-size primary button that only closes the explanation.
    PrimaryButton(stringResource(R.string.s_close), onClose, size = ButtonSize.Regular)
}

/**
 * The curve of one charge, drawn by the kit's sparkline; fewer than two points say there is no
 * curve.
 */
@Composable
private fun SessionCurve(curve: List<CurvePoint>, view: CurveView) {
    // POWER keeps every point, while SOC drops the points without a charge level. For example,
    // three points whose middle one has no socPercent give three power values but two SOC values.
    val series = CurveSeries(
        curve.mapNotNull { p ->
            when (view) {
                CurveView.POWER -> p.atMillis to p.powerKw
                CurveView.SOC -> p.socPercent?.let { p.atMillis to it }
            }
        },
        emptyList(),
    )
    val colors = LocalCarColors.current
    // Only the y values reach Sparkline. The Unknown value carries the no-curve title, which it
    // can show in place of a line.
    Sparkline(
        series.points.map { it.second },
        Shown.Unknown(Say.Verbatim(stringResource(R.string.s_charging_no_curve_title)), UnknownKind.NO_READING_YET),
        height = CURVE_HEIGHT,
        color = if (view == CurveView.POWER) colors.energy else colors.primaryBright,
    )
}

/**
 * Both buttons act on shown's session. While shown is null, a press does nothing.
 */
@Composable
private fun RowScope.SessionSheetButtons(
    shown: Pair<ChargingSession, *>?,
    onDelete: (ChargingSession) -> Unit,
    onDetails: (ChargingSession) -> Unit,
) {
        // Click handlers are remembered until the shown session or the callback changes
        DangerButton(
            text = stringResource(R.string.s_delete),
            onClick = remember(shown, onDelete) {
                {
                    // Deletion is only staged through onDelete, which opens the confirmation
                    // dialog. The selection is cleared there if needed.
                    shown?.first?.let { onDelete(it) }
                }
            },
            icon = CarIcons.deleteOutline,
            size = ButtonSize.Large,
        )
        // The weight spacer pushes delete to the start and the detail button to the end of the
        // actions row.
        Spacer(Modifier.weight(1f))
        PrimaryButton(
            text = stringResource(R.string.s_charging_open_full),
            onClick = remember(shown, onDetails) {
                {
                    // Pushes the detail page for the charge shown in the sheet.
                    shown?.first?.let { onDetails(it) }
                }
            },
            icon = CarIcons.infoOutline,
        )
}

/** The Trends card, folded until its header is tapped; the chevron turns as it opens. */
@Composable
private fun TrendsCard(expanded: MutableState<Boolean>, trips: TripsUi, sessions: List<ChargingSession>) {
    // Animates the chevron between 0 and 180 degrees each time expanded flips.
    val chevronTurn = animateFloatAsState(if (expanded.value) 180f else 0f, label = "trends")
    BydCard(Modifier.fillMaxWidth()) {
        // Passes the theme values and the animated turn down to the content, which owns the header
        // click.
        TrendsCardContent(expanded, LocalCarColors.current, LocalCarType.current, chevronTurn, trips, sessions)
    }
}

/**
 * The Trends card's clickable header and, while [expanded], its body: the battery health,
 * cell spread and pack temperature trend blocks.
 */
@Composable
internal fun TrendsCardContent(
    expanded: MutableState<Boolean>,
    color: CarColors, type: CarType, chevronTurn: State<Float>,
    trips: TripsUi,
    sessions: List<ChargingSession>,
) {
    Column {
        // Header: a full-width click target that toggles the body, with the chevron rotating.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TRENDS_HEADER)
                .clickable(role = Role.Button) { expanded.value = !expanded.value }
                .padding(horizontal = Space.gap, vertical = Space.snug),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The trends icon at the start of the header row.
            IconTile(CarIcons.trends)
            Spacer(Modifier.width(Space.snug))
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.s_charging_trends_title),
                    color = color.textPrimary,
                    maxLines = 2,
                    style = type.bodyStrong,
                )
                Text(
                    stringResource(R.string.s_charging_trends_subtitle),
                    color = color.textSecondary,
                    maxLines = 3,
                    style = type.caption,
                )
            }
            // The rotation is read from the animated state, so the chevron turns smoothly while
            // the body appears at once.
            Icon(
                imageVector = CarIcons.expandMore,
                contentDescription = null,
                tint = color.textSecondary,
                modifier = Modifier.size(CHEVRON).rotate(chevronTurn.value),
            )
        }

        // A hairline between the header and the trend blocks.
        if (expanded.value) Column(Modifier.padding(start = Space.gap, end = Space.gap, bottom = Space.gap)) {
            // A hairline between the header and the first trend block.
            HorizontalDivider(
                Modifier.padding(bottom = Space.snug),
                thickness = HAIRLINE, color = color.divider,
            )
            // 1) Battery health (SOH).
            val health = trips.health.valueOrNull().orEmpty()
            // Sorted by time ascending, so the last value is the newest SOH reading. An empty
            // health list gives an empty series and no latest value.
            val soh = health
                .sortedBy { it.atMillis }
                .map { it.sohPercent }
            // The SOH block is always drawn in the success colour, whatever its value.
            TrendBlock(
                label = stringResource(R.string.s_charging_trend_soh),
                series = soh,
                latest = soh.lastOrNull()?.let { Say.Amount(it, Measure.PERCENT) },
                valueColor = color.success,
                accent = color.success,
            )
            HorizontalDivider(
                thickness = HAIRLINE, color = color.divider,
                modifier = Modifier.padding(vertical = Space.snug),
            )
            // 2) Cell voltage spread (max − min) per session, in mV.
            val cells = sessions.mapNotNull { s ->
                val lo = s.cellVoltageMinV
                val hi = s.cellVoltageMaxV
                // For example, lo 3.30 V and hi 3.34 V give 0.04 × 1000 = 40 mV. A session is
                // skipped when either voltage is missing or hi is below lo.
                if (lo != null && hi != null && hi >= lo) (hi - lo) * 1000.0 else null
            }
            // The latest value's verdict colors the number and adds a one-line verdict under it.
            val spreadVerdict = CellSpreadVerdict.INSTANCE.of(cells.lastOrNull())
            // GOOD and FAIR share the success colour and POOR uses the warning colour. With no
            // verdict, the number keeps the primary text colour.
            val spreadColor = when (spreadVerdict?.tone) {
                HealthTone.GOOD, HealthTone.FAIR -> color.success
                HealthTone.POOR -> color.warning
                null -> color.textPrimary
            }
            // The verdict line is only given as extra when there is a verdict.
            TrendBlock(
                label = stringResource(R.string.s_charging_trend_cells),
                series = cells,
                latest = cells.lastOrNull()?.let { Say.Amount(it, Measure.MILLIVOLT) },
                valueColor = spreadColor,
                accent = color.primaryBright,
                extra = spreadVerdict?.let { v -> @Composable { TrendsVerdictLine(v, spreadColor) } },
            )
            HorizontalDivider(
                thickness = HAIRLINE, color = color.divider,
                modifier = Modifier.padding(vertical = Space.snug),
            )
            // 3) Average pack temperature per session.
            val temps = sessions.mapNotNull { it.batteryTempAvgC }
            // The temperature block keeps the primary text colour for its number.
            TrendBlock(
                label = stringResource(R.string.s_charging_trend_temp),
                series = temps,
                latest = temps.lastOrNull()?.let { Say.Amount(it, Measure.CELSIUS) },
                valueColor = color.textPrimary,
                accent = color.primaryBright,
            )
        }
    }
}

/** One trend: its label and latest value beside a sparkline of the series. */
@Composable
private fun TrendBlock(
    label: String,
    series: List<Double>,
    latest: Say?,
    valueColor: Color,
    accent: Color,
    extra: (@Composable () -> Unit)? = null,
) {
    // The left column has the DATE_COLUMN width and the sparkline takes the rest of the row.
    val type = LocalCarType.current
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.gap)) {
        Column(Modifier.width(DATE_COLUMN), verticalArrangement = Arrangement.spacedBy(STAT_GAP)) {
            Text(label, color = LocalCarColors.current.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, style = type.caption)
            // Shows the latest value in the given colour. The value is null when the series is
            // empty.
            FigureText(latest, type.title, type.caption, color = valueColor)
            // Extra content, such as the verdict line, sits under the figure in the left column.
            extra?.invoke()
        }
        // The Unknown value carries the "waiting" text, which the sparkline can show when there is
        // no series to draw.
        Sparkline(
            series,
            Shown.Unknown(Say.Verbatim(stringResource(R.string.s_charging_trend_waiting)), UnknownKind.NO_READING_YET),
            Modifier.weight(1f),
            color = accent,
        )
    }
}

/** The verdict on the latest cell spread, in its tone's colour. */
@Composable
private fun TrendsVerdictLine(verdict: HealthVerdict, color: Color) {
    // The verdict's label on one line, in the colour picked from its tone.
    Text(said(verdict.label), color = color, maxLines = 1, style = LocalCarType.current.caption)
}
