/*
 * Renders the Trips list pane: a filter row above a card that shows either a loading skeleton or
 * the month, day and record list, with a bottom fade while the list can still scroll forward.
 * ListPane owns the LazyListState so the fade can read it, and it passes TripsBoardUi and
 * TripsCallbacks down to FilterRow and TripList. TripList walks ui.months, then each month's days,
 * then each expanded day's timeline, and emits rows only for groups whose start millis appear in
 * ui.expandedMonths or ui.expandedDays. Toggles, selection, long-press and filter changes all go
 * back through the callbacks, so expansion and selection live with the caller. The only state held
 * here is the open parked-session id, the entrance flag and scroll positions.
 */
package dev.landarex.ui.screens.trips

import androidx.annotation.StringRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripFilter
import dev.landarex.core.present.TripMonth
import dev.landarex.core.present.TripDay
import dev.landarex.core.present.TripSourceFilter
import dev.landarex.core.present.TripsText
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.components.Skeleton
import dev.landarex.ui.components.overhangTapMargins
import dev.landarex.ui.components.staggeredEnter
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

import kotlinx.coroutines.delay

/** The chevron's rotation when its group is collapsed. */
private const val CHEVRON_SHUT = -90f
/** Primary border opacity on the removable filter chip. */
private const val CHIP_EDGE = 0.35f
/** How long the list's entrance state lasts after it first composes. */
private const val ENTRANCE_MS = 800L
/** Record rows in the loading placeholder. */
private const val SKELETON_ROWS = 5
/**
 * Minimum width of a record row's value column, so primary and secondary values of stacked rows
 * share a right-aligned column even when one row's text is shorter.
 */
private val ValueColumnMinWidth = 84.dp
/**
 * Minimum width of a record row's badge column, which holds the consumption pill or stop badge and
 * the cost line.
 */
private val BadgeColumnMinWidth = 72.dp
/** The active-filter count badge on the filters button, and how far it is pushed out. */
private val COUNT_BADGE = 22.dp
/**
 * Applied as +x and -y, so the badge moves 6 dp right and 6 dp up past the button's top-end
 * corner.
 */
private val COUNT_NUDGE = 6.dp
/** Glyph size of the chip's remove close. */
private val CHIP_GLYPH = 20.dp
/**
 * Fixed square around the 24 dp chevron glyph, so a row's title does not move when the glyph
 * rotates.
 */
private val CHEVRON_BOX = 32.dp
private val CHEVRON_GLYPH = 24.dp
/** Height of the fade at the card's bottom edge. */
private val FADE_HEIGHT = 28.dp
/**
 * Minimum heights only; the rows use heightIn, so wrapped two-line text can make a row taller.
 */
private val MONTH_ROW_HEIGHT = 68.dp
private val DAY_ROW_HEIGHT = 60.dp
private val RECORD_ROW_HEIGHT = 64.dp
/**
 * Vertical gap between stacked text lines inside month, day and record rows.
 */
private val LINE_GAP = 2.dp
/**
 * Vertical padding outside a record row's clipped background, so the tinted washes of two adjacent
 * rows stay 4 dp apart.
 */
private val ROW_INSET = 2.dp
/**
 * Vertical padding inside a record row, between its background edge and its text.
 */
private val ROW_PAD = 10.dp
/** The selected record's accent marker. */
private val MARKER_WIDTH = 4.dp
/**
 * The marker is centred vertically at the start edge of the row's background.
 */
private val MARKER_HEIGHT = 32.dp
/**
 * Clip shape for a record row, used for both its selected wash and its click ripple.
 */
val RECORD_ROW_SHAPE = RoundedCornerShape(14.dp)
/** Width of the timeline gutter to the left of each record. */
val GUTTER_WIDTH = 44.dp
/** Distance from the gutter's left edge to the spine. */
val GUTTER_LINE_X = 28.dp
/** The spine's stroke. */
val LINE_WIDTH = 2.dp
/** Radius of the surface-coloured halo behind each row's dot. */
val DOT_HALO = 8.dp
/**
 * Solid dot radius for the selected record.
 */
val DOT_OPEN = 6.dp
/**
 * Solid dot radius for an unselected drive.
 */
val DOT_PLAIN = 5.dp
/**
 * Ring radius for a stop; with the 2 dp stroke centred on it, the ring spans 3.5 to 5.5 dp. All
 * three dots stay inside the 8 dp halo, so a gap of spine shows around each one.
 */
