package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import dev.landarex.core.present.AuxiliaryBattery
import dev.landarex.core.present.SocPoint
import dev.landarex.core.present.VehicleStatus
import dev.landarex.ui.Destination
import dev.landarex.ui.DrainWindow
import dev.landarex.ui.components.ReasonStated
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.components.SocSeries
import dev.landarex.ui.components.Thermometer
import dev.landarex.ui.components.staggeredEnter
import dev.landarex.R
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.derived.DrainRate
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.HealthReading
import dev.landarex.core.derived.HealthSource
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.present.Absence
import dev.landarex.core.present.CellSpreadVerdict
import dev.landarex.core.present.Figure
import dev.landarex.core.present.HealthTone
import dev.landarex.core.present.ParkedDrainVerdict
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.ConnectionCard
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.SetupCard
import dev.landarex.ui.SocWindow
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.AuxGauge
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.CellSpreadTrack
import dev.landarex.ui.components.DurationValue
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.components.IconTile
import dev.landarex.ui.components.LiquidPack
import dev.landarex.ui.components.LocalReasonStated
import dev.landarex.ui.components.MetricRing
import dev.landarex.ui.components.OverlineText
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.RateBarTrack
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SocHistoryChart
import dev.landarex.ui.components.SocSpanTrack
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.components.countingValue
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import java.time.ZoneId
import kotlin.math.max
import kotlin.math.roundToInt
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.math.floor

private const val CHILDREN_PER_FIGURE = 4
private const val DAY_BUCKETS = 49
private const val EIGHTY = 80.0
private const val FULL = 100.0
private const val FULL_PERCENT = 100.0
private const val HALF = 0.5
/** Below this the 12 V battery reads very low (the 12 V info legend's bottom band). */
private const val AUX_VERY_LOW_V = 11.8
private const val HEALTH_LIKE_NEW = 90.0
private const val HEALTH_NORMAL = 80.0
/**
 * 7,200,000 ms is two hours.
 */
private const val HISTORY_GAP_MS = 7_200_000L
private const val HOURS_PER_TICK = 6
private const val HOUR_MS = 3_600_000.0
private const val LEGEND_TINT_DARK = 0.14f
private const val LEGEND_TINT_LIGHT = 0.1f
private const val MINUTE_MS = 60_000L
/**
 * 86,400,000 ms is one day, held as Float.
 */
private const val MIN_AGGREGATE_MS = 86_400_000f
private const val PACK_RATIO = 2.6f
private const val RATE_WEIGHT = 1.15f
private const val RING_SWEEP = 270f
private const val TEMP_OPTIMAL_MAX = 35.0
private const val TEMP_OPTIMAL_MIN = 15.0
private const val TEMP_WARM_MAX = 45.0
private const val WEEK_BUCKETS = 85

private val HERO_COLUMN = 272.dp
private val HERO_UNIT_GAP = 6.dp
private val HERO_UNIT_LIFT = 12.dp
internal val HAIRLINE = 1.dp
internal val STAT_GAP = 2.dp
/**
 * The minimum height of the title row of every card header.
 */
private val TITLE_SLOT = 48.dp
/**
 * The fixed slot that holds the ⓘ at the top-right of a card.
 */
private val INFO_SLOT = 30.dp
/**
 * The glyph inside that slot.
 */
private val INFO_GLYPH = 22.dp
private val INLINE_GAP = HERO_UNIT_GAP
private val RING_SIZE = 124.dp
private val RING_THICKNESS = 10.dp
private val RING_FIGURE_SIZE = 26.sp
private val RING_FIGURE_LINE = 30.sp
internal val THERMOMETER_HEIGHT = 64.dp
/** Height of the cell-spread track. */
private val CELL_TRACK_HEIGHT = 40.dp
private val AUX_DIAL_MIN = 104.dp
private val CHART_MIN = 170.dp
private val MEDALLION = 56.dp
private val MEDALLION_GLYPH = 28.dp
private val EMPTY_TEXT_WIDTH = 420.dp
private val COLLECTING_TEXT_WIDTH = 720.dp
private val SENTRY_GLYPH = 16.dp
private val RATE_BAR_HEIGHT = RING_THICKNESS
private val PROGRESS_HEIGHT = 8.dp
private val LINK_GLYPH = 20.dp
private val CHEVRON = 24.dp
private val CHARGE_ROW = 76.dp
/**
 * Tied to the charge row height of 76 dp, so the two change together.
 */
private val BADGE_COLUMN = CHARGE_ROW
private val DATE_COLUMN = 220.dp
private val KWH_COLUMN = 92.dp
private val SPAN_TRACK_HEIGHT = PROGRESS_HEIGHT

// Row text starts after the badge column, the gutter and one gap.
internal val ROW_TEXT_START = Space.gap + (Space.gutter + BADGE_COLUMN)
private val LEGEND_ROW = 44.dp
/**
 * Follows the rate bar, which follows the ring thickness, giving 10 dp.
 */
private val LEGEND_DOT = RATE_BAR_HEIGHT

@Composable
internal fun ValueRow(amount: Say?, detail: (@Composable () -> Unit)? = null) {
    val sayer = rememberSayer()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weighted so the detail keeps its full width and the value truncates first.
        Text(
            amount?.let { sayer.of(it) } ?: stringResource(R.string.s_dash),
            style = MaterialTheme.typography.headlineSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        if (detail != null) {
            Spacer(Modifier.width(Space.snug))
            detail()
        }
    }
}

@Composable
internal fun AuxCard(live: BatteryLiveUi, modifier: Modifier, onClick: () -> Unit) {
    val sayer = rememberSayer()
    val volts = live.auxVoltageV
    val verdict = auxVerdict(volts)
    val colour = verdictColour(verdict)
    BatteryCard(modifier, onClick) {
        CardHeader(CarIcons.twelveVolt, stringResource(R.string.s_battery_twelve_volt))
        Spacer(Modifier.height(Space.gap))
        // The volts check is needed for the smart cast to Double. With no reading the row shows
        // only the value, without verdict text.
        ValueRow(
            Units.volts(volts),
            if (volts != null && verdict != null) {
                {
                    // Label picks very low / low / high / healthy from the verdict and the 12 V
                    // reading. The checks run in order, so a BAD verdict beats any voltage.
                    // Otherwise 12.4 is low, 14.8 is high, and 12.5 or 14.7 count as healthy.
                    ValuePill(
                        stringResource(
                            when {
                                verdict == Verdict.BAD -> R.string.s_battery_12v_very_low
                                volts < 12.5 -> R.string.s_battery_12v_low
                                volts > 14.7 -> R.string.s_battery_12v_high
                                else -> R.string.s_battery_12v_healthy
                            },
                        ),
                        colour,
                    )
                }
            } else {
                null
            },
        )
        Spacer(Modifier.height(Space.snug))
        // Weight makes the gauge take whatever height the card has left after the text rows, but
        // never less than 104 dp.
        AuxGauge(volts, Modifier.fillMaxWidth().weight(1f).heightIn(min = AUX_DIAL_MIN))
        Spacer(Modifier.height(Space.snug))
        // Healthy 12 V band, from resting to charging voltage.
        Footnote(
            stringResource(
                R.string.s_battery_12v_band,
                sayer.of(Say.Amount(12.5, Measure.VOLT)),
                sayer.of(Say.Amount(14.7, Measure.VOLT)),
            ),
        )
    }
}

/**
 * Checks run top-down, so a reading equal to a threshold takes the higher band, and the Amber band
 * exists only while lowToWell is not below wellToOk. A null reading gives a null verdict.
 */
private fun auxVerdict(volts: Double?): Verdict? =
    when {
        volts == null -> null
        // The bands follow the 12 V info legend: good from the healthy floor, watch down to the
        // very-low line, bad below it.
        volts >= AuxiliaryBattery.HEALTHY_FROM_V -> Verdict.GOOD
        volts >= AUX_VERY_LOW_V -> Verdict.WATCH
        else -> Verdict.BAD
    }

@Composable
private fun verdictColour(v: Verdict?) = when (v) {
    // No verdict yet shows muted, not a status colour.
    null -> LocalCarColors.current.textMuted
    Verdict.EXCELLENT, Verdict.GOOD -> LocalCarColors.current.success
    Verdict.WATCH -> LocalCarColors.current.warning
    Verdict.BAD -> LocalCarColors.current.danger
}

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
        BatteryScreen(live, vehicle, conn, navigator, ui.capacity, setupCard, { info = it }, bat, trips)
    }

    // The dialog exists only while a topic is set. Dismissing clears it, which removes the dialog.
    info?.let {
        InfoDialog(it, live, bat, main) { info = null }
    }
}

