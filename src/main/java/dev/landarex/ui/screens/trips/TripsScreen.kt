/*
 * Shows the trips screen for one view model: TripsScreen collects its ui, board and period flows,
 * builds the callbacks bundle once per view model and navigator, and passes everything to
 * TripsContent. TripsContent measures the width left after screen padding. At 760dp or more it
 * places the list and the detail area side by side. Below that it shows either the selected trip
 * or the list. Once loading has finished with no months, it shows an empty pane instead. The chips
 * for sync, history access, capacity and tariff come in as a banners lambda that TripsScreen fills
 * with StatusChips; the empty pane calls it centred and the summary calls it left-aligned.
 */
package dev.landarex.ui.screens.trips

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.present.Period
import dev.landarex.core.trips.PermissionRoute
import dev.landarex.trips.SharedStorageAccess
import dev.landarex.ui.Destination
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.PeriodFilter
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.text.saidOrNull
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.ui.components.StatusChip
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarMotion
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.Space
import dev.landarex.ui.components.EmptyState
import dev.landarex.ui.theme.CarDimens
import androidx.compose.material3.Text
import dev.landarex.core.text.Measure
import dev.landarex.core.present.Units
import dev.landarex.ui.text.rememberSayer

/**
 * Start delay of both entry tweens in DetailArea. The outgoing content fades over 120 ms, so its
 * last 30 ms overlap the start of the incoming fade and rise.
 */
private const val DETAIL_DELAY_MS = 90
/**
 * Compared with the width left after horizontal screen padding; exactly 760dp already gives two
 * panes.
 */
private val TwoPaneMinWidth = 760.dp
/**
 * Fraction of the width, less one gutter, that the list column receives; the detail column gets
 * the rest.
 */
private const val ListShare = 0.42f

/** Detalhe da viagem selecionada; cada troca de viagem entra com fade e subida curta. */
@Composable
private fun DetailArea(
    state: TripsBoardUi,
    period: Period,
    callbacks: TripsCallbacks,
    banners: @Composable (Boolean) -> Unit,
    fullWidth: Boolean,
    modifier: Modifier,
) {
    // slideInVertically takes its initial offset in pixels, so the dp rise is converted here. A
    // positive offset starts the entry below its final place, so it moves upward.
    val rise = with(LocalDensity.current) { CarMotion.FADE_RISE.roundToPx() }
    // Because contentKey is the trip id, an updated copy of the same trip recomposes in place
    // without replaying the transition. Going from no trip to a trip, or between trips, animates.
    AnimatedContent(
        targetState = state.selected,
        transitionSpec = {
            (fadeIn(tween(280, DETAIL_DELAY_MS, easing = LinearOutSlowInEasing)) +
                slideInVertically(tween(280, DETAIL_DELAY_MS, easing = LinearOutSlowInEasing)) { rise }) togetherWith
                fadeOut(tween(120))
        },
        label = "tripDetail",
        contentKey = { it?.id },
        modifier = modifier,
    ) { target ->
        // A null target means no trip is open, so the summary fills the area together with the
        // banners.
        if (target == null) {
            SummaryPane(state, period, callbacks, banners, Modifier.fillMaxSize())
        } else {
            val record = target
            // Matching by id rather than by reference means a new copy of the selected record
            // still counts as selected.
            val isSelected = state.selected?.id == record.id
            val id = target.id
            // Trips of the day that contains this record, or an empty list if no day does
            val detailGroup = remember(state.months, id) {
                // Walks every day of every month and stops at the first day holding this id, so
                // the first such day wins if an id appears twice. It runs again only when the
                // months list or the id changes.
                state.months.asSequence().flatMap { it.days }
                    .firstOrNull { day -> day.trips.any { trip -> trip.id == id } }
                    ?.trips ?: emptyList()
            }
            // Route, loading, maximum speed and menu state come from the board state only when the
            // target is the selected trip. Any other target gets an empty route, no loading, no
            // speed and a closed menu.
            val route = if (isSelected) state.selectedRoute else emptyList()
            val detailRouteLoading = isSelected && state.selectedRouteLoading
            val detailMaxSpeed = if (isSelected) state.selectedMaximumSpeedKmh else null
            // Permission, currency and consumption baseline pass through whether or not the target
            // is selected.
            val detailHasLocationPermission = state.hasLocationPermission
            val detailCurrency = state.currency
            val detailConsumptionBaseline = state.consumptionBaseline
            val detailMenuOpen = isSelected && state.detailMenuOpen
            val detailOnClose = callbacks.onCloseTrip
            // Remembered per callbacks and target, so the delete lambda keeps its identity across
            // recompositions and always deletes the record shown.
            val onDelete = remember(callbacks, target) { { callbacks.onRequestDelete(target) } }
            // Arguments are positional and must follow TripDetailPane's parameter order. The menu
            // open and dismiss callbacks are passed straight from the bundle.
            TripDetailPane(record, route, detailRouteLoading, detailMaxSpeed, detailHasLocationPermission, detailCurrency, detailConsumptionBaseline, detailGroup, fullWidth, detailMenuOpen, detailOnClose, onDelete, callbacks.onOpenDetailMenu, callbacks.onDismissDetailMenu, Modifier.fillMaxSize())
        }
    }
}

