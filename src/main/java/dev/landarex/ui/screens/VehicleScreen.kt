/*
 * Renders the vehicle dashboard: it collects flows from MainViewModel and TripsViewModel, derives
 * a readout, a card board and a page kind from them, and shows a loading skeleton, one of two
 * empty states, or the scrolling board. The board puts a hero above a masonry grid of system
 * cards, followed by a footer that names what the car did not report. Cards are reordered by
 * long-press drag. SystemGrid keeps each card's measured rect in root coordinates, hit-tests the
 * dragged card's centre against the others and asks the view model to swap. CardSlot reports
 * bounds and draws the lifted tile. Staleness reaches the body both as a parameter and through
 * LocalVehicleStale, and it drives a 30-second visual clock for the reading's age.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.present.LiveStatus
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.present.VehicleField
import dev.landarex.core.present.VehiclePage
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.present.VehicleStatus
import dev.landarex.ui.Destination
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.car.GhostCar
import dev.landarex.ui.car.TopDownGeometry
import dev.landarex.ui.car.TopDownShape
import dev.landarex.ui.car.carBodyShape
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.LocalLink
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.components.overhangTapMargins
import dev.landarex.ui.components.staggeredEnter
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The vehicle dashboard: telemetry cards in a masonry grid under a car hero,
 *  and an empty state for a car that never answered. Reads live state from
 *  [MainViewModel] and washes its cards when the reading goes stale. */

// ── Constants ───────────────────────────────────────────────────────────────

/** Visual-only refresh tick for the relative age of a stale reading. */
private const val TICK_MS = 30_000L
/** Alpha of the ghost car in the empty state. */
private const val GHOST_ALPHA = 0.6f
/** Drag feedback: a held card lifts and is traced by an accent outline. */
private const val LIFT_SCALE = 1.03f
/** Below this width the systems board drops to two columns. */
private val ThreeColumnMinWidth = 1400.dp
/** Width cap of the empty-state text block. */
private val EMPTY_WIDTH = 520.dp

// ── Layout ──────────────────────────────────────────────────────────────────