// Scroll pane content: the title, then the reason when there is no car data, else the battery cards.
@Composable
private fun ColumnScope.BatteryScreen(
    data: BatteryLiveUi,
    info: VehicleState,
    connection: ConnectionCard,
    navigator: Navigator,
    capacity: PackCapacityChoice,
    setup: SetupCard,
    setDialog: (InfoTopic?) -> Unit,
    history: BatteryUi,
    trips: TripsViewModel,
) {
    ScreenHeader(
        stringResource(R.string.s_battery_title),
        detail = batterySubtitle(data, VehicleStatus.isStale(info), connection),
    )
    // The body is composed only when the car supplies data.
    ReasonStated(data.carData.not()) {
        BatteryBody(data, setup, connection, navigator, capacity, history, trips, setDialog)
    }
}

/**
 * The screen's subtitle: "Last known" while the reading is stale or the link is down, "Charging"
 * (with the time to full when known) while charging, "Live" otherwise. No subtitle without car
 * data.
 */
@Composable
private fun batterySubtitle(live: BatteryLiveUi, stale: Boolean, connection: ConnectionCard): String? {
    if (!live.carData) return null
    if (stale || !connection.live) return stringResource(R.string.s_battery_subtitle_stale)
    if (!live.charging) return stringResource(R.string.s_battery_subtitle_live)
    val full = (live.timeToFull?.shown as? Shown.Reading)?.value
    return if (full != null) {
        stringResource(R.string.s_battery_subtitle_charging_eta, said(full))
    } else {
        stringResource(R.string.s_battery_subtitle_charging)
    }
}

@Composable
private fun BatteryBody(
    data: BatteryLiveUi,
    setup: SetupCard,
    connection: ConnectionCard,
    navigator: Navigator,
    capacity: PackCapacityChoice,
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
        PackHero(data, capacity, setup, connection, navigator, Modifier.staggeredEnter(0, true))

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

/**
 * The health figure shown: the car's own health reading when there is one, else the latest
 * reading worked out from the history. Null when there is neither.
 */
private fun healthShown(live: BatteryLiveUi, health: Gated<List<HealthReading>>): HealthShown? {
    live.carHealth?.let { return HealthShown(it.percent, HealthSource.CAR_REPORTED, it.atMillis) }
    val latest = health.valueOrNull()?.maxWithOrNull(HealthReadingAtMillisComparator()) ?: return null
    return HealthShown(
        latest.sohPercent,
        latest.source,
        latest.atMillis.takeIf { latest.source == HealthSource.CAR_REPORTED },
    )
}

/**
 * Header row of a battery card: icon tile, title, an optional ⓘ and an optional trailing slot.
 */
@Composable
internal fun CardHeader(
    icon: ImageVector,
    title: String,
    /** Shows the ⓘ. Cards with nothing to add pass false. */
    showInfo: Boolean = true,
    /** One trailing affordance after the title. */
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    androidx.compose.foundation.layout.Row(
        // [TITLE_SLOT] sets the row's floor height; the width is left unbounded and the title below owns [weight](1f).
        modifier = Modifier.heightIn(min = TITLE_SLOT),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconTile(icon)
        Spacer(Modifier.width(Space.snug))
        // [1f] takes the spare width, so the ⓘ and the trailing affordance sit at the row's right edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            style = type.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        if (showInfo) {
            // The slot is wider than the glyph and aligns it to the end, so 24 dp minus 16 dp
            // leaves 8 dp between the title and the ⓘ. Cards that hide the ⓘ get that width back
            // for the title.
            Box(
                modifier = Modifier.width(INFO_SLOT),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Icon(
                    imageVector = CarIcons.infoOutline,
                    contentDescription = stringResource(R.string.s_battery_info_more),
                    tint = colors.textSecondary,
                    modifier = Modifier.size(INFO_GLYPH),
                )
            }
        }
        // The trailing content runs in this RowScope, so it can use weight or align against the
        // header row.
        trailing?.invoke(this)
    }
}

/**
 * Cell Spread. The reading (high-low in millivolts) and a track with a health bar that changes colour with the reading,
 * with the minimum and maximum cell voltages below.
 */
@Composable
internal fun CellsCard(
    live: BatteryLiveUi,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val say = rememberSayer()
    val spreadMv = live.cellSpreadMillivolts
    val spreadHealth = CellSpreadVerdict.INSTANCE.of(spreadMv)
    // The health colour follows the verdict's tone; without a verdict it reads muted.
    val healthColour = when (spreadHealth?.tone) {
        HealthTone.GOOD, HealthTone.FAIR -> colors.success
        HealthTone.POOR -> colors.warning
        null -> colors.textMuted
    }
    BatteryCard(modifier, onClick) {
        CardHeader(
            icon = CarIcons.cells,
            title = stringResource(R.string.s_battery_cells_title),
        )
        Spacer(Modifier.height(Space.gap))
        // The spread in millivolts, with the verdict beside it in the health colour.
        ValueRow(
            spreadMv?.let { Say.Amount(it, Measure.MILLIVOLT) },
            spreadHealth?.let { verdict ->
                // The verdict's label goes through said() before display, and the pill takes the
                // health colour.
                @Composable { ValuePill(said(verdict.label), healthColour) }
            },
        )
        Spacer(Modifier.height(Space.gap))
        // The track marks the 20 mV and 50 mV bounds.
        val bound20 = say.of(Say.Amount(20.0, Measure.MILLIVOLT))
        val bound50 = say.of(Say.Amount(50.0, Measure.MILLIVOLT))
        CellSpreadTrack(
            spreadMv,
            healthColour,
            bound20,
            bound50,
            Modifier
                .fillMaxWidth()
                .height(CELL_TRACK_HEIGHT),
            20.0,
            50.0,
        )
        Spacer(Modifier.height(Space.snug))
        // Min and Max side by side on one line; both show only while a spread is known.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Space.gutter),
            verticalAlignment = Alignment.Top,
        ) {
            InlineStat(
                label = stringResource(R.string.s_battery_min),
                reading = live.cellVoltageMinV?.takeIf { spreadMv != null }?.let { Say.Amount(it.toDouble(), Measure.VOLT_CELL) },
            )
            InlineStat(
                label = stringResource(R.string.s_battery_max),
                reading = live.cellVoltageMaxV?.takeIf { spreadMv != null }?.let { Say.Amount(it.toDouble(), Measure.VOLT_CELL) },
            )
        }
    }
}




/**
 * The ETA to a target level: a caption naming the target, the remaining time (or "reached"),
 * and a note when the figure comes from a learned prediction.
 */
@Composable
private fun EtaStat(
    target: Double,
    figure: Figure?,
    isLearned: Boolean,
    isSaved: Boolean,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    // The target percentage is formatted into the caption text.
    val title = stringResource(R.string.s_battery_eta_in, sayer.of(Say.Amount(target, Measure.PERCENT)))
    val shown = figure?.shown
    // Only a Shown.Reading yields a value, so any other shown form is never treated as reached.
    val value = (shown as? Shown.Reading)?.value
    // A span that has run out means the target level is already reached.
    val reached = value is Say.Span && value.millis <= 0
    Text(
        title,
        style = type.caption,
        color = colors.textSecondary,
        maxLines = 2,
    )
    Box {
        if (reached) {
            Text(stringResource(R.string.s_battery_eta_reached), style = type.title, color = colors.success, maxLines = 1)
        } else if (shown != null) {
            // The energy colour marks a saved prediction, and unsaved figures pass null.
            StatValue(shown, type.title, if (isSaved) colors.energy else null)
        } else {
            // Nothing read yet: show the absence rather than 0%.
            StatValue(Absence.NEVER_READ, type.title)
        }
    }
    // Only a live reading from a learned, saved prediction that has not been reached gets the note.
    Text(
        when {
            // The caption Text is always emitted, and an empty string stands in when no note
            // applies.
            !isSaved || reached || !isLearned -> ""
            shown !is Shown.Reading -> ""
            else -> stringResource(R.string.s_battery_eta_learned)
        },
        style = type.caption,
        color = colors.textSecondary,
    )
}

/**
 * Empty state for charges: icon, title and body beside a button that calls now.
 */
@Composable
private fun ChargesEmpty(now: () -> Unit) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Space.gutter, vertical = Space.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Medallion(CarIcons.charging)
        Spacer(Modifier.width(Space.gap))
        // The weighted column takes the leftover width, keeping the button at the row's end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(STAT_GAP)) {
            Text(stringResource(R.string.s_battery_no_charges_title), style = type.bodyStrong, color = colors.textPrimary, maxLines = 2)
            Text(stringResource(R.string.s_battery_no_charges_body), style = type.caption, color = colors.textSecondary, maxLines = 3)
        }
        Spacer(Modifier.width(Space.gap))
        SecondaryButton(text = stringResource(R.string.s_battery_open_charging), onClick = now)
    }
}