val DOT_HOLLOW = 4.5.dp
val DOT_STROKE = 2.dp
/** Dash and gap lengths of a dashed spine. */
val DASH_ON = 4.dp
/**
 * Equal to DASH_ON, so a dashed spine alternates 4 dp of line with 4 dp of gap.
 */
val DASH_OFF = 4.dp

/** The Trips record list pane: the filter row above a card holding the list (or its
 * skeleton while loading), with a bottom fade while more rows follow. */
@Composable
fun ListPane(
  state: TripsBoardUi,
  callbacks: TripsCallbacks,
  modifier: Modifier,
) {
  // Read here only to build the bottom fade gradient.
  val colors = LocalCarColors.current
  // Hoisted above the loading switch, so the remembered scroll state stays with ListPane while
  // TripList leaves composition during loading, and the fade can read it.
  val listState = rememberLazyListState()
  Column(modifier = modifier) {
    // The filter row sits outside the card, so it stays put while the list scrolls.
    FilterRow(state, callbacks, Modifier.fillMaxWidth())
    Spacer(Modifier.height(Space.gap))
    // weight(1f) gives the card all the height left in the Column after the filter row and spacer.
    BydCard(
      modifier = Modifier.fillMaxWidth().weight(1f),
    ) {
      // A Box lets the fade be drawn over the list rather than below it.
      Box(modifier = Modifier.fillMaxSize()) {
        if (state.loading) {
          ListSkeleton()
        } else {
          TripList(state, callbacks, listState)
        }
        // The list melts into the surface tone at the card's floor, only while
        // rows keep scrolling past.
        if (!state.loading && listState.canScrollForward) {
          // Drawn after the list, so it covers the last 28 dp, shading from fully transparent
          // surface colour to opaque surface colour.
          Box(
            modifier = Modifier
              .align(Alignment.BottomCenter)
              .fillMaxWidth()
              .height(FADE_HEIGHT)
              .background(Brush.verticalGradient(listOf(colors.surface.copy(alpha = 0f), colors.surface))),
          )
        }
      }
    }
  }
}