/**
 * The period summary shown while no trip is open: the banners, then the period's totals as
 * [Figure]s. The chart of the period is not drawn here.
 */
@Composable
private fun SummaryPane(
    state: TripsBoardUi,
    period: Period,
    callbacks: TripsCallbacks,
    banners: @Composable (Boolean) -> Unit,
    modifier: Modifier,
) {
    // Supplies the locale for number formatting and the unit label for consumption.
    val sayer = rememberSayer()
    BydCard(modifier) {
        Column(Modifier.fillMaxWidth().padding(Space.gutter), verticalArrangement = Arrangement.spacedBy(Space.gap)) {
            // false gives left-aligned chips above the counts when StatusChips is the banners
            // lambda.
            banners(false)
            Text(countsText(state.driveCount, state.stopCount), color = LocalCarColors.current.textSecondary)
            Row(horizontalArrangement = Arrangement.spacedBy(Space.gap)) {
                // Each figure has weight 1f, so the four share the row equally whatever their text
                // length.
                Figure(stringResource(R.string.s_trips_summary_distance), kmText(state.totalKm), Modifier.weight(1f))
                Figure(stringResource(R.string.s_trips_summary_energy), kwhText(state.totalKwh), Modifier.weight(1f))
                // A zero or negative average is passed as a null value, while the unit label is
                // still given.
                Figure(
                    stringResource(R.string.s_trips_summary_consumption),
                    state.avgConsumption.takeIf { it > 0.0 }?.let { Units.number(it, Measure.KWH_PER_100KM, sayer.locale) },
                    Modifier.weight(1f),
                    unit = sayer.unitLabel(Measure.KWH_PER_100KM),
                )
                Figure(stringResource(R.string.s_trips_summary_cost), costText(state.totalCost, state.currency), Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Space.gap)) {
                // Durations go in through durationMillis with no preformatted value text.
                Figure(stringResource(R.string.s_trips_summary_driving_time), null, Modifier.weight(1f), durationMillis = state.drivingMillis)
                Figure(stringResource(R.string.s_trips_summary_parked_time), null, Modifier.weight(1f), durationMillis = state.parkedMillis)
            }
        }
    }
}

/**
 * Estado vazio: a linha de filtros continua visível acima do cartão.
 */
@Composable
private fun EmptyPane(
    state: TripsBoardUi,
    period: Period,
    callbacks: TripsCallbacks,
    paneWidth: Dp?,
    banners: @Composable (Boolean) -> Unit,
    modifier: Modifier,
) {
    val dimens = LocalCarDimens.current
    Column(modifier) {
        // In two-pane layout the filter row takes the list column's width so it lines up with
        // where the list would be; otherwise it spans the screen.
        FilterRow(
            state = state,
            callbacks = callbacks,
            modifier =
                paneWidth?.let { Modifier.width(it) }
                    ?: Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(dimens.gap))
        // weight(1f) lets the card take all height below the filter row, and the message is
        // centred in it.
        BydCard(
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // Offers to widen the period to all trips, or to reset the filters when any filter is
            // active.
            Box(
                Modifier.fillMaxSize().padding(dimens.gutter),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // true makes StatusChips centre its chips above the message.
                    banners(true)
                    // The filter state picks the icon, title and body, so an empty result is
                    // described as filtered out or as no trips at all.
                    val filtered = state.anyFilterActive
                    EmptyState(
                        icon = if (filtered) CarIcons.funnel else CarIcons.route,
                        title = stringResource(if (filtered) R.string.s_trips_empty_filtered_title else R.string.s_trips_empty_title),
                        supporting = stringResource(if (filtered) R.string.s_trips_empty_filtered_body else R.string.s_trips_empty_body),
                        actionLabel = if (!filtered && period != Period.ALL) {
                            stringResource(R.string.s_trips_empty_show_all)
                        } else null,
                        onAction = if (!filtered && period != Period.ALL) {
                            { callbacks.onPeriod(Period.ALL) }
                        } else null,
                    )
                    if (filtered) {
                        // Chips appear only for advanced filters. The reset button appears
                        // whenever any filter is active.
                        if (state.advancedFilterCount > 0) {
                            ActiveFilterChips(
                                state = state,
                                callbacks = callbacks,
                                horizontalArrangement = Arrangement.spacedBy(Space.snug, Alignment.CenterHorizontally),
                            )
                            Spacer(Modifier.height(dimens.gutter))
                        }
                        SecondaryButton(stringResource(R.string.s_trips_filters_reset), callbacks.onResetFilters)
                    }
                }
            }
        }
    }
}