/**
 * Shown while parked and no drain rate is available yet: a heading, the reason (or a general
 * note), and a bar filling over the first day parked.
 */
@Composable
private fun CollectingContent(ui: BatteryUi) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Fraction of one day (86,400,000 ms) spent parked.
    val parked = (ui.parkedMillis / 86_400_000f).coerceIn(0f, 1f)

    Row(verticalAlignment = Alignment.CenterVertically) {
        Medallion(CarIcons.hourglass)
        Spacer(Modifier.width(Space.gap))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(STAT_GAP)) {
            Text(stringResource(R.string.s_battery_parked_collecting), style = type.bodyStrong, color = colors.textPrimary, maxLines = 2)
            // The gate's own reason once parked time has been counted, the general note otherwise.
            val message = when (val held = ui.drain) {
                is Gated.NotYet -> if (ui.parkedMillis > 0) saidAsSentence(held.reason) else stringResource(R.string.s_battery_parked_collecting_body)
                else -> stringResource(R.string.s_battery_parked_collecting_body)
            }
            // The width cap makes the reason wrap onto up to three lines rather than spreading
            // across the row.
            Text(message, style = type.caption, color = colors.textSecondary, modifier = Modifier.widthIn(max = COLLECTING_TEXT_WIDTH), maxLines = 3)
        }
    }

    Spacer(Modifier.height(Space.gap))

    // Zero or negative parked time gives null rather than 0, so the track gets no fraction. Twelve
    // hours parked gives 0.5, and anything past a day stays at 1.
    RateBarTrack(
        fraction = parked.takeIf { it > 0f },
        color = colors.primary,
        modifier = Modifier.fillMaxWidth().height(PROGRESS_HEIGHT),
    )
}

// The hero statistics block: it lays out the battery range, energy,
// charge-time and power cells in one row, separated by dividers.
@Composable
private fun HeroStats(live: BatteryLiveUi, caveatByChip: Boolean) {
    val c = LocalCarColors.current
    val sy = rememberSayer()

    val energy = live.energyOfKwh
    // Null when energyOfKwh is null, and the energy cell then gets null as its sub-text.
    val energySub = energy?.let {
        stringResource(R.string.s_battery_energy_of, Units.number(it.toDouble(), Measure.KWH, sy.locale))
    }

    // With the chip caveat, only the shown value of the range is kept.
    val gaugeRange: @Composable () -> Unit = {
        HeroStat(
            stringResource(R.string.s_battery_range_label),
            if (caveatByChip) Figure.of(live.range.shown) else live.range,
        )
    }
    val gaugeEnergy: @Composable () -> Unit = {
        HeroStat(
            stringResource(R.string.s_battery_energy_left),
            Figure.of(live.energyLeft.shown),
            energySub,
        )
    }

    val cells = if (live.charging) {
        // Charging: the ETAs to 80% and full, then the charging power, range and energy.
        val limit = live.socPercent ?: 0.0
        listOf<@Composable () -> Unit>(
            {
                EtaStat(80.0, live.timeTo80, live.timeTo80Learned, limit < 80.0)
            },
            { EtaStat(100.0, live.timeToFull, live.timeToFullLearned, limit >= 80.0) },
            {
                HeroStat(stringResource(R.string.s_battery_charging_power), Figure.of(live.chargingPower))
            },
            gaugeRange,
            gaugeEnergy,
        )
    } else {
        listOf<@Composable () -> Unit>(
            gaugeRange,
            {
                HeroStat(
                    stringResource(if (live.regenerating) R.string.s_battery_regen else R.string.s_battery_power),
                    Figure.of(
                        live.power
                    ),
                    valueColor = if (live.regenerating) c.energy else null,
                )
            },
            gaugeEnergy,
            {
                HeroStat(
                    stringResource(R.string.s_battery_pack_voltage),
                    Figure.of(live.packVoltage),
                )
            },
        )
    }

    // Charging gives five cells and driving gives four, so keying on the count rebuilds the
    // measure policy only when the mode switches.
    val row = remember(cells.size) { StatRow(cells.size) }
    Layout(
        content = {
            cells.forEachIndexed { index, cell ->
                // a divider between neighbouring cells
                if (index > 0) {
                    // Dividers are Layout children too, so the policy sees cell, divider, cell and
                    // so on. That is 2n − 1 children for n cells, for example 9 while charging.
                    Box(Modifier.background(c.divider, RectangleShape))
                }
                cell()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        measurePolicy = row,
    )
}

// ───────────────────────── SOC charging history ─────────────────────────

/**
 * SOC history card — the charge curve over the chosen day or week window with its charging spans, the window
 * switch in the card header, and the low, high and average figures under the chart.
 */
@Composable
internal fun HistoryCard(ui: BatteryUi, modalSoc: Double?, model: TripsViewModel, modifier: Modifier) {
    val colors = LocalCarColors.current
    val sayer = rememberSayer()
    val window = ui.socWindow
    // Because history is a key, each new history list also moves "now", and the window's end stays
    // current.
    val nowMs = remember(ui.socHistory, window) { System.currentTimeMillis() }
    // Remembered without keys, so a zone change while this card stays composed is not picked up.
    val zone = remember { ZoneId.systemDefault() }
    // "Now" is taken once per history or window change, so the series stays stable between recompositions.
    val series = remember(ui.socHistory, ui.socSpans, window, modalSoc, nowMs) {
        socSeries(ui.socHistory, ui.socSpans, window, nowMs, modalSoc)
    }
    // A day reads as a clock time; a week reads as a weekday.
    val tickStyle = if (window == SocWindow.DAY) MomentStyle.TIME_OF_DAY else MomentStyle.WEEKDAY
    // sayer.locale is a key so the labels are rebuilt after a language change. tickStyle needs no
    // key of its own because it follows window, which is already a key.
    val ticks = remember(series.startMillis, series.endMillis, window, sayer.locale) {
        timeTicks(series.startMillis, series.endMillis, window, zone)
            .map { it to sayer.of(Say.Moment(it, zone, tickStyle)) }
    }

    BatteryCard(modifier) {
        CardHeader(
            CarIcons.chargeHistory,
            stringResource(R.string.s_battery_soc_history),
            false,
        ) {
            // A new window changes ui.socWindow, which re-keys nowMs and so moves the series end
            // to the current time.
            Spacer(modifier = Modifier.width(Space.gap))
            // Options follow SocWindow declaration order. The selection shown is the window of
            // this composition, and a tap only calls setSocWindow, so the highlight moves once a
            // new value is passed in.
            SegmentedControl(
                options = SocWindow.entries.toList(),
                selected = window,
                label = { w ->
                    // The when covers every SocWindow entry, so a new entry fails to compile until
                    // it gets a label string.
                    stringResource(
                        when (w) {
                            SocWindow.DAY -> R.string.s_battery_window_day
                            SocWindow.WEEK -> R.string.s_battery_window_week
                        },
                    )
                },
                onSelect = model::setSocWindow,
            )
        }
        Spacer(Modifier.height(Space.gap))
        // The chart takes the card's free height, but never less than CHART_MIN.
        val chartModifier = Modifier.fillMaxWidth().weight(1f).heightIn(min = CHART_MIN)
        // The empty state gets the chart's own modifier, so the card keeps the same weight and
        // minimum height with or without data.
        if (!series.hasData) {
            HistoryEmpty(chartModifier)
        } else {
            SocHistoryChart(
                series = series,
                ticks = ticks,
                hideTickLabels = window == SocWindow.WEEK,
                stroke = colors.primaryBright,
                bandStroke = colors.energy,
                nowLabel = stringResource(R.string.s_battery_history_now),
                modifier = chartModifier,
            )
            Spacer(Modifier.height(Space.gap))
            // Low, high and average SOC over the shown window.
            val soc = series.values
            Row(
                horizontalArrangement = Arrangement.spacedBy(Space.gutter),
                verticalAlignment = Alignment.Top,
            ) {
                // min() and max() throw on an empty collection, so these figures are computed only
                // inside the hasData branch. min and max are widened to Double to match the
                // average.
                MiniStat(stringResource(R.string.s_battery_history_low), soc.min().toDouble(), Modifier.weight(1f))
                MiniStat(stringResource(R.string.s_battery_history_high), soc.max().toDouble(), Modifier.weight(1f))
                MiniStat(stringResource(R.string.s_battery_history_avg), soc.average(), Modifier.weight(1f))
            }
        }
    }
}

/** The empty state, shown in the chart's place when there is no history. */
@Composable
private fun HistoryEmpty(modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Medallion(CarIcons.chargeHistory)
        Spacer(Modifier.height(Space.snug))
        Text(
            stringResource(R.string.s_battery_history_empty),
            style = type.bodyStrong, color = colors.textPrimary, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(Space.hair))
        Text(
            stringResource(R.string.s_battery_history_empty_body),
            style = type.caption, color = colors.textSecondary, textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = EMPTY_TEXT_WIDTH),
        )
    }
}