/** The month/day/record list. Months are sticky headers; each open day lists its
 * timeline of drives and parked sessions. A tapped parked session opens its dialog. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TripList(
  ui: TripsBoardUi,
  callbacks: TripsCallbacks,
  listState: LazyListState,
) {
  // Starts true on first composition and is passed to every staggeredEnter call. Plain remember
  // means it starts true again whenever TripList re-enters composition.
  var entrance by remember { mutableStateOf(true) }
  // Keyed on Unit, so it runs once per entry into composition and sets entrance to false after
  // ENTRANCE_MS.
  LaunchedEffect(Unit) {
    delay(ENTRANCE_MS)
    entrance = false
  }
  // Null when nothing is selected, so no record row compares equal.
  val selectedId = ui.selected?.id
  // Only the session id is saved, so an open dialog survives configuration changes without saving
  // the session itself.
  var openParkedId by rememberSaveable { mutableStateOf<Long?>(null) }
  // The id is looked up again in the current data on every composition, searching every month's
  // days' parked sessions and taking the first match. If a reload drops that session, no dialog is
  // shown.
  val openSession = openParkedId?.let { id ->
    ui.months.asSequence()
      .flatMap { it.days }
      .flatMap { it.parked }
      .firstOrNull { it.id == id }
  }
  // Dismissing the dialog clears the id, so it stays closed across recompositions.
  if (openSession != null) {
    ParkedSessionDialog(openSession) { openParkedId = null }
  }
  // The bottom content padding leaves Space.gutter of room after the last row.
  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    state = listState,
    contentPadding = PaddingValues(bottom = Space.gutter),
  ) {
    // Running index over day and record rows, for the staggered entrance.
    var row = 0
    // Item keys come from start millis and record ids, and LazyColumn rejects duplicate keys. The
    // m_, d_, t_ and p_ prefixes keep the four kinds of row from colliding with one another.
    for (month in ui.months) {
      // Expansion is looked up by the month's start millis. The caller owns ui.expandedMonths and
      // updates it through onToggleMonth.
      val monthExpanded = ui.expandedMonths.contains(month.startOfMonthMillis)
      // A sticky header stays pinned at the top while that month's days scroll beneath it.
      stickyHeader(key = "m_${month.startOfMonthMillis}", contentType = "month") {
        MonthRow(month, monthExpanded, ui) { callbacks.onToggleMonth(month.startOfMonthMillis) }
      }
      // A collapsed month emits only its header.
      if (monthExpanded) {
        // The first day of a month gets no divider, because the month header already ends with
        // one.
        month.days.forEachIndexed { dayIndex, day ->
          val dayExpanded = ui.expandedDays.contains(day.startOfDayMillis)
          // The index is copied before incrementing, because item content runs after the loop
          // ends. Reading row inside the lambda would give every item the final count; with three
          // days that would be 3, 3, 3 instead of 0, 1, 2.
          val dayRow = row
          row++
          item(key = "d_${day.startOfDayMillis}", contentType = "day") {
            DayRow(
              day = day,
              expanded = dayExpanded,
              currency = ui.currency,
              showDivider = dayIndex > 0,
              onClick = { callbacks.onToggleDay(day.startOfDayMillis) },
              modifier = Modifier.animateItem().staggeredEnter(dayRow, entrance),
            )
          }
          // The timeline is built only for an expanded day. entryIndex against timeline.lastIndex
          // tells each row whether it starts or ends the spine.
          if (dayExpanded) {
            val timeline = day.timeline()
            timeline.forEachIndexed { entryIndex, entry ->
              val entryRow = row
              row++
              when (entry) {
                is TimelineEntry.Drive -> item(key = "t_${entry.trip.id}", contentType = "trip") {
                  // Selection is matched by id, not by object equality.
                  TripRow(
                    trip = entry.trip,
                    selected = entry.trip.id == selectedId,
                    currency = ui.currency,
                    baseline = ui.consumptionBaseline,
                    isFirst = entryIndex == 0,
                    isLast = entryIndex == timeline.lastIndex,
                    onClick = { callbacks.onSelectTrip(entry.trip) },
                    onLongClick = { callbacks.onLongPressTrip(entry.trip) },
                    modifier = Modifier.animateItem().staggeredEnter(entryRow, entrance),
                  )
                }
                is TimelineEntry.Parked -> item(key = "p_${entry.session.id}", contentType = "parked") {
                  // Parked rows select nothing; a tap records the session id, and the lookup above
                  // opens the dialog.
                  ParkedRow(
                    session = entry.session,
                    isFirst = entryIndex == 0,
                    isLast = entryIndex == timeline.lastIndex,
                    onClick = { openParkedId = entry.session.id },
                    modifier = Modifier.animateItem().staggeredEnter(entryRow, entrance),
                  )
                }
              }
            }
          }
        }
      }
    }
  }
}

/** Loading placeholder; mirrors the real list's month header and record rows. */
@Composable
private fun ListSkeleton() {
  // Local aliases of the theme objects, used for the placeholder shapes and spacing.
  val colors = LocalCarColors.current
  val radii = CarShapes
  val space = Space
  // Only visual structure; every skeleton has a fixed size and is not tied to data.
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Month-header skeleton: label lines plus a consumption pill.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .background(colors.surfaceElevated, RectangleShape)
        .padding(horizontal = Space.gutter, vertical = Space.gap),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Two label-line placeholders standing in for the month title and its totals.
      Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(Space.tight),
        horizontalAlignment = Alignment.Start,
      ) {
        // Chip-shaped bars for the text lines. skeletonEdge adds an outline on light themes.
        Skeleton(skeletonEdge(Modifier.width(170.dp).height(20.dp), colors, radii.chip), shape = radii.chip)
        Skeleton(skeletonEdge(Modifier.width(210.dp).height(12.dp), colors, radii.chip), shape = radii.chip)
      }
      // A CircleShape on a 52 by 28 box gives rounded pill ends, standing in for the month's
      // consumption pill.
      Skeleton(skeletonEdge(Modifier.width(52.dp).height(28.dp), colors, CircleShape), shape = CircleShape)
    }
    // Padded at start, top and end, with no bottom padding.
    Column(
      modifier = Modifier.padding(start = space.gutter, top = space.gutter, end = space.gutter),
      verticalArrangement = Arrangement.spacedBy(space.section),
      horizontalAlignment = Alignment.Start,
    ) {
      // A day-header block, then the record rows.
      Column(verticalArrangement = Arrangement.spacedBy(space.tight), horizontalAlignment = Alignment.Start) {
        Skeleton(skeletonEdge(Modifier.width(110.dp).height(14.dp), colors, radii.chip), shape = radii.chip)
        Skeleton(skeletonEdge(Modifier.width(190.dp).height(12.dp), colors, radii.chip), shape = radii.chip)
      }
      // A fixed count of rows, each laid out as dot, text lines, value column and pill.
      repeat(SKELETON_ROWS) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          // 12 dp circle standing in for the timeline dot.
          Skeleton(skeletonEdge(Modifier.size(12.dp), colors, CircleShape), shape = CircleShape)
          Spacer(Modifier.width(space.gap))
          Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(space.tight),
            horizontalAlignment = Alignment.Start,
          ) {
            Skeleton(skeletonEdge(Modifier.width(118.dp).height(16.dp), colors, radii.chip), shape = radii.chip)
            Skeleton(skeletonEdge(Modifier.width(96.dp).height(12.dp), colors, radii.chip), shape = radii.chip)
          }
          Column(
            verticalArrangement = Arrangement.spacedBy(space.tight),
            horizontalAlignment = Alignment.End,
          ) {
            // Right-aligned bars standing in for the value column.
            Skeleton(skeletonEdge(Modifier.width(64.dp).height(18.dp), colors, radii.chip), shape = radii.chip)
            Skeleton(skeletonEdge(Modifier.width(48.dp).height(12.dp), colors, radii.chip), shape = radii.chip)
          }
          Spacer(Modifier.width(space.gap))
          // Trailing pill placeholder, the same size as the one in the month header.
          Skeleton(
            skeletonEdge(Modifier.width(52.dp).height(28.dp), colors, CircleShape),
            shape = CircleShape,
          )
        }
      }
    }
  }
}

