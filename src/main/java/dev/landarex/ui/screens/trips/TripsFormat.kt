package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import dev.landarex.R
import dev.landarex.core.present.ConsumptionBand
import dev.landarex.core.present.ConsumptionColouring
import dev.landarex.core.present.Period
import dev.landarex.core.present.TripsBoard
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.BADGE_GLYPH
import dev.landarex.ui.components.DurationValue
import dev.landarex.ui.components.Skeleton
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import java.time.ZoneId
import java.util.Locale

/**
 * The ordinary space lets a line break before the dot, and the NBSP after it keeps the dot with
 * the part that follows. A wrapped line therefore starts with "· ".
 */
private const val META_SEPARATOR = " \u00b7\u00a0"
const val DASH = "—"

/** The arrow character, drawn as an inline icon by [ArrowText]. */
private const val ARROW = '→'
private const val ARROW_ID = "arrow"

/** How far [ink] pulls a tint toward the primary text colour on a light theme. */
private const val INK_PULL = 0.3f

private const val NARROW_NO_BREAK_SPACE = '\u202f'
private const val NBSP = '\u00a0'
private const val RANGE_DASH = '\u2013'
private const val THIN_SPACE = '\u2009'

private val FIGURE_TOP = 6.dp
private val FIGURE_VALUE_TOP = 2.dp
private val FIGURE_SKELETON_WIDTH = 72.dp
private val FIGURE_UNIT_GAP = 5.dp

/** Size of the inline arrow, in ems of the text around it. */
private val ARROW_SIZE = 0.85.em

/**
 * One stat cell: small [label] over a large value with its [unit] beside it.
 *
 * While [loading], the value is replaced by a skeleton as tall as the value style's font size; with
 * [durationMillis] set, the value is shown as a duration instead.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Figure(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    unit: String? = null,
    style: TextStyle = LocalCarType.current.title,
    valueColor: Color? = null,
    alignment: Alignment.Horizontal = Alignment.Start,
    loading: Boolean = false,
    durationMillis: Long? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(modifier, verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = alignment) {
        Text(
            label,
            style = type.label,
            color = colors.textSecondary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = if (alignment == Alignment.End) TextAlign.End else TextAlign.Start,
        )
        when {
            loading -> Skeleton(
                Modifier
                    .padding(top = FIGURE_TOP)
                    .width(FIGURE_SKELETON_WIDTH)
                    .height(with(LocalDensity.current) { style.fontSize.toDp() })
                    // Outlined only on a light theme.
                    .then(if (colors.dark) Modifier else Modifier.border(1.dp, colors.border, CarShapes.chip)),
                shape = CarShapes.chip,
            )
            durationMillis != null -> DurationValue(
                millis = durationMillis,
                valueStyle = style,
                color = valueColor ?: colors.textPrimary,
                modifier = Modifier.padding(top = FIGURE_VALUE_TOP),
            )
            else -> FlowRow(
                modifier = Modifier.padding(top = FIGURE_VALUE_TOP),
                horizontalArrangement = Arrangement.spacedBy(
                    FIGURE_UNIT_GAP,
                    if (alignment == Alignment.End) Alignment.End else Alignment.Start,
                ),
            ) {
                ArrowText(
                    text = value ?: DASH,
                    style = style,
                    color = when {
                        // A missing value is always muted, even when valueColor is given.
                        value == null -> colors.textMuted
                        valueColor != null -> valueColor
                        else -> colors.textPrimary
                    },
                    // Value and unit share a baseline.
                    modifier = Modifier.alignByBaseline(),
                )
                // The unit is shown only beside a real value, so a dash always stands alone.
                if (unit != null && value != null) {
                    Text(
                        unit,
                        modifier = Modifier.alignByBaseline(),
                        style = type.caption,
                        color = colors.textSecondary,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/** The inline arrow icon used by [withArrows] text, tinted [color]. */
fun arrowInline(color: Color): Map<String, InlineTextContent> =
    mapOf(
        ARROW_ID to InlineTextContent(Placeholder(ARROW_SIZE, ARROW_SIZE, PlaceholderVerticalAlign.TextCenter)) {
            Icon(CarIcons.arrowRight, contentDescription = null, tint = color, modifier = Modifier.fillMaxSize())
        },
    )