/**
 * This is one labelled rate with a bar scaled against a shared peak, so several bars can be
 * compared by length.
 */
@Composable
private fun RateBar(
    label: String,
    fraction: Double?,
    peak: Double,
    tone: Color,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current

    Column(verticalArrangement = Arrangement.spacedBy(INLINE_GAP)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the label give way and ellipsize, so the figure on the right keeps
            // its full width.
            Text(
                label,
                style = type.bodyStrong,
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(Space.tight))
            // A null fraction means there is no rate to show, so the "not enough" caption takes
            // the figure's place. The track below is then left unfilled.
            if (fraction != null) {
                Text(
                    said(Say.Amount(fraction, Measure.PERCENT_PER_DAY)),
                    style = type.label,
                    color = colors.textPrimary,
                    maxLines = 1,
                )
            } else {
                Text(
                    stringResource(R.string.s_battery_parked_not_enough),
                    style = type.caption,
                    color = colors.textMuted,
                    maxLines = 1,
                )
            }
        }
        // The fill is the rate over peak, so a rate of 1.2 against a peak of 2.4 fills half the
        // track. No rate, or a peak of zero or below, gives a null fill, which also avoids
        // dividing by zero.
        RateBarTrack(
            fraction = fraction?.let { if (peak > 0) (it / peak).toFloat() else null },
            color = tone,
            modifier = Modifier
                .fillMaxWidth()
                .height(RATE_BAR_HEIGHT),
        )
    }
}

/**
 * The parked drain rate beside the sentry-mode comparison, with the basis of the figure beneath.
 */
@Composable
private fun RateContent(rate: DrainRate, ui: BatteryUi) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // The verdict may be null, and then no pill is drawn beside the figure.
    val verdict = ParkedDrainVerdict.INSTANCE.of(rate.pointsPerDay)

    Row(
        // Intrinsic height, so the divider and the figures can fill the row's height.
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        // ── LEFT: the parked drain rate ────────────────────────────────────────────────────
        Column(Modifier.weight(1.15f)) {
            // The caption leads, so the eye knows what it’s about to read…
            Text(
                stringResource(R.string.s_battery_parked_rate),
                style = type.label,
                color = colors.textSecondary,
                maxLines = 2,
            )
            Spacer(Modifier.height(STAT_GAP))
            // …then the figure, with the verdict chip beside it.
            Row(verticalAlignment = Alignment.CenterVertically) {
                FigureText(
                    Say.Amount(rate.pointsPerDay, Measure.PERCENT_PER_DAY),
                    numberStyle = type.headline,
                    unitStyle = type.caption,
                )
                if (verdict != null) {
                    Spacer(Modifier.width(Space.gap))
                    ValuePill(said(verdict.label), drainColour(verdict.tone))
                }
            }
            Spacer(Modifier.height(Space.gutter))
            // Energy per day and range lost per week, side by side.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Space.section),
                verticalAlignment = Alignment.Top,
            ) {
                // A null kWh-per-day passes through as a null figure rather than being shown as
                // zero.
                SmallFigure(
                    stringResource(R.string.s_battery_drain_energy_per_day),
                    rate.kwhPerDay?.toDouble()?.let { Say.Amount(it, Measure.KWH_PER_DAY) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                // Range lost per week comes from the UI state, not from the drain rate, and may
                // likewise be null.
                SmallFigure(
                    stringResource(R.string.s_battery_drain_range_week),
                    ui.rangeLostPerWeekKm?.toDouble()?.let { Say.Amount(it, Measure.KM_PER_WEEK) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
            }
        }

        // ── A hairline divider between the two columns ─────────────────────────────────────
        Box(
            Modifier
                .padding(horizontal = Space.section)
                .width(HAIRLINE)
                .fillMaxHeight()
                .background(colors.divider, RectangleShape),
        )

        // ── RIGHT: the sentry-mode comparison ──────────────────────────────────────────────
        SentryComparison(ui, Modifier.weight(1f))
    }

    // The basis footnote turns totalHours into milliseconds for Say.Span. For example, 2.5 hours
    // is 2.5 × 3,600,000 = 9,000,000 ms, and toLong() drops any fraction of a millisecond.
    Spacer(Modifier.height(Space.gap))
    // What the figure is built from: the parked time, in milliseconds.
    Footnote(
        stringResource(
            R.string.s_battery_parked_basis,
            said(Say.Span((rate.totalHours * 3.6e6).toLong())),
        ),
    )
}

/**
 * The card pads only vertically and leaves the horizontal inset to the content.
 */
@Composable
internal fun RecentChargesCard(
    visits: List<ChargingSession>,
    model: TripsViewModel,
    navigator: Navigator,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current

    BatteryCard(
        Modifier.fillMaxWidth(),
        padding = PaddingValues(vertical = Space.tight),
    ) {
        // "Recent charges": one row per finished session, a tap selecting that session and
        // opening the Charging screen, and an "All charges" link in the header once there is any
        // history. Header row: icon tile, title, and the trailing "All charges" link.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = LocalCarDimens.current.touchTarget)
                .padding(start = Space.gutter, end = Space.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconTile(CarIcons.charging)
            Spacer(Modifier.width(Space.snug))
            // weight(1f) gives the title only the width left after the tile and link, so a long
            // title wraps to two lines and then ellipsizes rather than squeezing the link.
            Text(
                stringResource(R.string.s_battery_recent_charges),
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = type.titleSmall,
            )
            // The link appears only when there is history; an empty list gets its own open action
            // below instead.
            if (visits.isNotEmpty()) {
                HeaderLink(stringResource(R.string.s_battery_all_charges)) {
                    // Opens Charging without calling selectSession, so this path leaves the
                    // ViewModel's session selection as it was.
                    navigator.select(Destination.Charging)
                }
            }
        }
        // With no sessions, the placeholder opens the Charging screen with no session chosen.
        if (visits.isEmpty()) ChargesEmpty { navigator.select(Destination.Charging) }
        else {
            // Rows follow the list's order. Index 0 gets no divider, so hairlines sit only between
            // rows, never above the first or below the last.
            visits.forEachIndexed { i, session ->
                // Hairlines between rows, inset to the row text and stopping short of the trailing edge.
                if (i > 0) HorizontalDivider(
                    Modifier.padding(start = ROW_TEXT_START, end = Space.gutter),
                    color = colors.divider,
                    thickness = HAIRLINE,
                )
                // Selects the session on the shared ViewModel, then hops to the Charging screen.
                ChargeRow(
                    session = session,
                    onClick = {
                        model.selectSession(session)
                        navigator.select(Destination.Charging)
                    },
                )
            }
        }
    }
}

// Parked drain with and without sentry mode, as two bars on a shared scale.
@Composable
private fun SentryComparison(
    ui: BatteryUi,
    modifier: Modifier,
) {
    val colors = LocalCarColors.current
    // A missing reading is null here. It draws as an empty or unknown bar but counts as zero when
    // the shared scale is chosen.
    val off = ui.drainWithoutSentry.valueOrNull()?.pointsPerDay
    val on = ui.drainWithSentry.valueOrNull()?.pointsPerDay
    // The scale never drops below 2 points per day.
    val top = max(off ?: 0.0, max(on ?: 0.0, 2.0))
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Space.snug),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(CarIcons.shield, null, tint = colors.textSecondary, modifier = Modifier.size(SENTRY_GLYPH))
            Spacer(Modifier.width(INLINE_GAP))
            OverlineText(stringResource(R.string.s_battery_parked_sentry))
        }
        // The verdict and bar colour come only from the drain without sentry. When no verdict is
        // returned, the bar falls back to the success colour.
        val verdict = ParkedDrainVerdict.INSTANCE.of(off)
        val verdictColour =
            verdict
                ?.let { drainColour(it.tone) }
                ?: colors.success
        // Both bars use the same scale, so their lengths can be compared. For example, with 0.5
        // and 4.0 points per day the scale is 4.0, and the first bar is an eighth as long as the
        // second.
        RateBar(
            label = stringResource(R.string.s_battery_drain_without_sentry),
            fraction = off,
            peak = top,
            tone = verdictColour,
        )
        // This bar is always drawn in the warning colour, whatever its value.
        RateBar(
            label = stringResource(R.string.s_battery_drain_with_sentry),
            fraction = on,
            peak = top,
            tone = colors.warning,
        )
    }
}