/** On light themes a skeleton carries a 1 dp border so it stands out from the surface. */
private fun skeletonEdge(base: Modifier, colors: CarColors, shape: Shape): Modifier {
  // Dark themes get the modifier back unchanged. The border uses the same shape as the skeleton,
  // so its outline follows the rounded corners.
  return if (!colors.dark) base.border(1.dp, colors.border, shape) else base
}

/** A month header: the month label, its totals and the month's average consumption
 * pill; a tap toggles the month. */
@Composable
private fun MonthRow(
  month: TripMonth,
  expanded: Boolean,
  ui: TripsBoardUi,
  onClick: () -> Unit,
) {
  val colors = LocalCarColors.current
  val type = LocalCarType.current
  val space = Space
  // The label is built from month.anyMillis, not startOfMonthMillis.
  val title = monthLabel(month.anyMillis)
  // Flattens every day's trips so groupTotals can decide whether the month has any drive. It is
  // keyed on month, so it is recomputed only when the month value changes.
  val trips = remember(month) { month.days.flatMap { it.trips } }
  // wide = true asks for the month-header form of the distance text; day rows pass false.
  val totals = groupTotals(trips, month.totalKm, month.totalKwh, month.totalCost, ui.currency, wide = true)
  Column(
    modifier = Modifier.fillMaxWidth().background(colors.surfaceElevated, RectangleShape),
  ) {
    // The whole header row, chevron included, is the toggle target.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onClick)
        .heightIn(min = MONTH_ROW_HEIGHT)
        .padding(start = space.snug, top = space.snug, end = space.gutter, bottom = space.snug),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Chevron(expanded = expanded)
      Spacer(Modifier.width(space.tight))
      Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(LINE_GAP),
        horizontalAlignment = Alignment.Start,
      ) {
        Text(
          text = title,
          style = type.titleSmall,
          color = colors.textPrimary,
          maxLines = 2,
        )
        // The totals line is left out when groupTotals returns null.
        if (totals != null) {
          Text(
            text = totals,
            style = type.label,
            color = colors.textSecondary,
            maxLines = 2,
          )
        }
      }
      // The pill only shows when the month has distance and a consumption average.
      if (month.totalKm > 0 && month.avgConsumption > 0) {
        // The spacer is added only together with the pill, so a month without a pill has no
        // trailing gap.
        Spacer(Modifier.width(space.snug))
        ConsumptionPill(month.avgConsumption, ui.consumptionBaseline)
      }
    }
    // Closes the month header. This is why the first day row skips its own divider.
    HorizontalDivider(thickness = 1.dp, color = colors.border)
  }
}