@Composable
fun VehicleScreen(
    main: MainViewModel,
    trips: TripsViewModel,
    navigator: Navigator,
) {
    val dimens = LocalCarDimens.current
    // Each flow is collected with the lifecycle, so collection pauses while the screen is below
    // the started state and resumes with the latest value.
    val state by main.vehicleState.collectAsStateWithLifecycle()
    val onRequest by main.onRequest.collectAsStateWithLifecycle()
    val batteryLive by main.batteryLive.collectAsStateWithLifecycle()
    val averageCharge by trips.averageCharge.collectAsStateWithLifecycle()
    val car by main.car.collectAsStateWithLifecycle()
    val vehicleSeen by main.vehicleSeen.collectAsStateWithLifecycle()
    val cardOrder by main.vehicleCardOrder.collectAsStateWithLifecycle()
    val orderHint by main.vehicleOrderHint.collectAsStateWithLifecycle()
    val link = LocalLink.current
    // The top-down shape follows the selected car and is shared by the skeleton, the ghost car and
    // the hero, so every state draws the same silhouette.
    val shape = TopDownShape.of(car)
    // A non-null snapshot is the single test for "has data". It keys the on-request fetch below
    // and feeds the page choice.
    val hasData = state.snapshot != null

    // A fresh snapshot carries no on-request reading, so fetch one once data arrives.
    LaunchedEffect(hasData) { if (hasData) main.readOnRequest() }
    // Load the historical average as the dashboard opens.
    LaunchedEffect(Unit) { trips.loadAverageCharge() }
    // Staleness feeds the header wording, the LocalVehicleStale provider, the hero's online flag
    // and the age clock. It does not feed the page choice.
    val stale = VehicleStatus.isStale(state)
    // Still connecting: the link runs, no poll is failing and the transport has not answered yet.
    val connecting = link.live != LiveStatus.STOPPED &&
        state.consecutiveFailures == 0 && !state.transportAnswering
    // Remembered on exactly the five inputs it reads. A recomposition caused by anything else
    // reuses the last readout. A null car health passes null as the percent.
    val readout = remember(state, onRequest, batteryLive.carHealth, batteryLive.capacityKwh, averageCharge) {
        VehicleReadout.of(
            state,
            onRequest,
            batteryLive.carHealth?.percent,
            batteryLive.capacityKwh,
            averageCharge,
        )
    }
    // Not remembered: the board is rebuilt on every recomposition from the current readout, the
    // seen flag and the stored card order.
    val board = VehicleBoard(readout, vehicleSeen, cardOrder)
    // The page kind comes only from three flags: whether data exists, whether the link is still
    // connecting, and whether the board has any card to show.
    val page = VehicleStatus.page(hasData, connecting, board.hasAnyCard)

    Column(Modifier.fillMaxSize()) {
        ScreenHeader(
            stringResource(R.string.s_vehicle_title),
            Modifier.padding(horizontal = dimens.screenPadding),
            stringResource(
                when {
                    // Example: data present but stale with the link running fails the second test
                    // and reads as offline. Data present, fresh and with the link running reads as
                    // live.
                    page == VehiclePage.LOADING -> R.string.s_vehicle_header_connecting
                    // The header judges by staleness and link status only. The failure count that
                    // gates connecting does not enter here.
                    hasData && !stale && link.live != LiveStatus.STOPPED -> R.string.s_vehicle_header_live
                    else -> R.string.s_vehicle_header_offline
                },
            ),
        )
        when (page) {
            VehiclePage.LOADING -> LoadingSkeleton(
                shape = shape,
                modifier = Modifier.padding(horizontal = dimens.screenPadding),
            )
            // Both empty states take the remaining column height through weight(1f), so their
            // centred content sits in the space under the header.
            VehiclePage.WAITING -> VehicleEmpty(
                shape = shape,
                title = stringResource(R.string.s_vehicle_waiting_title),
                body = stringResource(R.string.s_vehicle_waiting_body),
                action = stringResource(R.string.s_vehicle_retry),
                onAction = main::retryHelper,
                modifier = Modifier.weight(1f),
            )
            // Unlike the waiting state, this action does not retry. It opens car setup through the
            // navigator.
            VehiclePage.NO_DATA -> VehicleEmpty(
                shape = shape,
                title = stringResource(R.string.s_vehicle_no_data_title),
                body = stringResource(R.string.s_vehicle_no_data_body),
                action = stringResource(R.string.s_vehicle_supported_cars),
                onAction = { navigator.push(Destination.CarSetup) },
                modifier = Modifier.weight(1f),
            )
            // Staleness is provided as a composition local for descendants that do not receive it
            // as a parameter, such as the cards that wash themselves when stale.
            VehiclePage.BOARD -> CompositionLocalProvider(LocalVehicleStale provides stale) {
                VehicleBody(
                    board = board,
                    stale = stale,
                    capturedAt = state.snapshot?.producedAtMillis,
                    shape = shape,
                    orderHint = orderHint,
                    onArrange = main::moveVehicleCard,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** A visual-only local "now", ticked every [TICK_MS] while [active], never a model input. */
@Composable
private fun tickingNow(active: Boolean): Long {
    // Remembered once for the composable's lifetime. Its value is read at the end, so each tick
    // recomposes the caller.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on active: when active flips, the old loop is cancelled. When it turns false, the new
    // effect does nothing and the last timestamp is kept.
    LaunchedEffect(active) {
        while (active) {
            now.longValue = System.currentTimeMillis()
            // Example: while stale, the value refreshes at 0 s, 30 s, 60 s and so on. A relative
            // age such as "2 min ago" therefore lags by up to 30 seconds.
            delay(TICK_MS)
        }
    }
    return now.longValue
}

// ── Body ────────────────────────────────────────────────────────────────────

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun VehicleBody(
    board: VehicleBoard,
    stale: Boolean,
    capturedAt: Long?,
    shape: TopDownShape,
    orderHint: Boolean,
    onArrange: (VehicleCard, VehicleCard) -> Unit,
    modifier: Modifier,
) {
    val scope = rememberCoroutineScope()
    // One requester per VehicleCard entry, created once. Since every entry has one, getValue
    // lookups for any card succeed.
    val requesters = remember { VehicleCard.entries.associateWith { BringIntoViewRequester() } }
    // Saveable, so the open hint key survives configuration changes. Null means no hint is open.
    var openHint by rememberSaveable { mutableStateOf<String?>(null) }
    // Tapping the open hint again closes it.
    val hints = Hints(openHint) { key -> openHint = if (openHint == key) null else key }
    // The clock ticks only while the reading is stale. A live reading needs no age refresh.
    val now = tickingNow(active = stale)
    // The hero, the grid and the footnote scroll as one pane, so scrolling a card into view moves
    // this pane.
    ScrollPane(modifier) {
        // The hero enters at stagger index 0 and grid slots use index + 1, so the hero animates
        // first. onShowCard launches in the composition's scope because scrolling into view
        // suspends.
        VehicleHero(
            board = board,
            online = !stale,
            lastUpdatedAt = capturedAt,
            nowMillis = now,
            hints = hints,
            shape = shape,
            onShowCard = remember(scope, requesters) {
                { card -> scope.launch { bringCardIntoView(requesters, card) } }
            },
            modifier = Modifier.staggeredEnter(0, true),
        )

        Spacer(Modifier.height(Space.section))

        // ---- Card grid ------------------------------------------------------
        // Header, spacer and grid appear only when some card is visible. The footnote below is
        // rendered either way.
        if (board.visibleCards.isNotEmpty()) {
            // The reorder hint pill shows only while the view model's order-hint flag is set.
            SystemsHeader(orderHint)
            Spacer(Modifier.height(Space.snug))
            // The hero stays outside this grid.
            SystemGrid(board, hints, onArrange, requesters)
        }

        // ---- Footnote -------------------------------------------------------
        NotReportedFooter(board.hiddenCards, board.hiddenFields)
    }
}

/** Scrolls [card] into view. */
@OptIn(ExperimentalFoundationApi::class)
private suspend fun bringCardIntoView(
    requesters: Map<VehicleCard, BringIntoViewRequester>,
    card: VehicleCard,
) {
    // Suspends until the card's slot has been brought into view by the enclosing scroll container.
    // getValue throws if the card has no requester, which the all-entries map rules out.
    requesters.getValue(card).bringIntoView()
}

// ── Loading + empty states ──────────────────────────────────────────────────

@Composable
private fun LoadingSkeleton(shape: TopDownShape, modifier: Modifier) {
    // Mirrors the board's shape while connecting: a hero placeholder, a short title bar and two
    // equal-width card placeholders.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Space.gutter)) {
        HeroSkeleton(shape)
        VehicleSkeleton(Modifier.width(120.dp).height(22.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(Space.gutter)) {
            // The two cards get different row counts (five and four), so the pair does not look
            // uniform.
            CardSkeleton(5, Modifier.weight(1f))
            CardSkeleton(4, Modifier.weight(1f))
        }
    }
}

/**
 * Hero placeholder: a car-shaped block with four tyre blocks in a fixed box on the left, and
 * title, subtitle, chip and stat bars on the right.
 */
@Composable
private fun HeroSkeleton(shape: TopDownShape) {
    BydCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(horizontal = Space.section, vertical = Space.gutter),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed dp sizes: the car body is centred inside the box, and the tyre sizes and
            // positions below are derived from these values.
            val boxWidth = 360.dp
            val boxHeight = 332.dp
            val carWidth = 136.dp
            val carHeight = 300.dp
            val tyreHeight = 22.dp
            val tyreWidth = 80.dp
            Box(Modifier.size(boxWidth, boxHeight)) {
                // The body path is rebuilt only when the car shape changes.
                val bodyShape = remember(shape) { carBodyShape(shape) }
                VehicleSkeleton(Modifier.align(Alignment.Center).size(carWidth, carHeight), bodyShape)
                val density = LocalDensity.current
                // Tyre placeholders beside each axle, positioned from the car's geometry.
                val tyres = remember(density, shape) {
                    with(density) {
                        val geometry = TopDownGeometry(carWidth.toPx(), carHeight.toPx(), shape)
                        // Offsets of the centred car within the box. Example: (360 − 136) / 2 =
                        // 112 dp across and (332 − 300) / 2 = 16 dp down.
                        val dx = (boxWidth - carWidth).toPx() / 2f
                        val dy = (boxHeight - carHeight).toPx() / 2f
                        val gap = 14.dp.toPx()
                        // The left tyre's right edge sits the tyre gutter plus a 14 dp gap outside
                        // the body's left edge, so the tyre width is subtracted to get its left x.
                        val leftX = geometry.left + dx - geometry.tyreGutter - gap - tyreWidth.toPx()
                        // Mirror of the left tyre: the right tyre starts the gutter plus the gap
                        // beyond the body's right edge.
                        val rightX = geometry.tyreGutter + (geometry.right + dx) + gap
                        // Two axles times two sides gives four tyre positions. Each y is the
                        // axle's y shifted into box space and raised by half a tyre height, so the
                        // tyre is centred on the axle.
                        listOf(geometry.frontAxle, geometry.rearAxle).flatMap { axle ->
                            val y = geometry.y(axle) + dy - tyreHeight.toPx() / 2f
                            listOf(leftX to y, rightX to y)
                        }.map { (x, y) -> x.toDp() to y.toDp() }
                    }
                }
                tyres.forEach { (x, y) ->
                    VehicleSkeleton(Modifier.padding(start = x, top = y).size(tyreWidth, tyreHeight))
                }
            }
            Spacer(Modifier.width(Space.section))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Space.snug)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The medallion size here matches the card medallions below, so the
                    // placeholders line up with the real layout.
                    VehicleSkeleton(Modifier.size(VEHICLE_MEDALLION), CircleShape)
                    Spacer(Modifier.width(Space.snug))
                    VehicleSkeleton(Modifier.fillMaxWidth(0.7f).height(32.dp))
                }
                // Indented by the medallion plus its spacer so the subtitle bar starts under the
                // title bar rather than under the medallion.
                VehicleSkeleton(
                    Modifier.padding(start = VEHICLE_MEDALLION + Space.snug).fillMaxWidth(0.45f).height(18.dp),
                )
                Spacer(Modifier.height(Space.tight))
                Row(horizontalArrangement = Arrangement.spacedBy(Space.tight)) {
                    // Three chip bars of differing widths share the real chips' height.
                    listOf(150.dp, 110.dp, 130.dp).forEach { chipWidth ->
                        VehicleSkeleton(Modifier.width(chipWidth).height(ChipHeight))
                    }
                }
                Spacer(Modifier.height(Space.gutter))
                Row(horizontalArrangement = Arrangement.spacedBy(Space.gap)) {
                    // Three equal-weight columns, each holding a small label bar over a taller
                    // value bar.
                    repeat(3) {
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Space.tight)) {
                            VehicleSkeleton(Modifier.fillMaxWidth(0.6f).height(14.dp))
                            VehicleSkeleton(Modifier.fillMaxWidth(0.8f).height(28.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card placeholder: a medallion and title bar, then the given number of label/value rows. Each row
 * is at least 48 dp tall.
 */
@Composable
private fun CardSkeleton(rows: Int, modifier: Modifier) {
    BydCard(modifier) {
        Column(Modifier.padding(Space.gutter)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                VehicleSkeleton(Modifier.size(VEHICLE_MEDALLION))
                Spacer(Modifier.width(Space.snug))
                VehicleSkeleton(Modifier.width(140.dp).height(20.dp))
            }
            Spacer(Modifier.height(Space.gutter))
            repeat(rows) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    VehicleSkeleton(Modifier.width(150.dp).height(16.dp))
                    Spacer(Modifier.weight(1f))
                    VehicleSkeleton(Modifier.width(64.dp).height(20.dp))
                }
            }
        }
    }
}

/**
 * Empty-state body: a ghost car over a plain-language finding and one
 * secondary action.
 */
@Composable
private fun VehicleEmpty(shape: TopDownShape, title: String, body: String, action: String, onAction: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Bottom padding lifts the centred block above the screen's bottom edge by the wide space plus
    // the screen padding.
    Box(
        modifier.fillMaxWidth().padding(bottom = Space.wide + LocalCarDimens.current.screenPadding),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.padding(horizontal = LocalCarDimens.current.screenPadding).widthIn(max = EMPTY_WIDTH),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The ghost car is drawn through a graphics layer at 0.6 alpha, so the whole drawing
            // fades as one.
            GhostCar(shape, Modifier.size(150.dp, 230.dp).graphicsLayer { alpha = GHOST_ALPHA })
            Spacer(Modifier.height(Space.gutter))
            Text(title, color = colors.textPrimary, textAlign = TextAlign.Center, style = type.title)
            Spacer(Modifier.height(Space.tight))
            Text(body, color = colors.textSecondary, textAlign = TextAlign.Center, style = type.body)
            Spacer(Modifier.height(Space.section))
            // overhangTapMargins comes from the shared components; the visible button itself stays
            // a SecondaryButton.
            SecondaryButton(action, onAction, Modifier.overhangTapMargins())
        }
    }
}

// ── Data-gap footer ─────────────────────────────────────────────────────────

/** Lists the cards and fields the car did not report; hidden when there are none. */
@Composable
private fun NotReportedFooter(cards: List<VehicleCard>, fields: List<VehicleField>) {
    // With nothing unreported, the footer composes nothing at all, including its top spacing.
    if (cards.isEmpty() && fields.isEmpty()) return
    val colors = LocalCarColors.current
    // Card titles come first, then field labels. Example: cards [A] and fields [x, y] give "A · x
    // · y". If two resolved names are equal, distinct() keeps the first one only.
    val names = cards.map { stringResource(it.titleRes()) } + fields.map { stringResource(it.labelRes()) }
    Row(Modifier.fillMaxWidth().padding(start = Space.hair, top = Space.section)) {
        // The icon has no content description, so it is decorative and the text carries the
        // meaning.
        Icon(CarIcons.notShown, null, Modifier.padding(top = 1.dp).size(18.dp), colors.textSecondary)
        Spacer(Modifier.width(Space.tight))
        Text(
            stringResource(R.string.s_vehicle_not_reported_list, names.distinct().joinToString(" \u00b7 ")),
            color = colors.textSecondary,
            style = LocalCarType.current.label,
        )
    }
}

// ── Editable card grid ──────────────────────────────────────────────────────

/** The section header; the reorder hint pill shows only while [dragHint] is set. */
@Composable
private fun SystemsHeader(dragHint: Boolean) {
    val colors = LocalCarColors.current
    Row(
        Modifier.fillMaxWidth().heightIn(min = 40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes the remaining width through weight(1f), which pushes the hint pill to
        // the row's end.
        Text(
            text = stringResource(R.string.s_vehicle_systems),
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            style = LocalCarType.current.titleSmall,
        )
        if (dragHint) {
            ValuePill(
                text = stringResource(R.string.s_vehicle_order_hint),
                color = colors.textSecondary,
                icon = CarIcons.hold,
            )
        }
    }
}

/**
 * The systems board: the visible cards in masonry columns. Holding a card
 * lifts it; dragging its centre over another card asks [onArrange] to swap them.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SystemGrid(board: VehicleBoard, hints: Hints, onArrange: (VehicleCard, VehicleCard) -> Unit, requesters: Map<VehicleCard, BringIntoViewRequester>) {
    val visible = board.visibleCards
    // Measured rects of the cards in root coordinates, keyed by card. Entries for cards that later
    // disappear stay in the map, but the hit test only consults visible cards.
    val rects = remember { mutableStateMapOf<VehicleCard, Rect>() }
    // The card currently held, or null when no drag is in progress.
    var dragged by remember { mutableStateOf<VehicleCard?>(null) }
    // Accumulated drag translation of the held card relative to its laid-out position.
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    // Read through State, so the drag handler always hit-tests against the current visible list
    // and calls the current callback.
    val latestVisible = rememberUpdatedState(visible)
    val latestArrange = rememberUpdatedState(onArrange)
    // One MasonryColumns instance is kept across recompositions and measure passes. Its assign
    // call returns a column per card index.
    val columns = remember { MasonryColumns() }
    // The last card swapped with, so one hover produces a single swap instead of a swap on every
    // drag event.
    var swapTarget by remember { mutableStateOf<VehicleCard?>(null) }

    // Trail the lifted tile across cards: hit-test the dragged rect's centre
    // against the other cards' measured rects and swap on each new target.
    val onDrag: (Offset) -> Unit = { delta ->
        val from = dragged
        val rect = if (from != null) rects[from] else null
        if (from != null && rect != null) {
            // The centre is the held card's laid-out centre plus the accumulated drag, so it
            // tracks the finger rather than the card's new slot.
            dragOffset += delta
            val centre = rect.center + dragOffset
            // First visible card, in board order, other than the held one whose rect contains the
            // centre. When rects overlap, the earlier card wins.
            val hit = latestVisible.value.firstOrNull { it != from && rects[it]?.contains(centre) == true }
            if (hit == null) {
                // Leaving every card resets the target, so moving back onto the same card swaps
                // again.
                swapTarget = null
            } else if (hit != swapTarget) {
                swapTarget = hit
                // Asks the owner to swap the held card with the hit card. The grid only moves when
                // the new order comes back through the board.
                latestArrange.value(from, hit)
            }
        }
    }

    // When the dragged card is re-seated, shift the offset so it stays under the finger.
    val onCardBounds: (VehicleCard, Rect) -> Unit = { card, rect ->
        val old = rects[card]
        if (card == dragged && old != null && old.topLeft != rect.topLeft) {
            // Example: a swap moves the held card's slot 200 px down, so the offset's y drops by
            // 200 and the tile keeps drawing at the same screen spot under the finger.
            dragOffset += old.topLeft - rect.topLeft
        }
        rects[card] = rect
    }

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Exactly 1400dp already gets three columns; any width below it, however narrow, gets two.
        val columnCount = if (maxWidth >= ThreeColumnMinWidth) 3 else 2
        Layout(
            content = {
                visible.forEachIndexed { index, card ->
                    key(card) {
                        // key(card) ties each slot's state and remembered lambdas to the card
                        // itself. After a swap, a slot moves with its card instead of being reused
                        // by position.
                        CardSlot(
                            index = index,
                            lifted = card == dragged,
                            offset = if (card == dragged) dragOffset else Offset.Zero,
                            modifier = Modifier.bringIntoViewRequester(requesters.getValue(card)),
                            onBounds = remember(card) { { rect: Rect -> onCardBounds(card, rect) } },
                            onDragStart = remember(card) {
                                {
                                    // A new drag always starts from a zero offset, whatever a
                                    // previous gesture left behind.
                                    dragged = card
                                    dragOffset = Offset.Zero
                                }
                            },
                            onDrag = onDrag,
                            onDragEnd = remember {
                                {
                                    // Ending a drag clears the dragged card, the last target and
                                    // the offset together.
                                    dragged = null
                                    // Clearing the target lets a later drag swap with the same
                                    // card again.
                                    swapTarget = null
                                    dragOffset = Offset.Zero
                                }
                            },
                        ) { slotModifier ->
                            SystemCardContent(card, board, hints, slotModifier)
                        }
                    }
                }
            },
            measurePolicy = remember(columnCount, columns, visible) {
                // Rebuilt when the column count, the MasonryColumns instance or the visible list
                // changes. The list is used to ask for column assignments in card order.
                MeasurePolicy { measurables, constraints ->
                    val gutter = Space.gutter.roundToPx()
                    // Columns share the width left after the gutters, using integer division.
                    // Example: 1000 px with a 16 px gutter and two columns gives (1000 − 16) / 2 =
                    // 492 px each.
                    val columnWidth = (constraints.maxWidth - (columnCount - 1) * gutter) / columnCount
                    // Each card is measured at exactly the column width, and its height is left to
                    // its content.
                    val placeables = measurables.map { it.measure(Constraints.fixedWidth(columnWidth)) }
                    val heights = placeables.map { it.height }
                    val assignment = columns.assign(visible, columnCount, heights, gutter)
                    val columnHeights = IntArray(columnCount)
                    // (column, top offset) of each placeable, stacking cards in their assigned column
                    val positions = placeables.mapIndexed { index, placeable ->
                        val column = assignment.getOrElse(index) { 0 }
                        val top = columnHeights[column]
                        // Each column's running height advances by the card height plus one
                        // gutter. Example: heights 200, 100 and 150 assigned to columns 0, 1 and 0
                        // land at tops 0, 0 and 216.
                        columnHeights[column] = placeable.height + gutter + top
                        Pair(column, top)
                    }
                    // The trailing gutter after each column's last card is removed. In the
                    // example, max(382, 116) − 16 = 366. With no cards, the negative result is
                    // clamped to 0.
                    val height = ((columnHeights.maxOrNull() ?: 0) - gutter).coerceAtLeast(0)
                    layout(constraints.maxWidth, height) {
                        placeables.forEachIndexed { index, placeable ->
                            val (column, top) = positions[index]
                            // The x position steps by one column width plus one gutter. In the
                            // example, the second column starts at 508 px.
                            placeable.place((columnWidth + gutter) * column, top)
                        }
                    }
                }
            },
        )
    }
}

/** One draggable card slot; reports its root bounds and draws the lifted state. */
@Composable
private fun CardSlot(
    index: Int,
    lifted: Boolean,
    offset: Offset,
    modifier: Modifier,
    onBounds: (Rect) -> Unit,
    onDragStart: () -> Unit,
    onDrag: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    val colors = LocalCarColors.current
    // pointerInput is keyed on Unit and never restarts, so the gesture callbacks are read through
    // State to always reach the latest lambdas.
    val latestDragStart by rememberUpdatedState(onDragStart)
    val latestDrag by rememberUpdatedState(onDrag)
    val latestDragEnd by rememberUpdatedState(onDragEnd)
    // onGloballyPositioned comes before graphicsLayer in the chain, so the reported rect is the
    // laid-out slot, without the lift translation or scale.
    Box(
        modifier
            .fillMaxWidth()
            .onGloballyPositioned { onBounds(it.findRootCoordinates().localBoundingBoxOf(it)) }
            .zIndex(if (lifted) 1f else 0f)
            .staggeredEnter(index + 1, true)
            .graphicsLayer {
                // Only a lifted card is translated by the drag offset, scaled up by 3 %, and given
                // a 16 dp shadow. The card shape sets the outline the shadow follows.
                if (lifted) {
                    translationX = offset.x
                    translationY = offset.y
                    scaleX = LIFT_SCALE
                    scaleY = LIFT_SCALE
                    shadowElevation = 16.dp.toPx()
                    shape = CarShapes.card
                }
            }
            .then(if (lifted) Modifier.border(2.dp, colors.primary, CarShapes.card) else Modifier)
            .pointerInput(Unit) {
                // A drag starts only after a long press, so ordinary scrolling and taps pass
                // through. A cancel is routed to the end handler, so the held state is cleared
                // either way.
                detectDragGesturesAfterLongPress(
                    onDragStart = { latestDragStart() },
                    onDragEnd = { latestDragEnd() },
                    onDragCancel = { latestDragEnd() },
                    onDrag = { change, amount ->
                        change.consume()
                        latestDrag(amount)
                    },
                )
            },
    ) {
        // The content receives a full-width modifier, so the card fills its slot's column width.
        content(Modifier.fillMaxWidth())
    }
}