// One condensed figure: caption above, value beneath.
@Composable
private fun SmallFigure(
    label: String,
    value: Say?,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(STAT_GAP),
        horizontalAlignment = Alignment.Start,
    ) {
        // The caption takes the leftover height and sits at its bottom. Captions of one or two
        // lines then end right above the value, so values line up when figures share a height.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.BottomStart) {
            Text(
                text = label,
                style = type.caption,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (value != null) {
            FigureText(say = value, numberStyle = type.title, unitStyle = type.caption)
        } else {
            // The dash uses the title style so the row keeps the same height as a real figure.
            Text(text = stringResource(R.string.s_dash), style = type.title, color = colors.textMuted, maxLines = 1)
        }
    }
}

// A reading is shown as a duration or a figure in the optional colour;
// an unknown value reads as a muted dash.
@Composable
private fun StatValue(
    value: Shown,
    valueStyle: TextStyle,
    valueColor: Color? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    when (value) {
        is Shown.Reading ->
            when (val spoken = value.value) {
                is Say.Span ->
                    DurationValue(
                        millis = spoken.millis,
                        valueStyle = valueStyle,
                        color = valueColor ?: colors.textPrimary,
                    )
                else ->
                    FigureText(
                        say = spoken,
                        numberStyle = valueStyle,
                        unitStyle = type.caption,
                        color = valueColor ?: colors.textPrimary,
                    )
            }
        is Shown.Unknown ->
            Text(stringResource(R.string.s_dash), style = valueStyle, color = colors.textMuted, maxLines = 1)
    }
}

// Temperature card for the pack's average cell temperature.
@Composable
internal fun TemperatureCard(
    ui: BatteryLiveUi,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The zone is taken from the same rounded degrees that are displayed, so the accent colour
    // matches the number shown.
    val zone = tempZone(wholeDegrees(ui.cellTempAvgC))
    val degree = stringResource(R.string.s_battery_degree)
    BatteryCard(
        modifier = modifier,
        onClick = onClick,
    ) {
        // Card 3 — Temperature: the average cell temperature as the value row (with the zone
        // word pill when a zone is known), the colour-ramp thermometer, and a min/max sub-row.
        CardHeader(CarIcons.thermometer, stringResource(R.string.s_battery_temp_title))
        Spacer(Modifier.height(Space.gap))
        // The headline shows the average. Min and max below use the same whole-degree form, so the
        // three readings match.
        ValueRow(
            Units.celsiusWhole(ui.cellTempAvgC),
            // Zone word on a health-tinted pill, only when a zone is known.
            zone?.let { z ->
                @Composable {
                    // zoneWord supplies both the label and its tint, keeping word and colour tied
                    // to the same zone.
                    val (word, tint) = zoneWord(z)
                    ValuePill(word, tint)
                }
            },
        )
        Spacer(Modifier.height(Space.gap))
        // The axis labels put the degree sign after each whole value (s_battery_degree holds the
        // sign alone, no placeholder).
        Thermometer(
            minC = ui.cellTempMinC,
            avgC = ui.cellTempAvgC,
            maxC = ui.cellTempMaxC,
            cold = stringResource(R.string.s_battery_temp_scale_cold),
            hot = stringResource(R.string.s_battery_temp_scale_hot),
            axisLabel = { c -> "$c$degree" },
            modifier = Modifier.fillMaxWidth().height(THERMOMETER_HEIGHT),
        )
        Spacer(Modifier.height(Space.snug))
        // Top alignment keeps the two stats level even if their heights differ.
        Row(horizontalArrangement = Arrangement.spacedBy(Space.gutter), verticalAlignment = Alignment.Top) {
            InlineStat(stringResource(R.string.s_battery_min), Units.celsiusWhole(ui.cellTempMinC))
            InlineStat(stringResource(R.string.s_battery_max), Units.celsiusWhole(ui.cellTempMaxC))
        }
    }
}

/**
 * The health verdict, in the bands of the health legend: like new from 90%, normal from 80%,
 * worn below that. Null without a reading.
 */
private fun healthVerdict(percent: Double?): Verdict? = when {
    percent == null -> null
    percent >= HEALTH_LIKE_NEW -> Verdict.EXCELLENT
    percent >= HEALTH_NORMAL -> Verdict.WATCH
    else -> Verdict.BAD
}

/** The health verdict's word, from the s_battery_health_* labels. */
@Composable
private fun healthLabel(verdict: Verdict): String = stringResource(
    when (verdict) {
        Verdict.EXCELLENT, Verdict.GOOD -> R.string.s_battery_health_like_new
        Verdict.WATCH -> R.string.s_battery_health_normal
        Verdict.BAD -> R.string.s_battery_health_worn
    },
)

/**
 * The zone of a whole-degree temperature against the TEMP_* bounds, null when there is none.
 * Each bound belongs to the cooler zone.
 */
private fun tempZone(c: Double?): TempZone? = when {
    c == null -> null
    c < TEMP_OPTIMAL_MIN -> TempZone.COLD
    c <= TEMP_OPTIMAL_MAX -> TempZone.OPTIMAL
    c <= TEMP_WARM_MAX -> TempZone.WARM
    else -> TempZone.HOT
}


@Composable
private fun ChargeRow(session: ChargingSession, onClick: () -> Unit) {
    val c = LocalCarColors.current
    val t = LocalCarType.current
    val sayer = rememberSayer()
    // Remembered without keys, so a change of system zone while this row is shown is not picked
    // up.
    val zone = remember { ZoneId.systemDefault() }
    // One hue tints both the pill and the SoC track; a session with no type falls back to the
    // muted text colour.
    val hue = session.type?.let(c::chargeTypeColour) ?: c.textMuted
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = CHARGE_ROW)
            .clickable(onClick = onClick)
            .padding(start = Space.gutter, top = Space.snug, end = Space.snug, bottom = Space.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed column widths keep badges and dates aligned from row to row.
        Box(Modifier.width(BADGE_COLUMN)) {
            ValuePill(
                session.type?.let { said(TripsText.chargeTypeLabel(it)) } ?: stringResource(R.string.s_dash),
                hue,
                icon = if (session.type == ChargeType.DC) {
                    CarIcons.bolt
                } else {
                    CarIcons.plug
                },
            )
        }
        Spacer(Modifier.width(Space.gap))
        Column(Modifier.width(DATE_COLUMN)) {
            Text(
                sayer.of(Say.Moment(session.startMillis, zone, MomentStyle.DAY_AND_TIME)),
                color = c.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = t.bodyStrong,
            )
            // Whole minutes by integer division, so a session under one minute (e.g. 59_999 ms
            // gives 0), or one whose end precedes its start, shows no duration line.
            val mins = (session.endMillis - session.startMillis) / 60_000
            if (mins >= 1) Text(
                sayer.of(Say.Span(session.endMillis - session.startMillis)),
                color = c.textSecondary,
                maxLines = 1,
                style = t.caption,
            )
        }
        Spacer(Modifier.width(Space.section))
        Column(Modifier.weight(1f)) {
            // Rounded to whole percent, e.g. 23.6 becomes 24; the span text needs both ends,
            // otherwise a dash.
            val s = session.socStartPercent?.roundToInt()
            val e = session.socEndPercent?.roundToInt()
            Text(
                if (s != null && e != null) {
                    stringResource(R.string.s_battery_soc_span, s, sayer.of(Say.Amount(e.toDouble(), Measure.PERCENT)))
                } else {
                    stringResource(R.string.s_dash)
                },
                color = if (s != null) c.textSecondary else c.textMuted,
                maxLines = 1,
                style = t.caption,
            )
            Spacer(Modifier.height(INLINE_GAP))
            SocSpanTrack(s, e, hue, Modifier.fillMaxWidth().height(SPAN_TRACK_HEIGHT))
        }
        Spacer(Modifier.width(Space.wide))
        // A minimum rather than a fixed width lets a long figure grow, taking space from the
        // weighted SoC column.
        Box(Modifier.widthIn(min = KWH_COLUMN), contentAlignment = Alignment.CenterEnd) {
            session.energyKwh?.let {
                FigureText(Say.Amount(it, Measure.KWH), t.titleSmall, t.caption)
            } ?: Text(stringResource(R.string.s_dash), color = c.textMuted, style = t.titleSmall)
        }
        Spacer(Modifier.width(Space.tight))
        Icon(CarIcons.chevronRight, null, Modifier.size(CHEVRON), tint = c.textSecondary)
    }
}