/** The filter row: the trip-kind segmented control, the filters button with its
 * active-count badge, and the active filter chips underneath. */
@Composable
fun FilterRow(
  state: TripsBoardUi,
  callbacks: TripsCallbacks,
  modifier: Modifier = Modifier,
) {
  val colors = LocalCarColors.current
  val type = LocalCarType.current
  val space = Space
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.spacedBy(space.snug),
    horizontalAlignment = Alignment.Start,
  ) {
    // Holds the kind selector and the filters button on one line. The selector takes all the width
    // the button does not use.
    Row(
      modifier = Modifier.overhangTapMargins(),
      horizontalArrangement = Arrangement.spacedBy(space.gap),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Offers every TripFilter entry in declaration order, and passes the chosen one straight to
      // callbacks.onFilter.
      SegmentedControl(
        options = TripFilter.entries,
        selected = state.filter,
        // Resolves the localized label shown for a trip filter.
        label = { stringResource(kindLabel(it)) },
        onSelect = callbacks.onFilter,
        modifier = Modifier.weight(1f),
      )
      // The badge is placed at the top end of this Box, so it is anchored to the button's corner.
      Box(contentAlignment = Alignment.TopStart) {
        IconAction(
          icon = CarIcons.filters,
          contentDescription = stringResource(R.string.s_trips_filters_open),
          onClick = callbacks.onOpenFilters,
          active = state.advancedFilterCount > 0,
        )
        // The badge appears only for a positive count and shows the count as a plain integer.
        if (state.advancedFilterCount > 0) {
          Box(
            modifier = Modifier
              .align(Alignment.TopEnd)
              .offset(x = COUNT_NUDGE, y = -COUNT_NUDGE)
              .size(COUNT_BADGE)
              .background(colors.primary, CircleShape),
            contentAlignment = Alignment.Center,
          ) {
            Text(
              text = state.advancedFilterCount.toString(),
              style = type.caption,
              color = colors.onPrimary,
            )
          }
        }
      }
    }

    // The chip row is composed only when the count is positive.
    if (state.advancedFilterCount > 0) {
      ActiveFilterChips(state, callbacks)
    }
  }
}

/** Removable chips for the advanced filters currently narrowing the list. */
@Composable
fun ActiveFilterChips(
  state: TripsBoardUi,
  callbacks: TripsCallbacks,
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(Space.snug),
) {
  // Chips scroll sideways instead of wrapping onto more lines.
  val scroll = rememberScrollState()
  Row(
    modifier = modifier.horizontalScroll(scroll),
    horizontalArrangement = horizontalArrangement,
    verticalAlignment = Alignment.Top,
  ) {
    // A minimum distance of 0 counts as off, so removing the chip sends 0 back through
    // onMinDistance.
    if (state.minDistanceKm > 0) {
      RemovableChip(stringResource(R.string.s_trips_filter_distance_value, state.minDistanceKm)) {
        callbacks.onMinDistance(0)
      }
    }
    // Any source other than ALL gets a chip, and removing it resets to ALL.
    if (state.sourceFilter != TripSourceFilter.ALL) {
      // Every non-ALL value other than IMPORTED takes the recorded label.
      val label = if (state.sourceFilter == TripSourceFilter.IMPORTED) {
        R.string.s_trips_filter_source_imported
      } else {
        R.string.s_trips_filter_source_recorded
      }
      RemovableChip(stringResource(label)) { callbacks.onSourceFilter(TripSourceFilter.ALL) }
    }
  }
}

/** A primary-tinted removable chip; the whole chip is the remove target, so the close
 * glyph has no click of its own. */
@Composable
private fun RemovableChip(label: String, onRemove: () -> Unit) {
  val colors = LocalCarColors.current
  val type = LocalCarType.current
  val dimens = LocalCarDimens.current
  // One label serves as both the click action label and the icon description, so accessibility
  // services announce the same removal text for the chip and its glyph.
  val removeLabel = stringResource(R.string.s_trips_filter_remove, label)
  val radii = CarShapes
  val space = Space
  // Clip comes before background and clickable, so the ripple stays inside the chip shape. Padding
  // comes last, so the padded area is part of the touch target, and heightIn raises the chip to
  // the touch-target minimum.
  Row(
    modifier = Modifier
      .heightIn(min = dimens.touchTarget)
      .clip(radii.chip)
      .background(colors.primaryContainer, radii.chip)
      .border(1.dp, colors.primary.copy(alpha = CHIP_EDGE), radii.chip)
      .clickable(onClickLabel = removeLabel, role = Role.Button, onClick = onRemove)
      .padding(start = space.gap, end = space.snug),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = label,
      style = type.label,
      color = colors.primaryBright,
      maxLines = 1,
    )
    // Small gap between the label and the close glyph.
    Spacer(Modifier.width(space.tight))
    Icon(
      imageVector = CarIcons.close,
      contentDescription = removeLabel,
      tint = colors.primaryBright,
      modifier = Modifier.size(CHIP_GLYPH),
    )
  }
}