/**
 * Explica o problema de acesso ao histórico e pede a permissão de armazenamento
 * pelo launcher.
 */
@Composable
private fun HistoryAccessDialog(
    model: TripsViewModel,
    ui: TripsUi,
    access: HistoryAccess,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalCarColors.current
    // The launcher is registered during composition. Its result lambda ignores the granted flag
    // and only tells the model that a result came back.
    val storageRequest =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) { model.onStoragePermissionResult() }
    // Title and body come from the string resources held by the access kind.
    CarDialog(
        title = stringResource(access.headline),
        onDismissRequest = onDismiss,
        body = stringResource(access.detail),
        icon = CarIcons.attention,
        tint = colors.warning,
        actions = {
            HistoryAccessDialogContent(
                access,
                ui,
                onDismiss,
                model,
                storageRequest,
                context,
            )
        },
    )
}

/**
 * Chips de aviso da sincronização e do acesso ao histórico; cada chip pode abrir
 * um diálogo com a explicação.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
private fun StatusChips(
    model: TripsViewModel,
    ui: TripsUi,
    navigator: Navigator,
    centered: Boolean,
) {
    val colors = LocalCarColors.current
    val context = LocalContext.current
    var explanation by remember { mutableStateOf<TripsExplanation?>(null) }
    val notice = saidOrNull(ui.notice)
    // A last sync whose outcome is not trouble leaves this null, which also leaves no history
    // chip.
    val trouble = ui.lastSync?.outcome?.takeIf { it.isTrouble() }
    // Nothing is composed when there is neither notice, trouble, nor capacity or tariff attention.
    if (notice == null && trouble == null && !ui.capacityNeedsAttention && !ui.tariffNeedsAttention) {
        return
    }
    // Picks the history case. A trouble the owner cannot fix is UNREADABLE. Otherwise the model is
    // asked which route a permission request would take, given whether the system would show its
    // own dialog. The app-settings route gives REFUSED_FOR_GOOD, and any other route gives
    // NOT_ALLOWED.
    val history =
        trouble?.let {
            when {
                !it.ownerCanFixIt -> HistoryAccess.UNREADABLE
                model.storagePermissionRoute(
                    SharedStorageAccess.systemWouldShowItsDialog(context),
                ) == PermissionRoute.OPEN_APP_SETTINGS -> HistoryAccess.REFUSED_FOR_GOOD
                else -> HistoryAccess.NOT_ALLOWED
            }
        }
    // FlowRow wraps the chips onto further lines when they do not fit the width.
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(bottom = Space.tight),
        horizontalArrangement =
            if (centered) {
                Arrangement.spacedBy(Space.snug, Alignment.CenterHorizontally)
            } else {
                Arrangement.spacedBy(Space.snug)
            },
    ) {
        // At most one warning chip is shown, with history first, then capacity, then tariff. The
        // notice chip can appear beside it, so there are at most two chips.
        if (history != null) {
            StatusChip(
                stringResource(history.headline),
                colors.warning,
                CarIcons.attention,
                { explanation = TripsExplanation.HISTORY },
            )
        } else if (ui.capacityNeedsAttention) {
            // A headline that resolves to null is shown as an empty label.
            StatusChip(
                saidOrNull(CapacityPresentation.headline(ui.capacity)).orEmpty(),
                colors.warning,
                CarIcons.attention,
                { navigator.push(Destination.PackCapacity) },
            )
        } else if (ui.tariffNeedsAttention) {
            StatusChip(
                stringResource(R.string.s_trips_no_tariff_headline),
                colors.warning,
                CarIcons.cost,
                { navigator.push(Destination.Tariffs) },
            )
        }
        if (notice != null) {
            StatusChip(
                notice,
                colors.primaryBright,
                CarIcons.info,
                {
                    explanation = TripsExplanation.NOTICE
                },
            )
        }
    }
    // The dialog lasts while explanation is set. If the history or notice it points to is null on
    // this pass, nothing is drawn and the value stays set.
    when (explanation) {
        TripsExplanation.HISTORY ->
            history?.let { access ->
                HistoryAccessDialog(model, ui, access) { explanation = null }
            }
        // Close only hides the dialog. Dismiss also calls model.dismissNotice() before hiding.
        TripsExplanation.NOTICE ->
            notice?.let { message ->
                CarDialog(
                    title = stringResource(R.string.s_trips_sync_title),
                    onDismissRequest = { explanation = null },
                    body = message,
                    icon = CarIcons.info,
                    actions = {
                        GhostButton(stringResource(R.string.s_close),
                            onClick = { explanation = null })
                        SecondaryButton(stringResource(R.string.s_dismiss), onClick = {
                            model.dismissNotice()
                            explanation = null
                        })
                    },
                )
            }
        null -> Unit
    }
}

/**
 * Lays out the board; the default banners lambda draws no chips.
 */