/**
 * A card header's trailing link: text plus a chevron that read as one tappable unit. The whole row
 * is the click target, at least the theme's touch-target height tall.
 */
@Composable
fun HeaderLink(text: String, onClick: () -> Unit) {
    val colors = LocalCarColors.current
    Row(
        modifier =
            Modifier.heightIn(min = LocalCarDimens.current.touchTarget)
                .clip(CarShapes.chip)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(start = Space.snug, end = Space.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text,
            color = colors.primaryBright,
            maxLines = 1,
            style = LocalCarType.current.label,
        )
        Icon(
            CarIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(LINK_GLYPH),
            tint = colors.primaryBright,
        )
    }
}

/** A secondary caption line under a card's content, ellipsised after [maxLines]. */
@Composable
private fun Footnote(
    text: String,
    maxLines: Int = 2,
) = Text(
    text,
    color = LocalCarColors.current.textSecondary,
    overflow = TextOverflow.Ellipsis,
    maxLines = maxLines,
    style = LocalCarType.current.caption,
)

/**
 * The battery-health card: a ring for the health percentage with a verdict pill and a footnote
 * citing the reading's source. Without a reading the ring shows a dash and the card shows the
 * gate's reason, or a no-data line.
 */
@Composable
private fun HealthCard(
    shown: HealthShown?,
    gated: Gated<List<HealthReading>?>,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    val pct = shown?.percent
    val verdict = healthVerdict(pct)
    // The pill reuses the ring's arc colour so both show the same verdict.
    val arc = verdictColour(verdict)
    BatteryCard(modifier, onClick) {
        CardHeader(CarIcons.health, stringResource(R.string.s_battery_health_title))
        Spacer(Modifier.height(Space.gap))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Converts a percentage to the ring's 0..1 fraction, e.g. 87.5 becomes 0.875f. Without
            // a reading the ring gets null instead of zero.
            val fraction = pct?.let { (it / 100.0).toFloat() }
            Box(modifier = Modifier.size(RING_SIZE), contentAlignment = Alignment.Center) {
                // The ring draws a RING_SWEEP arc.
                MetricRing(
                    value = fraction,
                    ringSize = RING_SIZE,
                    strokeWidth = RING_THICKNESS,
                    color = arc,
                    trackColor = colors.chartGrid,
                    sweep = RING_SWEEP,
                )
                if (pct != null) {
                    FigureText(
                        Say.Amount(pct, Measure.PERCENT_FINE),
                        type.headline.copy(fontSize = RING_FIGURE_SIZE, lineHeight = RING_FIGURE_LINE),
                        type.caption,
                    )
                } else Text(
                    stringResource(R.string.s_dash),
                    color = colors.textMuted,
                    style = type.headline.copy(fontSize = RING_FIGURE_SIZE, lineHeight = RING_FIGURE_LINE),
                )
            }
            Spacer(Modifier.width(Space.gap))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Space.tight),
            ) {
                // The pill and citation need both a verdict and a reading. If either is null, the
                // card falls back to the explanation text below.
                if (verdict != null && shown != null) {
                    ValuePill(healthLabel(verdict), arc)
                    // The citation names the source; a reading from the car also says when it was read, if known.
                    val citation =
                        when {
                            // This check comes first, so a reading derived from charges never
                            // shows a car date, even when readOnMillis is set.
                            shown.source == HealthSource.DERIVED_FROM_CHARGES ->
                                saidAsSentence(TripsText.healthSourceLabel(shown.source))
                            // The read date is formatted as a short date in the device's current
                            // system zone, so it can differ across time zones.
                            shown.readOnMillis != null ->
                                stringResource(
                                    R.string.s_battery_health_from_car_on,
                                    sayer.of(
                                        Say.Moment(
                                            shown.readOnMillis,
                                            ZoneId.systemDefault(),
                                            MomentStyle.SHORT_DATE,
                                        )),
                                )
                            else -> stringResource(R.string.s_battery_health_from_car)
                        }
                    // This allows three lines instead of the default two, leaving room for a
                    // source label plus a date.
                    Footnote(citation, maxLines = 3)
                } else {
                    // Only a Gated.NotYet reason is shown. Any other gate state, or a NotYet
                    // without a reason, gets the generic no-data line.
                    val why = (gated as? Gated.NotYet)?.reason
                    Text(
                        if (why != null) saidAsSentence(why)
                        else stringResource(R.string.s_battery_health_none),
                        color = colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4,
                        style = type.label.copy(fontWeight = FontWeight.Normal),
                    )
                }
            }
        }
    }
}



/**
 * The dominant reading: the state of charge as a display figure with its unit
 * beside it — or, when the value is absent, a dash and the shell's stated
 * reason, unless that reason is already stated elsewhere.
 */
@Composable
private fun HeroNumber(ui: BatteryLiveUi) {
    val cs = LocalCarColors.current
    val type = LocalCarType.current
    val say = rememberSayer()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OverlineText(stringResource(R.string.s_battery_state_of_charge))
        Spacer(Modifier.height(Space.hair))
        when (val soc = ui.soc) {
            is Shown.Reading -> {
                val figure = soc.value
                // Only amounts are split into a counting number and a separate unit label. Every
                // other kind of figure is passed whole to FigureText.
                if (figure is Say.Amount) {
                    // Amounts count up to their value; the unit label sits on the
                    // figure's baseline side, set apart by the unit gap.
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            Units.number(
                                countingValue(figure.value),
                                figure.measure,
                                say.locale,
                            ),
                            color = cs.textPrimary,
                            maxLines = 1,
                            style = type.display,
                        )
                        Text(
                            say.unitLabel(figure.measure),
                            color = cs.textSecondary,
                            maxLines = 1,
                            style = type.headline,
                            modifier = Modifier.padding(
                                start = HERO_UNIT_GAP,
                                bottom = HERO_UNIT_LIFT,
                            ),
                        )
                    }
                } else {
                    // Any other figure goes through the shared figure treatment.
                    FigureText(
                        say = figure,
                        numberStyle = type.display,
                        unitStyle = type.headline,
                    )
                }
            }
            is Shown.Unknown -> {
                // The dash is set in the headline style, not the display figure, so an absent
                // charge reads as smaller than a real one.
                Text(
                    stringResource(R.string.s_dash),
                    color = cs.textMuted,
                    style = type.headline,
                    modifier = Modifier.padding(vertical = Space.tight),
                )
                // The reason is said here only when nothing around already states it.
                if (!LocalReasonStated.current) {
                    // Both checks must fail before the reason is said, so it never appears twice:
                    // once around the hero and once beneath it.
                    if (!Absence.statedByTheShell(soc)) {
                        Text(
                            saidAsSentence(soc.reason),
                            color = cs.textSecondary,
                            maxLines = 2,
                            style = type.caption,
                        )
                    }
                }
            }
        }
    }
}

/** A stat: label above, value beneath, and a caption below carrying the figure's
 *  qualifier or, when the value is absent, its stated reason ([absent] otherwise). */
@Composable
private fun HeroStat(label: String, figure: Figure, absent: String? = null, valueColor: Color? = null) {
    val cs = LocalCarColors.current
    val type = LocalCarType.current
    val reading = figure.shown
    // A shown value takes its qualifier as the caption, falling back to [absent]. A missing value
    // takes [absent] when its reason is already stated around it or by the shell. Otherwise it
    // takes its own reason as a sentence.
    val reason = when (reading) {
        is Shown.Reading -> figure.qualifier?.let { saidAsSentence(it) } ?: absent
        is Shown.Unknown -> when {
            LocalReasonStated.current -> absent
            Absence.statedByTheShell(reading) -> absent
            else -> saidAsSentence(reading.reason)
        }
    }
    Text(
        label,
        color = cs.textSecondary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = type.caption,
    )
    Box(contentAlignment = Alignment.TopStart) {
        // This passes the whole reading, so an absent value is drawn by StatValue rather than
        // here.
        StatValue(
            figure.shown,
            type.title,
            valueColor = valueColor,
        )
    }
    // The caption is always laid out, even with no reason or qualifier, so a stat keeps the height
    // of its caption line either way.
    Text(
        reason ?: "",
        color = cs.textSecondary,
        style = type.caption,
    )
}