/**
 * Draws the chevron glyph unrotated when expanded and turned a quarter turn anticlockwise (-90°)
 * when collapsed, animating between the two over 280 ms. The content description flips with the
 * state, so it names the action a tap would take: expand when collapsed, collapse when expanded.
 */
@Composable
private fun Chevron(expanded: Boolean, modifier: Modifier = Modifier) {
  // The chevron turns to point at the group's content instead of swapping glyphs.
  val rotation by animateFloatAsState(
    targetValue = if (expanded) 0f else CHEVRON_SHUT,
    animationSpec = tween(durationMillis = 280),
    label = "chevron",
  )
  Box(
    modifier = modifier.size(CHEVRON_BOX),
    contentAlignment = Alignment.Center,
  ) {
    Icon(
      imageVector = CarIcons.chevronDown,
      contentDescription = stringResource(if (expanded) R.string.s_trips_collapse else R.string.s_trips_expand),
      tint = LocalCarColors.current.textSecondary,
      modifier = Modifier.size(CHEVRON_GLYPH).rotate(rotation),
    )
  }
}

/** A day header; a tap toggles the day. */
@Composable
private fun DayRow(
  day: TripDay,
  expanded: Boolean,
  currency: String,
  showDivider: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val colors = LocalCarColors.current
  val type = LocalCarType.current
  // The label is built from day.anyMillis.
  val title = dayLabel(day.anyMillis)
  // A day summary from parkedOnlyTotals takes priority. groupTotals in its narrow form is used
  // only when that returns null.
  val totals = parkedOnlyTotals(day)
    ?: groupTotals(day.trips, day.totalKm, day.totalKwh, day.totalCost, currency, wide = false)
  Column(modifier = modifier.fillMaxWidth()) {
    // The divider is inset by the gutter on both sides, unlike the full-width month divider.
    if (showDivider) {
      HorizontalDivider(
        modifier = Modifier.padding(horizontal = Space.gutter),
        thickness = 1.dp,
        color = colors.divider,
      )
    }
    // The whole row is the toggle target and uses the same chevron-then-text layout as the month
    // header.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onClick)
        .heightIn(min = DAY_ROW_HEIGHT)
        .padding(start = Space.snug, top = Space.tight, end = Space.gutter, bottom = Space.tight),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Chevron(expanded = expanded)
      Spacer(Modifier.width(Space.tight))
      Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(LINE_GAP),
        horizontalAlignment = Alignment.Start,
      ) {
        // Held to one line with an ellipsis; the totals line below may wrap to two.
        Text(
          text = title,
          style = type.bodyStrong,
          color = colors.textSecondary,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
        if (totals != null) {
          Text(
            text = totals,
            style = type.caption,
            color = colors.textSecondary,
            maxLines = 2,
          )
        }
      }
    }
  }
}

/** The timeline gutter: the spine (dashed if asked), ending at the row's centre for the
 * first and last rows, a surface halo at that centre, and [mark] drawing the row's dot there. */