@Composable
fun TripsContent(
    state: TripsBoardUi,
    period: Period,
    ui: TripsUi,
    callbacks: TripsCallbacks,
    modifier: Modifier = Modifier,
    banners: @Composable (Boolean) -> Unit = {},
) {
    val dimens = LocalCarDimens.current
    Box(modifier = modifier.fillMaxSize()) {
        BoxWithConstraints(Modifier.fillMaxSize().padding(horizontal = dimens.screenPadding)) {
            // maxWidth here is measured inside the horizontal screen padding.
            val twoPane = maxWidth >= TwoPaneMinWidth
            // maxWidth já desconta o padding horizontal.
            val paneWidth = (maxWidth - dimens.gutter) * ListShare
            // Example with maxWidth 1000dp and a 16dp gutter: the list gets (1000 − 16) × 0.42 =
            // 413.28dp and the detail gets 1000 − 16 − 413.28 = 570.72dp.
            val detailWidth = maxWidth - dimens.gutter - paneWidth
            Column(Modifier.fillMaxSize()) {
                // The header gets the detail width so its period filter lines up with the detail
                // column.
                TripsHeader(state, period, callbacks, twoPane, detailWidth)
                // weight(1f) gives the body all height below the header.
                Box(Modifier.fillMaxWidth().weight(1f).padding(bottom = dimens.screenPadding)) {
                    when {
                        // The list and detail layouts are used while loading even when there are
                        // no months yet, so the empty pane appears only after loading ends with
                        // nothing to show.
                        state.loading || state.months.isNotEmpty() ->
                            if (twoPane) {
                                // In two-pane layout both columns are always present, and the
                                // detail area shows the summary when no trip is selected.
                                Row(
                                    Modifier.fillMaxSize(),
                                    horizontalArrangement = Arrangement.spacedBy(dimens.gutter),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    ListPane(
                                        state = state,
                                        callbacks = callbacks,
                                        modifier =
                                            Modifier
                                                .width(paneWidth)
                                                .fillMaxHeight(),
                                    )
                                    DetailArea(
                                        state,
                                        period,
                                        callbacks,
                                        banners,
                                        fullWidth = false,
                                        modifier =
                                            Modifier
                                                .weight(1f)
                                                .fillMaxHeight(),
                                    )
                                }
                            } else if (state.selected != null) {
                                // On a narrow screen a selected trip replaces the list, and
                                // closing it brings the list back.
                                DetailArea(
                                    state,
                                    period,
                                    callbacks,
                                    banners,
                                    fullWidth = true,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            } else {
                                ListPane(
                                    state = state,
                                    callbacks = callbacks,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                        else ->
                            EmptyPane(
                                state = state,
                                period = period,
                                callbacks = callbacks,
                                paneWidth = if (twoPane) paneWidth else null,
                                banners = banners,
                                modifier = Modifier.fillMaxSize(),
                            )
                    }
                }
            }
        }
        // The dialogs and filters sheet sit in the outer Box after the layout, so they appear
        // whichever pane arrangement is active. A non-null actionsFor opens the trip actions
        // dialog.
        state.actionsFor?.let {
            TripActionsDialog(it, callbacks.onDismissActions, callbacks.onShowDetailsFromActions, callbacks.onDeleteFromActions)
        }
        // A pending deleteConfirm opens the confirmation, whose confirm goes to
        // callbacks.onConfirmDelete.
        state.deleteConfirm?.let {
            DeleteTripDialog(it, callbacks.onDismissDelete, callbacks.onConfirmDelete)
        }
        // Composed on every pass with the board state; no visibility flag is passed here.
        FiltersSheet(state, callbacks)
    }
}

@Composable
private fun TripsHeader(
    state: TripsBoardUi,
    period: Period,
    callbacks: TripsCallbacks,
    twoPane: Boolean,
    detailWidth: Dp,
) {
    val dimens = LocalCarDimens.current
    val screenTitle = stringResource(R.string.s_trips_title)
    // The range shown beside the title comes from the period and the board's start and end millis.
    val range =
        periodRangeText(
            period = period,
            startMillis = state.rangeFromMillis,
            endMillis = state.rangeToMillis,
        )
    // The temperature action is shared by both header layouts and navigates through
    // callbacks.onOpenTemperature.
    val trailing: @Composable RowScope.() -> Unit = {
        IconAction(
            icon = CarIcons.temperatureView,
            contentDescription = stringResource(R.string.s_trips_temperature_title),
            onClick = callbacks.onOpenTemperature,
        )
    }
    if (twoPane) {
        // Two-pane layout puts the period filter and the temperature action in the header's
        // trailing slot, sized to the detail column.
        ScreenHeader(screenTitle, detail = range) {
            // Filtro de período e ferramentas ocupam a largura da coluna de detalhe.
            Row(
                Modifier.width(detailWidth),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the filter take whatever the row leaves after the spacer and the
                // action.
                PeriodFilter(period, callbacks.onPeriod, Modifier.weight(1f))
                Spacer(Modifier.width(Space.gap))
                trailing()
            }
        }
    } else {
        // Single-pane layout puts the action beside the title and the full-width period filter
        // below it.
        Column(Modifier.padding(bottom = dimens.gutter)) {
            // A zero gutter keeps the filter directly under the title.
            ScreenHeader(screenTitle, detail = range, gutter = 0.dp, trailing = trailing)
            PeriodFilter(period, callbacks.onPeriod, Modifier.fillMaxWidth())
        }
    }
}

@Composable
fun TripsScreen(
    trips: TripsViewModel,
    navigator: Navigator,
) {
    // Each flow is collected with the lifecycle-aware collector, which stops collecting while the
    // lifecycle is below STARTED.
    val ui by trips.ui.collectAsStateWithLifecycle()
    val board by trips.board.collectAsStateWithLifecycle()
    val period by trips.period.collectAsStateWithLifecycle()
    // Callbacks recriados só quando o ViewModel ou o navegador mudam.
    val callbacks =
        remember(trips, navigator) {
            // Most entries are method references bound to this view model instance. The
            // temperature entry is the only one that navigates.
            TripsCallbacks(
                onPeriod = trips::setPeriod,
                onFilter = trips::setBoardFilter,
                onOpenFilters = trips::openFilters,
                onCloseFilters = trips::closeFilters,
                onSourceFilter = trips::setSourceFilter,
                onMinDistance = trips::setMinDistance,
                onResetFilters = trips::resetFilters,
                onToggleMonth = trips::toggleMonth,
                onToggleDay = trips::toggleDay,
                onSelectTrip = trips::selectRecord,
                onCloseTrip = trips::clearSelectedRecord,
                onLongPressTrip = trips::onLongPressRecord,
                onDismissActions = trips::dismissRecordActions,
                onShowDetailsFromActions = trips::showDetailsFromActions,
                onDeleteFromActions = trips::confirmDeleteFromActions,
                onRequestDelete = trips::requestDelete,
                onDismissDelete = trips::dismissDelete,
                onConfirmDelete = trips::confirmDelete,
                onChartMetric = trips::setChartMetric,
                onSelectBar = trips::selectBar,
                onOpenTemperature = { navigator.push(Destination.Temperature) },
                onOpenDetailMenu = trips::openDetailMenu,
                onDismissDetailMenu = trips::closeDetailMenu,
                onRefresh = trips::runSync,
            )
        }
    // The banners lambda is rebuilt on each recomposition, so StatusChips always gets the latest
    // collected ui.
    TripsContent(
        state = board,
        period = period,
        ui = ui,
        callbacks = callbacks,
        banners = { inline -> StatusChips(trips, ui, navigator, inline) },
    )
}