/** Everything an info dialog renders. */
private class InfoSpec(
    val title: Int,
    val body: Int,
    val icon: ImageVector,
    /** Colour → label pairs shown in the legend. */
    val legend: List<Pair<Color, Int>>,
    /** The legend entry the current value falls into, if any. */
    val match: Int?,
    /** The live reading being explained, if any. */
    val reading: String?,
)

@Composable
private fun InfoDialog(
    topic: InfoTopic,
    ui: BatteryLiveUi,
    battery: BatteryUi,
    model: MainViewModel,
    onDismiss: () -> Unit,
) {
    val colors = LocalCarColors.current
    val sayer = rememberSayer()
    // Null when there is no health value. The reading is then omitted.
    val health = healthShown(ui, battery.health)?.percent
    val drain = battery.drain.valueOrNull()?.pointsPerDay

    // Each topic's legend, the band we are in, and the live reading shown on that band's row.
    val spec = when (topic) {
        InfoTopic.HEALTH -> InfoSpec(
            R.string.s_battery_health_title,
            R.string.s_battery_info_health_body,
            CarIcons.health,
            legend = listOf(
                colors.success to R.string.s_battery_info_health_good,
                colors.warning to R.string.s_battery_info_health_watch,
                colors.danger to R.string.s_battery_info_health_bad,
            ),
            match = when (healthVerdict(health)) {
                // The legend has no separate excellent row, so both verdicts light the first
                // (good) row.
                Verdict.EXCELLENT, Verdict.GOOD -> 0
                Verdict.WATCH -> 1
                Verdict.BAD -> 2
                null -> null
            },
            reading = health?.let { sayer.of(Say.Amount(it, Measure.PERCENT_FINE)) },
        )
        InfoTopic.TEMPERATURE -> InfoSpec(
            R.string.s_battery_temp_title,
            R.string.s_battery_info_temp_body,
            CarIcons.thermometer,
            legend = listOf(
                colors.primaryBright to R.string.s_battery_info_temp_cold,
                colors.success to R.string.s_battery_info_temp_optimal,
                colors.warning to R.string.s_battery_info_temp_hot,
            ),
            match = when (tempZone(wholeDegrees(ui.cellTempAvgC))) {
                TempZone.COLD -> 0
                TempZone.OPTIMAL -> 1
                // Warm and hot share the single hot row.
                TempZone.WARM, TempZone.HOT -> 2
                null -> null
            },
            reading = Units.celsiusWhole(ui.cellTempAvgC)?.let { sayer.of(it) },
        )
        InfoTopic.CELLS -> InfoSpec(
            R.string.s_battery_cells_title,
            R.string.s_battery_info_cells_body,
            CarIcons.cells,
            legend = listOf(
                colors.success to R.string.s_battery_info_cells_excellent,
                colors.success to R.string.s_battery_info_cells_good,
                colors.warning to R.string.s_battery_info_cells_check,
            ),
            match = when (CellSpreadVerdict.INSTANCE.of(ui.cellSpreadMillivolts)?.tone) {
                // Rows are picked by tone order, not by the legend labels, so the three entries
                // must stay in tone order.
                HealthTone.GOOD -> 0
                HealthTone.FAIR -> 1
                HealthTone.POOR -> 2
                null -> null
            },
            reading = ui.cellSpreadMillivolts?.let { sayer.of(Say.Amount(it.toDouble(), Measure.MILLIVOLT)) },
        )
        InfoTopic.AUX -> InfoSpec(
            R.string.s_battery_twelve_volt, R.string.s_battery_info_12v_body, CarIcons.twelveVolt,
            legend = listOf(
                colors.success to R.string.s_battery_info_12v_good,
                colors.warning to R.string.s_battery_info_12v_low,
                colors.danger to R.string.s_battery_info_12v_very_low,
            ),
            match = ui.auxVoltageV?.let { volts ->
                when {
                    // Checks run from lowest up, so each band is bounded below by the one before.
                    // For example, 12.2 V skips the first test and lands on row 1 (low), and 13.8
                    // V lands on row 0. A missing voltage leaves match null and no row is lit.
                    volts < 11.8 -> 2
                    volts < 12.5 -> 1
                    volts <= 14.7 -> 0
                    else -> null // above plausible charging: render the number, claim no band
                }
            },
            reading = Units.volts(ui.auxVoltageV)?.let { sayer.of(it) },
        )
        InfoTopic.PARKED -> InfoSpec(
            R.string.s_battery_parked_drain, R.string.s_battery_info_parked_body, CarIcons.parking,
            legend = listOf(
                colors.success to R.string.s_battery_info_parked_low,
                colors.warning to R.string.s_battery_info_parked_elevated,
                colors.danger to R.string.s_battery_info_parked_high,
            ),
            match = when (ParkedDrainVerdict.INSTANCE.of(drain)?.tone) {
                HealthTone.GOOD -> 0
                HealthTone.FAIR -> 1
                HealthTone.POOR -> 2
                null -> null
            },
            reading = drain?.let { sayer.of(Say.Amount(it, Measure.PERCENT_PER_DAY)) },
        )
        // With an empty legend the column renders nothing, so this dialog shows only its title,
        // body and buttons.
        InfoTopic.INSULATION -> InfoSpec(
            R.string.s_battery_insulation, R.string.s_battery_info_insulation_body,
            CarIcons.insulation, legend = emptyList(), match = null, reading = null,
        )
    }
    val legend = spec.legend.map { (step, labelRes) -> step to stringResource(labelRes) }
    val you = spec.reading
        ?.let { stringResource(R.string.s_battery_info_you, it) }
    val close = stringResource(R.string.s_close)
    val readNow = stringResource(R.string.s_battery_read_health)
    CarDialog(
        title = stringResource(spec.title),
        onDismissRequest = onDismiss,
        body = stringResource(spec.body),
        icon = spec.icon,
        tint = colors.primaryBright,
        actions = {
            // Health only: a button to read the health value now.
            if (topic == InfoTopic.HEALTH) {
                // A lambda is a new object on every evaluation. Remembering it keyed on model gives
                // the button the same callback across recompositions until the model changes.
                // Each tap starts a fresh readOnRequest (MainViewModel has no readHealthNow).
                val readHealth = remember(model) { { model.readOnRequest() } }
                GhostButton(readNow, readHealth)
                // Takes the leftover width so the close button sits at the far end from the read
                // button.
                Spacer(Modifier.weight(1f))
            }
            PrimaryButton(close, onDismiss, size = ButtonSize.Regular)
        },
    ) {
        val type = LocalCarType.current
        Column(verticalArrangement = Arrangement.spacedBy(Space.hair)) {
            legend.forEachIndexed { index, (step, label) ->
                val here = spec.match == index
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = LEGEND_ROW)
                        // Tonal wash in the band's own colour on the matched row.
                        .background(
                            step.copy(alpha = if (here) if (colors.dark) 0.14f else 0.10f else 0f),
                            CarShapes.chip,
                        )
                        .padding(horizontal = Space.snug, vertical = Space.tight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(LEGEND_DOT).background(step, CircleShape))
                    Spacer(Modifier.width(Space.snug))
                    Text(
                        label,
                        style = type.bodyStrong.copy(
                            fontWeight = if (here) FontWeight.SemiBold else FontWeight.Medium,
                        ),
                        color = if (here) colors.textPrimary else colors.textSecondary,
                        modifier = Modifier.weight(1f),
                    )
                    // The live reading appears only on the lit row. A reading with no matching
                    // band is dropped, not shown on some other row.
                    if (here && you != null) {
                        Spacer(Modifier.width(Space.snug))
                        // One line only, so a long reading cannot wrap and grow the row past its
                        // minimum height.
                        Text(you, style = type.label, color = step, maxLines = 1)
                    }
                }
            }
        }
    }
}


/**
 * Caption and reading sit side by side on one row, each limited to a single line.
 */
@Composable
private fun InlineStat(label: String, reading: Say?) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Vertical centring lines up the caption and the value, which use different text styles.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = colors.textSecondary, maxLines = 1, style = type.caption)
        Spacer(Modifier.width(INLINE_GAP))
        // A missing reading shows a muted dash.
        Text(
            reading?.let { said(it) } ?: stringResource(R.string.s_dash),
            color = if (reading != null) colors.textPrimary else colors.textMuted,
            maxLines = 1,
            style = type.label,
        )
    }
}

/** Card showing the insulation resistance under its header. */
@Composable
private fun InsulationCard(
    kohm: Double,
    modifier: Modifier,
    trace: () -> Unit,
) {
    // Tapping anywhere on the card calls trace.
    BatteryCard(modifier = modifier, onClick = trace) {
        CardHeader(CarIcons.insulation, stringResource(R.string.s_battery_insulation))
        Spacer(Modifier.height(Space.gap))
        ValueRow(Units.insulation(kohm))
    }
}