/** [text] with each arrow replaced by the inline arrow content. */
fun withArrows(text: String): AnnotatedString = buildAnnotatedString {
    // Splitting "A → B → C" gives three parts, and an icon goes before every part after the first,
    // so each arrow gets one icon. A trailing arrow leaves an empty last part but still gets its
    // icon. The arrow character stays as the alternate text.
    text.split(ARROW).forEachIndexed { index, part ->
        if (index > 0) appendInlineContent(ARROW_ID, ARROW.toString())
        append(part)
    }
}

/**
 * [text] with each arrow drawn as an inline icon in [color]; plain text when it has none.
 */
@Composable
fun ArrowText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    textAlign: TextAlign? = null,
) = if (ARROW in text) {
    Text(
        remember(text) { withArrows(text) },
        modifier,
        color = color,
        style = style,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        inlineContent = arrowInline(color),
    )
} else {
    Text(
        text,
        modifier,
        color = color,
        style = style,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * A consumption figure as a pill tinted by its band, or a muted dash when there is no positive value.
 */
@Composable
fun ConsumptionPill(consumption: Double?, expected: Double?, modifier: Modifier = Modifier) {
    val sayer = rememberSayer()
    // Zero and negative readings count as no value and show a muted dash. The band is worked out
    // only from a positive value.
    val value = consumption?.takeIf { it > 0.0 }
    if (value == null) {
        Text(
            DASH,
            modifier,
            color = LocalCarColors.current.textMuted,
            style = MaterialTheme.typography.bodyLarge,
        )
    } else {
        ValuePill(
            Units.number(value, Measure.KWH_PER_100KM, sayer.locale),
            consumptionTint(consumptionBand(value, expected)),
            modifier,
        )
    }
}

/**
 * A tint as it reads on the current theme: unchanged on a dark theme, pulled toward the primary text colour
 * by [INK_PULL] on a light one.
 */
@Composable
fun ink(color: Color): Color {
    val colors = LocalCarColors.current
    // INK_PULL of 0.3 moves the tint 30% of the way toward the primary text colour.
    return if (colors.dark) color else lerp(color, colors.textPrimary, INK_PULL)
}

/** A distance as text; [isOdometer] formats it as an odometer reading. */
@Composable
fun kmText(km: Double?, isOdometer: Boolean = false): String? =
    (if (isOdometer) Units.odometerKm(km) else Units.km(km))?.let { said(it) }

/** An amount of money as text, or null when there is none. */
@Composable
fun costText(value: Double?, currency: String): String? = Units.money(value, currency)?.let { said(it) }

/** A time of day in [tripZone]. */
@Composable
fun clockText(millis: Long): String =
    said(Say.Moment(millis, tripZone(), MomentStyle.TIME_OF_DAY))

/** A duration as text. */
@Composable
fun durationText(millis: Long): String = said(Say.Span(millis))

/**
 * "10:02–10:47am": the span of one trip, or its start time for a trip that has no end yet.
 */
@Composable
fun timeRangeText(trip: TripRecord): String =
    trip.endMillis?.let { end -> wrapAtDash(rememberSayer().clockRange(trip.startMillis, end, tripZone())) }
        ?: clockText(trip.startMillis)

/**
 * Keep a "10:02–10:47am" span from breaking anywhere but after its dash.
 *
 * Spaces on either side are made non-breaking; a thin space becomes a narrow no-break space.
 */
fun wrapAtDash(range: String): String {
    val dash = range.indexOf(RANGE_DASH)
    // With no en dash, as for a locale that writes ranges another way, the whole string is glued
    // and never wraps.
    if (dash < 0) return unbreakable(range)
    return buildString {
        val start = range.substring(0, dash).trimEnd()
        val end = range.substring(dash + 1).trimStart()
        // The spacing before the dash is glued; the spacing after it stays as it was.
        append(unbreakable(start))
        // The whitespace between the start time and the dash becomes non-breaking, so the dash can
        // never begin a line. In "10:02 – 10:47am", substring(5, 6) is the single space before the
        // dash at index 6.
        append(unbreakable(range.substring(start.length, dash)))
        append(RANGE_DASH)
        // The whitespace after the dash is copied unchanged, so it is the only place left to wrap.
        // For that 15-character example it is substring(7, 7 + (15 - 6 - 1 - 7)), the single space
        // at index 7.
        append(range.substring(dash + 1, dash + 1 + (range.length - dash - 1 - end.length)))
        append(unbreakable(end))
    }
}

/** The locale of the current sayer. */
@Composable
fun tripLocale(): Locale = rememberSayer().locale

/** [s] with every breaking space replaced by a non-breaking one. */
private fun unbreakable(s: String) =
    s.map { ch ->
        when {
            // A thin space keeps its narrow width.
            ch == THIN_SPACE -> NARROW_NO_BREAK_SPACE

            // Kotlin's isWhitespace also matches no-break spaces, so U+202F is excluded here to
            // keep its narrow width instead of being widened to NBSP. Line breaks become NBSP as
            // well.
            ch.isWhitespace() && ch != NARROW_NO_BREAK_SPACE -> NBSP

            else -> ch
        }
    }.joinToString("")

/** The zone trip times are shown in: the system default, remembered. */
@Composable
fun tripZone(): ZoneId = remember { ZoneId.systemDefault() }

/**
 * "Wed, 17 August": a timestamp's calendar day, first letter titlecased.
 */
@Composable
fun dayLabel(millis: Long): String = titlecased(
    said(Say.Moment(millis, tripZone(), MomentStyle.WEEKDAY_AND_DAY)),
)

/**
 * "August 2026": a timestamp's month, first letter titlecased.
 */
@Composable
fun monthLabel(millis: Long): String = titlecased(
    said(Say.Moment(millis, tripZone(), MomentStyle.MONTH)),
    // Kept on one line.
).replace(' ', NBSP)

/**
 * The dates a period covers: a fixed label for [Period.ALL], a single day when the period has no range style,
 * else a span from [startMillis] to [endMillis]. Null when [endMillis] is not set.
 */
@Composable
fun periodRangeText(period: Period, startMillis: Long, endMillis: Long): String? {
    if (period == Period.ALL) return stringResource(R.string.s_trips_period_all_dates)
    // A zero or negative end is treated as not set, so nothing is shown rather than a date at the
    // epoch.
    if (endMillis <= 0L) return null

    val zone = tripZone()
    val style = when (period) {
        Period.SEVEN_DAYS, Period.MONTH -> MomentStyle.SHORT_DATE
        Period.YEAR -> MomentStyle.SHORT_MONTH_AND_YEAR
        else -> null
    } ?: return dayLabel(endMillis)
    return stringResource(
        R.string.s_trips_range_span,
        titlecased(said(Say.Moment(startMillis, zone, style))),
        said(Say.Moment(endMillis, zone, style)),
    )
}

/** [label] with its first letter titlecased in [tripLocale]. */
@Composable
private fun titlecased(label: String): String {
    val locale = tripLocale()
    return remember(label, locale) {
        // Char.titlecase returns a String because some letters titlecase to more than one
        // character. An empty label is returned unchanged.
        if (label.isEmpty()) label else label[0].titlecase(locale) + label.substring(1)
    }
}

/** "1 drive · 2 stops": the drive and stop counts, leaving out whichever part is zero when the other is not. */
@Composable
fun countsText(driveCount: Int, stopCount: Int): String {
    val drives = pluralStringResource(R.plurals.q_trips_drives, driveCount, driveCount)
    val stops = pluralStringResource(R.plurals.q_trips_stops, stopCount, stopCount)
    return when {
        // Stops are checked first, so with both counts zero the drive count is shown, such as "0
        // drives".
        stopCount == 0 -> drives
        driveCount == 0 -> stops
        else -> stringResource(R.string.s_trips_value_pair, drives, stops)
    }
}

/**
 * Whether [trip] is a stop rather than a drive.
 */
fun isStop(trip: TripRecord): Boolean = TripsBoard.isStop(trip)

/** The time a trip spans, never negative; null while it has no end. */
fun spanMillis(trip: TripRecord): Long? = trip.endMillis?.let { (it - trip.startMillis).coerceAtLeast(0L) }

/**
 * The parking badge shown for a stop.
 */
@Composable
fun StopBadge(modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val stopLabel = stringResource(R.string.s_trips_stop_label)
    ValuePill(
        text = "",
        color = colors.textSecondary,
        modifier = modifier
            .width(BADGE_WIDTH)
            // Read out as the stop label.
            .semantics { contentDescription = stopLabel },
        icon = CarIcons.parking,
        iconSize = BADGE_GLYPH,
    )
}

private val BADGE_WIDTH = 52.dp

/** Speed gauge colours from the current palette. */
@Composable
fun speedColors(): SpeedColors {
    val colors = LocalCarColors.current
    return SpeedColors(
        colors.border,
        colors.textMuted,
        colors.primary,
        colors.energy,
    )
}

/** Track colours from the current palette. */
@Composable
fun trackColors(): SpeedColors {
    val colors = LocalCarColors.current
    return SpeedColors(
        colors.textSecondary,
        colors.textSecondary,
        colors.primaryBright,
        colors.energy,
    )
}

/** An energy amount as text, or null when there is none. */
@Composable
fun kwhText(kwhPer100km: Double?): String? = Units.kwh(kwhPer100km)?.let { said(it) }

/** The band a consumption falls in against the expected one. */
@Composable
fun consumptionBand(consumption: Double?, expected: Double?): ConsumptionBand =
    ConsumptionColouring.INSTANCE.band(consumption, expected)

/** The palette colour for a consumption band. */
@Composable
fun consumptionColour(band: ConsumptionBand): Color {
    val colors = LocalCarColors.current
    return when (band) {
        ConsumptionBand.LOW -> colors.success
        ConsumptionBand.TYPICAL -> colors.warning
        ConsumptionBand.HIGH -> colors.danger
        ConsumptionBand.UNKNOWN -> colors.textSecondary
    }
}

/** [consumptionColour] passed through [ink], except for an unknown band. */
@Composable
fun consumptionTint(band: ConsumptionBand): Color =
    if (band == ConsumptionBand.UNKNOWN) consumptionColour(band) else ink(consumptionColour(band))

/** The wording for a consumption band; null for an unknown one. */
@Composable
fun consumptionVerdict(band: ConsumptionBand): String? = when (band) {
    ConsumptionBand.LOW -> stringResource(R.string.s_trips_consumption_good)
    ConsumptionBand.TYPICAL -> stringResource(R.string.s_trips_consumption_mid)
    ConsumptionBand.HIGH -> stringResource(R.string.s_trips_consumption_high)
    ConsumptionBand.UNKNOWN -> null
}

/**
 * The non-blank [parts] joined by a middle dot, each with its spaces made non-breaking; null when none is left.
 */
fun metaLine(vararg parts: String?): String? {
    // Blank parts are dropped so separators never double up. Only plain spaces inside a part
    // become NBSP, so a part wraps only at a separator. For example, ("12 km", null, " ", "3
    // stops") gives "12 km · 3 stops".
    val unlicked = parts.filterNotNull().filter { !it.isBlank() }.map { it.replace(' ', NBSP) }
    // When every part was null or blank the joined string is empty, and null is returned instead.
    return unlicked.joinToString(META_SEPARATOR).takeIf(String::isNotEmpty)
}

/**
 * A trip's state-of-charge range, "start → end"; with [clearable] the percent unit is added.
 * Null when either end is missing.
 */
@Composable
fun socRangeText(trip: TripRecord, clearable: Boolean = true): String? =
    socRangeText(trip.socStartPercent, trip.socEndPercent, clearable)

@Composable
fun socRangeText(startPercent: Double?, endPercent: Double?, clearable: Boolean = true): String? {
    val sayer = rememberSayer()
    // If either end of the range is missing, no range is shown at all.
    val from = Units.socRounded(startPercent) ?: return null
    val to = Units.socRounded(endPercent) ?: return null
    val measure = Measure.PERCENT
    val span = stringResource(
        R.string.s_trips_range_arrow,
        Units.number(from, measure, sayer.locale),
        Units.number(to, measure, sayer.locale),
    )
    // Without clearable the bare "start → end" numbers are returned, with no percent unit.
    return if (clearable) sayer.withUnit(span, measure) else span
}