@Composable
fun TimelineGutter(
  isFirst: Boolean,
  isLast: Boolean,
  dashed: Boolean = false,
  mark: DrawScope.(Offset) -> Unit,
) {
  val colors = LocalCarColors.current
  // fillMaxHeight only has a defined height because TripRow gives its Row IntrinsicSize.Max;
  // without that, the gutter would not follow the row's height.
  Canvas(modifier = Modifier.width(GUTTER_WIDTH).fillMaxHeight()) {
    // The spine's x position, in pixels, is shared by the line, the halo and the mark.
    val x = GUTTER_LINE_X.toPx()
    val centerY = size.height / 2f
    // Interior rows draw the spine over the full height. The first row starts it at the centre and
    // the last row stops it there; in a 64 dp row, the first row covers 32 to 64 dp. A
    // single-entry timeline is both first and last, so its line has no length.
    drawLine(
      color = colors.border,
      start = Offset(x, if (isFirst) centerY else 0f),
      end = Offset(x, if (isLast) centerY else size.height),
      strokeWidth = LINE_WIDTH.toPx(),
      pathEffect = if (dashed) PathEffect.dashPathEffect(floatArrayOf(DASH_ON.toPx(), DASH_OFF.toPx())) else null,
    )
    // The halo is drawn after the line, so it hides the spine around the dot. The mark is drawn
    // last, on top of the halo.
    drawCircle(color = colors.surface, radius = DOT_HALO.toPx(), center = Offset(x, centerY))
    mark(Offset(x, centerY))
  }
}

/** A record row on the timeline: time range and meta line, the primary value, and a
 * consumption pill (or stop badge) with the cost. Selected rows get an accent marker
 * and a tinted background. Tap calls [onClick], long-press [onLongClick]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TripRow(
  trip: TripRecord,
  selected: Boolean,
  currency: String,
  baseline: Double?,
  isFirst: Boolean,
  isLast: Boolean,
  onClick: () -> Unit,
  onLongClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val colors = LocalCarColors.current
  val type = LocalCarType.current
  val space = Space
  // Every stop-specific branch below keys off this one flag.
  val stand = isStop(trip)
  // Stops and non-positive readings give null, so the pill receives no value.
  val consumption = trip.kwhPer100?.takeIf { it > 0 && !stand }
  val dotColor = if (selected) colors.primary else colors.textMuted
  // Animates between the container colour and a fully transparent copy of it, so deselecting fades
  // only the alpha and never shifts the hue.
  val wash by animateColorAsState(
    targetValue = if (selected) colors.primaryContainer else colors.primaryContainer.copy(alpha = 0f),
    animationSpec = tween(durationMillis = 280),
    label = "tripRowBackground",
  )
  // When spanMillis returns null, both the duration text and the stop's meta line are dropped.
  val durationMillis = spanMillis(trip)
  val durText = durationMillis?.let { durationText(it) }
  val socText = socRangeText(trip)
  // Stops lead with their energy and dwell; drives with distance, then energy.
  val meta: String?
  val primary: String?
  if (stand) {
    // A stop's meta line is the "stood for" duration, or nothing when the span is unknown.
    meta = if (durText == null) null else metaLine(stringResource(R.string.s_trips_stood_for, durText))
    primary = kwhText(trip.energyKwh)
  } else {
    // A drive's meta line combines duration and state-of-charge range through metaLine.
    meta = metaLine(durText, socText)
    primary = kmText(trip.distanceKm)
  }
  // The second value line shows energy for a drive and the charge range for a stop.
  val secondary = if (!stand) kwhText(trip.energyKwh) else socText
  // Only a Shown.Reading yields a value; any other Shown variant passes null to saidOrNull.
  val shown = TripsText.cost(trip, currency).shown
  val saidText = saidOrNull((shown as? Shown.Reading)?.value)

  // IntrinsicSize.Max makes the row as tall as its tallest child, and the gutter canvas fills that
  // height.
  Row(
    modifier = modifier
      .fillMaxWidth()
      .height(IntrinsicSize.Max)
      .padding(end = space.tight),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
  ) {
    // The row's dot: larger when selected, a hollow ring for a stop, plain otherwise.
    TimelineGutter(isFirst, isLast) { center ->
      when {
        // Selection is checked first, so a selected stop gets the larger solid dot instead of the
        // ring.
        selected -> drawCircle(color = dotColor, radius = DOT_OPEN.toPx(), center = center)
        stand -> drawCircle(
          color = dotColor,
          radius = DOT_HOLLOW.toPx(),
          center = center,
          style = Stroke(width = DOT_STROKE.toPx()),
        )
        else -> drawCircle(color = dotColor, radius = DOT_PLAIN.toPx(), center = center)
      }
    }
    // Padding comes before clip, so the 2 dp inset lies outside the wash. The click target is
    // clipped to the same rounded shape as the background.
    Box(
      modifier = Modifier
        .weight(1f)
        .padding(vertical = ROW_INSET)
        .clip(RECORD_ROW_SHAPE)
        .background(wash, RectangleShape)
        .combinedClickable(
          onLongClick = onLongClick,
          onClick = onClick,
        ),
    ) {
      // The marker is drawn first in this Box, so the content row sits above it.
      if (selected) {
        Box(
          modifier = Modifier
            .align(Alignment.CenterStart)
            .width(MARKER_WIDTH)
            .height(MARKER_HEIGHT)
            .background(colors.primary, CircleShape),
        )
      }
      // Minimum content height; longer two-line text can make the row taller.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = RECORD_ROW_HEIGHT)
          .padding(start = space.gap, top = ROW_PAD, end = space.snug, bottom = ROW_PAD),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Column(
          modifier = Modifier.weight(1f),
          verticalArrangement = Arrangement.spacedBy(LINE_GAP),
          horizontalAlignment = Alignment.Start,
        ) {
          Text(
            text = timeRangeText(trip),
            style = type.bodyStrong,
            // A stop reads quieter than a drive.
            color = if (stand) colors.textSecondary else colors.textPrimary,
            maxLines = 2,
          )
          if (meta != null) {
            ArrowText(
              text = meta,
              style = type.caption,
              color = colors.textSecondary,
              maxLines = 2,
            )
          }
        }
        Spacer(Modifier.width(space.snug))
        Column(
          modifier = Modifier.widthIn(min = ValueColumnMinWidth),
          verticalArrangement = Arrangement.spacedBy(LINE_GAP),
          horizontalAlignment = Alignment.End,
        ) {
          // An em dash in muted colour keeps the value column filled when there is no primary
          // value.
          Text(
            text = primary ?: "—",
            style = type.titleSmall,
            color = if (primary == null) colors.textMuted else colors.textPrimary,
            maxLines = 1,
          )
          if (secondary != null) {
            ArrowText(
              text = secondary,
              style = type.caption,
              color = colors.textSecondary,
            )
          }
        }
        Spacer(Modifier.width(space.snug))
        Column(
          modifier = Modifier.widthIn(min = BadgeColumnMinWidth),
          verticalArrangement = Arrangement.spacedBy(Space.hair),
          horizontalAlignment = Alignment.End,
        ) {
          // Stops show a badge in place of the consumption pill, which matches consumption being
          // nulled for stops.
          if (stand) {
            StopBadge()
          } else {
            ConsumptionPill(
              consumption = consumption,
              expected = baseline,
            )
          }
          // The cost line appears only when the cost resolved to a reading.
          if (saidText != null) {
            Text(
              text = saidText,
              style = type.caption,
              color = colors.textSecondary,
              maxLines = 1,
            )
          }
        }
      }
    }
  }
}

/**
 * Builds a group summary line and returns null when there is nothing to state. It is composable
 * because it reads string resources. A group with any drive leads with the total distance. A group
 * of only stops leads with the summed dwell, counting null spans as zero. Energy and cost are
 * passed on only when positive. Example: two stops with spans of 20 and 40 minutes and zero energy
 * give a "stood for" line for 60 minutes, plus the cost if any.
 */