@Composable
private fun Medallion(icon: ImageVector) {
    val colors = LocalCarColors.current
    Box(
        modifier = Modifier.size(MEDALLION).background(colors.primaryContainer, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // A null content description leaves the icon out of accessibility reading, since it sits
        // beside a text header.
        Icon(icon, null, modifier = Modifier.size(MEDALLION_GLYPH), tint = colors.primaryBright)
    }
}


/** One battery figure: a small caption over its rounded percentage. */
@Composable
private fun MiniStat(label: String, percent: Double, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the caption ellipsises when space runs short; the value below keeps the default
        // clipping.
        Text(
            label,
            color = colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = type.caption,
        )
        // roundToInt rounds halves up, so 87.5 shows as 88 and 87.4 as 87; a NaN percent throws
        // instead of showing a value.
        Text(
            said(Say.Amount(percent.roundToInt().toDouble(), Measure.PERCENT)),
            color = colors.textPrimary,
            maxLines = 1,
            style = type.bodyStrong,
        )
    }
}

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
                    // The full status: the hero has the width for it.
                    HeroStatusSlot(live.charging, live.carData, capacity, setup, connection, navigator, driving = live.driving, bateria = live.socPercent)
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
            Spacer(modifier = Modifier.width(Space.gap))
            // The selection is read from the history snapshot while changes go to setDrainWindow,
            // so the highlight updates only when a new BatteryUi is supplied.
            SegmentedControl(
                options = DrainWindow.entries.toList(),
                selected = history.drainWindow,
                label = { w ->
                    // The when is exhaustive, so adding a DrainWindow entry forces a matching label
                    // string here.
                    stringResource(
                        when (w) {
                            DrainWindow.WEEK -> R.string.s_battery_window_7
                            DrainWindow.MONTH -> R.string.s_battery_window_30
                        },
                    )
                },
                onSelect = trips::setDrainWindow,
            )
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

// Battery screen helpers: tick times for a chart (every 6 hours or every day), rounding a
// temperature to whole degrees, and the colour and label for a verdict or a temperature zone.

/** Tick times after [startMillis] up to [endMillis]: every 6 hours for DAY, else each midnight. */
private fun timeTicks(startMillis: Long, endMillis: Long, window: SocWindow, tz: ZoneId): List<Long> {
    if (endMillis <= startMillis) return emptyList()
    val start = Instant.ofEpochMilli(startMillis).atZone(tz).truncatedTo(ChronoUnit.HOURS)
    val ticks = ArrayList<Long>()
    // DAY starts at the 6-hour block holding the start (14:37 gives 12:00), others at that day's
    // midnight; both can fall before startMillis.
    var cursor = if (window == SocWindow.DAY) start.withHour((start.hour / 6) * 6) else start.withHour(0)
    while (cursor.toInstant().toEpochMilli() <= endMillis) {
        val ms = cursor.toInstant().toEpochMilli()
        // Ticks at or before startMillis are dropped, so a start exactly on a boundary gets no
        // tick there.
        if (ms > startMillis) ticks.add(ms)
        // plusDays keeps local midnight across DST changes; plusHours adds elapsed time, so 6-hour
        // ticks can shift off 0/6/12/18.
        cursor = if (window == SocWindow.DAY) cursor.plusHours(6) else cursor.plusDays(1)
    }
    return ticks
}

/**
 * The SoC history for the chart, resampled into evenly spaced buckets over the window ending at
 * [nowMs], DAY_BUCKETS for a day and WEEK_BUCKETS for a week. Each bucket takes the last reading
 * at or before it (before the first reading, the first reading's value). A bucket with no reading
 * within HISTORY_GAP_MS before it is an estimate and is dashed, unless it falls in one of [spans].
 * The last bucket is [modalSoc], the live charge, when it is known. Without history the series is
 * empty.
 */
private fun socSeries(
    history: List<SocPoint>,
    spans: List<LongRange>,
    window: SocWindow,
    nowMs: Long,
    modalSoc: Double?,
): SocSeries {
    val start = nowMs - window.millis
    if (history.isEmpty()) return SocSeries(emptyList(), emptyList(), start, nowMs)
    val buckets = if (window == SocWindow.DAY) DAY_BUCKETS else WEEK_BUCKETS
    val step = window.millis / (buckets - 1)
    val sorted = history.sortedBy { it.atMillis }
    val values = ArrayList<Float>(buckets)
    val dashed = ArrayList<Boolean>(buckets)
    var next = 0
    var last: SocPoint? = null
    for (bucket in 0 until buckets) {
        val at = start + bucket * step
        while (next < sorted.size && sorted[next].atMillis <= at) last = sorted[next++]
        val known = last ?: sorted.first()
        values += known.percent.toFloat()
        dashed += (last == null || at - known.atMillis > HISTORY_GAP_MS) && spans.none { at in it }
    }
    if (modalSoc != null) values[values.lastIndex] = modalSoc.toFloat()
    return SocSeries(values, dashed, start, nowMs)
}

/** Round to whole degrees; null or non-finite values give null. */
private fun wholeDegrees(c: Double?): Double? = c?.takeIf { it.isFinite() }?.let { floor(it + 0.5) }

/**
 * A drain verdict's tone as a colour, in the order of the parked-drain legend (low, elevated,
 * high).
 */
@Composable
private fun drainColour(tone: HealthTone): Color = when (tone) {
    HealthTone.GOOD -> LocalCarColors.current.success
    HealthTone.FAIR -> LocalCarColors.current.warning
    HealthTone.POOR -> LocalCarColors.current.danger
}

@Composable
private fun zoneWord(zone: TempZone): Pair<String, Color> = when (zone) {
    TempZone.COLD -> stringResource(R.string.s_battery_temp_cold) to LocalCarColors.current.primaryBright
    TempZone.OPTIMAL -> stringResource(R.string.s_battery_temp_optimal) to LocalCarColors.current.success
    TempZone.WARM -> stringResource(R.string.s_battery_temp_warm) to LocalCarColors.current.warning
    TempZone.HOT -> stringResource(R.string.s_battery_temp_hot) to LocalCarColors.current.danger
}

/**
 * Lays out [count] equal-width cells side by side. Measurables come in groups of four:
 * the three items of a cell, then the divider before the next cell.
 */
private class StatRow(private val count: Int) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val gutterPx = Space.gutter.roundToPx()
        // At least one pixel, so the divider still shows when the hairline rounds to zero.
        val dividerPx = HAIRLINE.roundToPx().coerceAtLeast(1)
        val dividerSlot = gutterPx * 2 + dividerPx
        val width = constraints.maxWidth
        // Integer division leaves the remainder pixels empty at the right. With width 360, count
        // 3, gutter 16 and hairline 1, the slot is 33 and each cell is (360 - 66) / 3 = 98. count
        // must be at least 1.
        val cellWidth = ((width - (count - 1) * dividerSlot) / count).coerceAtLeast(0)
        val cellConstraints = Constraints(maxWidth = cellWidth)
        val cells = List(count) { cellIndex ->
            val base = cellIndex * 4
            listOf(
                measurables[base],
                measurables[base + 1],
                measurables[base + 2],
            ).map { it.measure(cellConstraints) }
        }
        val labelGap = STAT_GAP.roundToPx()
        // Graphs bottom-align on a shared line, and numbers and captions share a top across cells.
        val graphBottom = cells.maxOf { it[0].height }
        val numberTop = graphBottom + labelGap
        val captionTop = numberTop + cells.maxOf { it[1].height } + labelGap
        val totalHeight = captionTop + cells.maxOf { it[2].height }
        // Dividers are measured once totalHeight is known, so each spans the full row. The divider
        // before cell i is at index 4i - 1.
        val dividers = (1 until count).map { cellIndex ->
            measurables[cellIndex * 4 - 1].measure(
                Constraints.fixed(
                    width = dividerPx,
                    height = totalHeight,
                ),
            )
        }
        return layout(width, totalHeight) {
            cells.forEachIndexed { cellIndex, members ->
                val graph = members[0]
                val number = members[1]
                val caption = members[2]
                val left = cellIndex * (cellWidth + dividerSlot)
                graph.placeRelative(left, graphBottom - graph.height)
                number.placeRelative(left, numberTop)
                caption.placeRelative(left, captionTop)
                // This centres the divider in its slot, one gutter from each neighbouring cell.
                if (cellIndex > 0) dividers[cellIndex - 1].placeRelative(left - gutterPx - dividerPx, 0)
            }
        }
    }
}