@Composable
private fun groupTotals(
  trips: List<TripRecord>,
  dist: Double,
  kwh: Double,
  cost: Double,
  currency: String,
  wide: Boolean,
): String? {
  // A group holding any drive states distance; a group of pure stops states its
  // total dwell instead.
  val lead = if (trips.any { !isStop(it) }) {
    kmText(dist, wide)
  } else {
    // Summed as Long milliseconds. A sum of zero means the line gets no lead at all.
    val stood = trips.sumOf { spanMillis(it) ?: 0L }
    if (stood > 0L) stringResource(R.string.s_trips_stood_for, durationText(stood)) else null
  }
  // All three parts go to metaLine; parts that are zero or missing arrive as null.
  return metaLine(lead, kwhText(kwh.takeIf { it > 0 }), costText(cost.takeIf { it > 0 }, currency))
}

/** The string resource for a trip-kind filter segment. */
@StringRes
private fun kindLabel(filter: TripFilter): Int = when (filter) {
  // An exhaustive when over the enum, so adding a TripFilter entry fails to compile until it is
  // given a label here.
  TripFilter.ALL -> R.string.s_trips_type_all
  TripFilter.DRIVES_ONLY -> R.string.s_trips_type_drives
  TripFilter.STOPS_ONLY -> R.string.s_trips_type_stops
}
