/*
 * Builds the vehicle hero card: a status summary of the body verdict, its detail or last-updated
 * line, alert chips, running tokens and a gear, speed and temperature strip, then, when the body
 * or tyres have reported anything, a top-down car with a pressure label beside each wheel.
 * VehicleHero provides LocalVehicleStale as the opposite of online, and GearIndicator reads it to
 * mute its colours. StatusSummary gets the verdict, chips and tokens from VehicleStatus and turns
 * them into localized text and icons. CarWithTyres places the car and up to four labels with its
 * own MeasurePolicy, matching each label to a wheel by its index in CORNERS. Taps on tokens and
 * chips call onShowCard only for cards in the board's visible list.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.landarex.R
import dev.landarex.core.present.BodyVerdict
import dev.landarex.core.present.CarCorner
import dev.landarex.core.present.HeroChip
import dev.landarex.core.present.OpenPanel
import dev.landarex.core.present.RunningToken
import dev.landarex.core.present.ShutScope
import dev.landarex.core.present.VehicleAlert
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.present.VehicleField
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.present.VehicleStatus
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.ui.car.CarLamps
import dev.landarex.ui.car.TopDownCar
import dev.landarex.ui.car.TopDownGeometry
import dev.landarex.ui.car.TopDownShape
import dev.landarex.ui.components.HeroCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import java.time.ZoneId
import java.util.Locale

/**
 * Width-to-height ratio given to aspectRatio for the car, so a 368dp-wide car area is 400dp tall.
 */
private const val CAR_ASPECT = 0.92f

private const val CAR_SHARE = 0.4f

/** Headlines longer than this drop to the smaller title style. */
private const val HEADLINE_SHORT = 24

/**
 * Test tag set on every tyre label's column.
 */
const val TYRE_LABEL_TAG = "tyre-label"

/** The four tyres in the order their labels are laid out. */
private val CORNERS = listOf(
    CarCorner.FRONT_LEFT, CarCorner.FRONT_RIGHT, CarCorner.REAR_LEFT, CarCorner.REAR_RIGHT)

/** Space between the car's tyre gutter and a tyre label. */
private val TYRE_LABEL_GAP = 14.dp

/**
 * Gear codes that have a letter; zipped with GEAR_LETTERS, so 1 is park, 2 reverse, 3 neutral and
 * 4 drive.
 */
private val GEARS = 1..4

/**
 * Must stay in the same order as GEARS, because the two are paired by position.
 */
private val GEAR_LETTERS = listOf(
    R.string.t_state_gear_park, R.string.t_state_gear_reverse,
    R.string.t_state_gear_neutral, R.string.t_state_gear_drive)

internal val CAR_MIN = 360.dp
internal val CAR_MAX = 430.dp
internal val HERO_COMPACT_WIDTH = 132.dp
internal val COMPACT_HEIGHT = 200.dp

/**
 * Turns a body verdict into the headline. One named item uses that panel's sentence form.
 * Otherwise the first two items' names are lower-cased at the start, put into the two-open
 * template, and the finished sentence gets its first letter upper-cased. A Counted verdict passes
 * its count both as the plural quantity and as the format argument.
 */
@Composable
private fun verdictText(verdict: BodyVerdict): String {
    val locale = rememberSayer().locale
    return when (verdict) {
        BodyVerdict.NotReported -> stringResource(R.string.s_vehicle_body_unknown)
        BodyVerdict.AllClosed   -> stringResource(R.string.s_vehicle_summary_all_closed)
        is BodyVerdict.Named -> {
            // The case changes keep each panel name reading as part of the sentence. With names
            // "Hood" and "Trunk", both go in as "hood" and "trunk", and only the sentence's first
            // letter is raised again.
            if (verdict.items.size == 1) stringResource(sentenceRes(verdict.items.first().panel))
            else stringResource(
                R.string.s_vehicle_summary_two_open,
                stringResource(verdict.items[0].panel.itemRes()).lowerFirst(locale),
                stringResource(verdict.items[1].panel.itemRes()).lowerFirst(locale))
                .upperFirst(locale)
        }
        is BodyVerdict.Counted -> pluralStringResource(
            R.plurals.q_vehicle_many_open, verdict.count, verdict.count)
    }
}

/** The sentence form for one open panel. */
private fun sentenceRes(panel: OpenPanel): Int = when (panel) {
    OpenPanel.DOOR_FL    -> R.string.s_vehicle_open_door_fl
    OpenPanel.DOOR_FR    -> R.string.s_vehicle_open_door_fr
    OpenPanel.DOOR_RL    -> R.string.s_vehicle_open_door_rl
    OpenPanel.DOOR_RR    -> R.string.s_vehicle_open_door_rr
    OpenPanel.HOOD       -> R.string.s_vehicle_open_hood
    OpenPanel.FRONT_TRUNK -> R.string.s_vehicle_open_front_trunk
    OpenPanel.TRUNK      -> R.string.s_vehicle_open_trunk
    OpenPanel.WINDOW_FL  -> R.string.s_vehicle_open_window_fl
    OpenPanel.WINDOW_FR  -> R.string.s_vehicle_open_window_fr
    OpenPanel.WINDOW_RL  -> R.string.s_vehicle_open_window_rl
    OpenPanel.WINDOW_RR  -> R.string.s_vehicle_open_window_rr
    OpenPanel.SUNROOF    -> R.string.s_vehicle_open_sunroof
}

/**
 * Only the first character changes, using the locale's rules, so "Front door" becomes "front
 * door". An empty string is returned unchanged.
 */
private fun String.lowerFirst(locale: Locale): String =
    if (isNotEmpty()) this[0].toString().lowercase(locale) + substring(1) else this

/**
 * Uses titlecase rather than uppercase, so characters with a distinct title form get it. An empty
 * string is returned unchanged.
 */
private fun String.upperFirst(locale: Locale): String =
    if (isNotEmpty()) this[0].titlecase(locale) + substring(1) else this

/** Icon for an open panel chip. */
private fun icon(panel: OpenPanel): ImageVector = when {
    panel.isDoor -> CarIcons.door
    panel == OpenPanel.SUNROOF -> CarIcons.roof
    panel.isGlass -> CarIcons.carWindow
    else -> CarIcons.vehicle
}

/**
 * Joins the localized wheel names with ", " in the order given. An empty list gives an empty
 * string.
 */
@Composable
private fun wheelNames(corners: List<CarCorner>): String = corners.map { corner ->
    stringResource(when (corner) {
        CarCorner.FRONT_LEFT  -> R.string.s_vehicle_wheel_fl
        CarCorner.FRONT_RIGHT -> R.string.s_vehicle_wheel_fr
        CarCorner.REAR_LEFT   -> R.string.s_vehicle_wheel_rl
        CarCorner.REAR_RIGHT  -> R.string.s_vehicle_wheel_rr
    })
}.joinToString(", ")

/**
 * "Updated at <time of day> (<age>)". The age is rounded down to whole minutes, hours or days and
 * says "now" below one minute.
 */
@Composable
private fun updatedLine(lastUpdatedAt: Long, now: Long): String {
    val time = rememberSayer().of(
        Say.Moment(lastUpdatedAt, ZoneId.systemDefault(), MomentStyle.TIME_OF_DAY))

    // Whole minutes since the update, floored. A timestamp in the future clamps to 0 and reads as
    // "now". For example, 150 minutes gives 2 hours and 3000 minutes gives 2 days.
    val minutes = ((now - lastUpdatedAt) / 60_000).coerceAtLeast(0).toInt()
    val ago = when {
        minutes < 1    -> stringResource(R.string.s_vehicle_ago_now)
        minutes < 60   -> pluralStringResource(R.plurals.q_vehicle_ago_minutes, minutes, minutes)
        minutes < 1440 -> pluralStringResource(R.plurals.q_vehicle_ago_hours, minutes / 60, minutes / 60)
        else           -> pluralStringResource(R.plurals.q_vehicle_ago_days, minutes / 1440, minutes / 1440)
    }

    return stringResource(R.string.s_vehicle_updated_at, time, ago)
}

/** Gear, speed and cabin/outside temperatures side by side. */
@Composable
private fun QuickStrip(r: VehicleReadout) {
    // The weights split the row 1.3 : 1 : 1.2, so the gear column, which holds four letters, is
    // the widest.
    val f = rememberFigures()
    val dash = stringResource(R.string.s_dash)

    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Space.gap)
    ) {
        QuickFigure(stringResource(R.string.s_vehicle_gear),
            Modifier.weight(1.3f)) {
            GearIndicator(r.code("gear"))
        }
        val speed = r.get("speedKmh").counting()
        QuickFigure(stringResource(R.string.s_vehicle_speed),
            Modifier.weight(1f)) {
            FigureValue(speed?.let { f.plain(it.toDouble()) }, rememberSayer().unitLabel(Measure.KMH))
        }
        val cabin = r.get("cabinTempC")?.let { f.plain(it.toDouble()) }
        val outside = r.get("outsideTempC")?.let { f.plain(it.toDouble()) }
        QuickFigure(stringResource(R.string.s_vehicle_cabin_outside),
            Modifier.weight(1.2f)) {
            // A missing side of the cabin/outside pair shows as a dash, such as "21 / –". Only
            // when both are missing does the figure collapse to a single dash with no unit.
            FigureValue(if (cabin != null || outside != null)
                stringResource(R.string.s_vehicle_value_pair, cabin ?: dash, outside ?: dash)
            else null, rememberSayer().unitLabel(Measure.CELSIUS))
        }
    }
}

/** Label above a value, the value held at least a chip's height tall. */
@Composable
private fun QuickFigure(label: String, modifier: Modifier, content: @Composable () -> Unit) {
    // The value box has a minimum height of ChipHeight, so values in neighbouring columns start at
    // the same height even when one label wraps to two lines.
    Column(horizontalAlignment = Alignment.Start, modifier = modifier) {
        Text(label, color = LocalCarColors.current.textSecondary, overflow = TextOverflow.Ellipsis,
            maxLines = 2, style = LocalCarType.current.caption)
        Spacer(Modifier.height(Space.hair))
        Box(Modifier.heightIn(min = ChipHeight), contentAlignment = Alignment.CenterStart) {
            content()
        }
    }
}

/** A value with an optional unit after it; a dash when there is no value. */
@Composable
private fun FigureValue(value: String?, unit: String? = null) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(verticalAlignment = Alignment.Top) {
        // Both texts align by baseline, so the smaller unit sits on the value's baseline. The unit
        // is left out whenever the value is a dash.
        Text(value ?: stringResource(R.string.s_dash),
            modifier = Modifier.alignByBaseline(),
            color = valueInk(colors.textPrimary, value != null),
            maxLines = 1,
            style = type.title)
        if (value != null && unit != null) {
            Text(unit, style = type.caption, color = colors.textSecondary, maxLines = 1,
                modifier = Modifier.alignByBaseline().padding(start = 4.dp))
        }
    }
}

/**
 * All four gear letters in one row: the current one large and bold with a bar under it, the
 * others faded.
 */
@Composable
private fun GearIndicator(gear: Int?) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    val base = LocalVehicleStale.current
    if (gear == null || gear !in GEARS) { FigureValue(null); return }

    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(Space.snug)) {
        for ((g, letter) in GEARS.zip(GEAR_LETTERS)) {
            val current = gear == g
            // Each letter's colour is animated, so when the gear changes the old letter fades out
            // while the new one brightens.
            val ink by animateColorAsState(when {
                !current -> colors.textMuted.copy(alpha = 0.4f)
                base -> colors.textSecondary
                else -> colors.primaryBright
            }, motion.standard(), label = "gearInk")
            // The bar under the current letter grows to 20dp and the others shrink to 0, so the
            // bar appears to slide between letters.
            val scale by animateDpAsState(if (current) 20.dp else 0.dp, motion.standard(), label = "gearBar")
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(letter),
                    color = ink,
                    style = if (current) type.headline.copy(fontSize = 34.sp, lineHeight = 36.sp,
                        fontWeight = FontWeight.Bold) else
                        type.headline.copy(fontSize = 26.sp, lineHeight = 36.sp,
                            fontWeight = FontWeight.Medium))
                Box(Modifier.padding(top = 2.dp).width(scale).height(3.dp)
                    .background(
                        if (base) colors.textSecondary else colors.primary,
                        RoundedCornerShape(2.dp)))
            }
        }
    }
}

/**
 * A running token resolved into its icon, its label and the card that a tap opens.
 */
private class Token(
    val icon: ImageVector,
    val label: String,
    val card: VehicleCard,
)

@Composable
private fun asToken(token: RunningToken): Token {
    val figures = rememberFigures()
    return when (token) {
        RunningToken.Locked -> Token(CarIcons.locked,
            stringResource(R.string.s_vehicle_locked), token.card)
        RunningToken.Unlocked -> Token(CarIcons.unlocked,
            stringResource(R.string.s_vehicle_unlocked), token.card)
        RunningToken.HighBeam -> Token(CarIcons.headlight,
            stringResource(R.string.s_vehicle_active_high_beam), token.card)
        RunningToken.LowBeam -> Token(CarIcons.headlight,
            stringResource(R.string.s_vehicle_active_low_beam), token.card)
        RunningToken.DaytimeLights -> Token(CarIcons.headlight,
            stringResource(R.string.s_vehicle_active_drl), token.card)
        RunningToken.TurnLeft -> Token(CarIcons.turnLeft,
            stringResource(R.string.s_vehicle_active_turn_left), token.card)
        RunningToken.TurnRight -> Token(CarIcons.turnRight,
            stringResource(R.string.s_vehicle_active_turn_right), token.card)
        RunningToken.Hazard -> Token(CarIcons.attention,
            stringResource(R.string.s_vehicle_active_hazard), token.card)
        is RunningToken.Climate -> {
            val icon = climateIcon(token.automatic)
            val setpoint = token.setpointC?.let {
                stringResource(R.string.s_vehicle_active_climate, figures.whole(it.toDouble(), Measure.CELSIUS))
            }
            Token(icon, setpoint ?: stringResource(R.string.s_vehicle_active_climate_on), token.card)
        }
        RunningToken.SeatHeat -> Token(CarIcons.heat,
            stringResource(R.string.s_vehicle_active_seat_heat), token.card)
        RunningToken.SeatVent -> Token(CarIcons.fan,
            stringResource(R.string.s_vehicle_active_seat_vent), token.card)
        RunningToken.Defrost -> Token(CarIcons.defrost,
            stringResource(R.string.s_vehicle_active_defrost), token.card)
    }
}

/** Compact readbacks of what the car is currently doing, on one line. */
@Composable
private fun TokenRow(tokens: List<RunningToken>, cards: List<VehicleCard>, onShowCard: (VehicleCard) -> Unit) {
    val items = tokens.map { asToken(it) }
    val measurer = rememberTextMeasurer()
    val label = LocalCarType.current.label
    val density = LocalDensity.current
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val colors = LocalCarColors.current
        // Labels are left out, keeping the icons, when they would not fit on one line.
        val textWidth = items.sumOf { measurer.measure(it.label, label, density = density).size.width }
        // The icons, their spacers and the spacing between tokens take room beside the labels.
        val chrome = with(density) {
            (16.dp.roundToPx() + Space.hair.roundToPx()) * items.size +
                Space.tight.roundToPx() * (items.size - 1).coerceAtLeast(0)
        }
        // Both sides are in pixels, so the fit check compares like units.
        val withLabels = textWidth + chrome <= constraints.maxWidth
        Row(horizontalArrangement = Arrangement.spacedBy(Space.tight),
            verticalAlignment = Alignment.CenterVertically) {
            for (token in items) {
                // A token is tappable only when its card is one of the visible cards.
                Row(Modifier.clickable(enabled = token.card in cards) { onShowCard(token.card) },
                    verticalAlignment = Alignment.CenterVertically) {
                    // When the label is hidden, the icon carries it as its content description;
                    // when the label is shown, the icon has none, so it is not announced twice.
                    Icon(token.icon, contentDescription = if (withLabels) null else token.label,
                        modifier = Modifier.size(16.dp), tint = colors.textSecondary)
                    if (withLabels) {
                        Spacer(Modifier.width(Space.hair))
                        Text(token.label, color = colors.textSecondary, maxLines = 1, style = label)
                    }
                }
            }
        }
    }
}

@Composable
internal fun HeroChipView(chip: HeroChip) {
    val colors = LocalCarColors.current
    when (chip) {
        is HeroChip.Open ->
            AlertChip(chip.item.label(), icon(chip.item.panel), colors.warning)
        is HeroChip.Alert -> {
            val (text, vector) = when (val alert = chip.alert) {
                is VehicleAlert.TyreLower -> stringResource(
                    R.string.s_vehicle_alert_tyre_lower, wheelNames(alert.corners)) to CarIcons.tyre
                VehicleAlert.KeyBattery ->
                    stringResource(R.string.s_vehicle_alert_key_battery) to CarIcons.key
            }
            AlertChip(text, vector, colors.warning)
        }
    }
}

/** Up to three alert chips, all of them once expanded. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AlertChips(chips: List<HeroChip>, cards: List<VehicleCard>, onShowCard: (VehicleCard) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    val shown = if (expanded) chips else chips.take(3)
    val hidden = chips.drop(shown.size)
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Space.tight),
        verticalArrangement = Arrangement.spacedBy(Space.tight),
    ) {
        for (chip in shown) {
            HeroChipView(chip)
        }
        if (hidden.isNotEmpty()) {
            // Tapping "more" opens the card of the first hidden chip whose card is visible. Only
            // if none is visible does the row expand in place.
            val destCards: List<VehicleCard> = hidden.map { VehicleStatus.cardFor(it) }
            val destCard: VehicleCard? = destCards.firstOrNull(cards::contains)
            // Keyed on destCard and onShowCard, so the lambda is rebuilt when either changes. It
            // writes the remembered expanded state, which triggers recomposition.
            val onClick: () -> Unit = remember(destCard, onShowCard) {
                {
                    if (destCard != null) onShowCard(destCard) else expanded = true
                }
            }
            MoreChip(hidden.size, onClick)
        }
    }
}

/** Verdict headline, its detail or the last-updated line, alert chips, tokens and the quick strip. */
@Composable
internal fun StatusSummary(
    board: VehicleBoard,
    online: Boolean,
    lastUpdatedAt: Long?,
    nowMillis: Long,
    onShowCard: (VehicleCard) -> Unit,
    modifier: Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    val readout = board.readout
    val locale = rememberSayer().locale
    val verdict = VehicleStatus.verdict(readout.body)
    val notReported = verdict == BodyVerdict.NotReported
    var headline = verdictText(verdict)
    // Offline, a reported verdict is wrapped in the last-known template with its first letter
    // lowered. NotReported is left plain, so it is never called last-known.
    if (!notReported && !online) {
        headline = stringResource(R.string.s_vehicle_last_known_verdict, headline.lowerFirst(locale))
    }
    val figures = rememberFigures()

    // A detail line appears only online with a reported verdict. All closed shows the shut-scope
    // line, unless shutScope gives null. A single named item shows its open percent when that is
    // known. Every other case has no detail.
    val detail: String? = if (online && !notReported) {
        if (verdict == BodyVerdict.AllClosed) {
            when (VehicleStatus.shutScope(readout)) {
                ShutScope.ALL -> stringResource(R.string.s_vehicle_summary_all_closed_body)
                ShutScope.ALL_BUT_BONNET ->
                    stringResource(R.string.s_vehicle_summary_all_closed_body_no_bonnet)
                null -> null
            }
        } else if (verdict is BodyVerdict.Named && verdict.items.size == 1) {
            verdict.items.first().percent?.let {
                stringResource(R.string.s_vehicle_open_percent_body, figures.whole(it.toDouble(), Measure.PERCENT))
            }
        } else null
    } else null

    // The order sets priority: offline always shows the clock, even when everything is closed.
    // Only online does an unreported body show the not-reported icon, and then all closed shows
    // success or anything open shows a warning.
    val (icon, tint) = when {
        !online -> CarIcons.clock to colors.textSecondary
        notReported -> CarIcons.notReported to colors.textSecondary
        verdict == BodyVerdict.AllClosed -> CarIcons.allShut to colors.success
        else -> CarIcons.attention to colors.warning
    }
    val animatedTint by animateColorAsState(tint, motion.standard(), label = "summaryTint")
    // Quiet headlines, either unreported or offline, use the title style in the secondary colour
    // instead of the headline style.
    val quiet = notReported || !online

    Column(modifier, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(VEHICLE_MEDALLION)
                .background(animatedTint.copy(alpha = 0.14f), CircleShape),
                contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = animatedTint)
            }
            Spacer(Modifier.width(Space.snug))
            // Keyed on the headline string, so a new text fades in with the standard motion while
            // the old one fades out in 120 ms.
            AnimatedContent(
                targetState = headline,
                modifier = Modifier.weight(1f),
                transitionSpec = { fadeIn(motion.standard()) togetherWith fadeOut(tween(120)) },
                label = "summaryHeadline",
            ) { text ->
                // Quiet text uses the title style and the secondary colour. Otherwise text over
                // HEADLINE_SHORT characters, such as a 30-character status, shrinks to 26sp on a
                // 32sp line height.
                Text(text, color = if (quiet) colors.textSecondary else colors.textPrimary,
                    style = if (quiet) type.title else if (text.length <= HEADLINE_SHORT) type.headline
                        else type.headline.copy(fontSize = 26.sp, lineHeight = 32.sp),
                    maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
        // Lines under the headline start where the headline text does.
        val indent = VEHICLE_MEDALLION + Space.snug
        // Offline, this line is in the warning colour. It shows the updated time with its age, or
        // says the connection was lost when there is no last update time.
        if (!online) {
            Spacer(Modifier.height(Space.hair))
            val updated = lastUpdatedAt?.let { updatedLine(it, nowMillis) }
            Text(updated ?: stringResource(R.string.s_vehicle_connection_lost),
                Modifier.padding(start = indent), color = colors.warning, maxLines = 2,
                style = type.bodyStrong)
        } else if (detail != null) {
            Spacer(Modifier.height(Space.hair))
            Text(detail, Modifier.padding(start = indent), color = colors.textSecondary,
                overflow = TextOverflow.Ellipsis, maxLines = 2, style = type.body)
        }

        val chips = VehicleStatus.heroChips(readout)
        if (chips.isNotEmpty()) {
            Spacer(Modifier.height(Space.gap))
            AlertChips(chips, board.visibleCards, onShowCard)
        }
        val tokens = VehicleStatus.tokens(readout)
        if (tokens.isNotEmpty()) {
            // Tokens sit closer (snug) under chips than when they come straight under the headline
            // (gap).
            Spacer(Modifier.height(if (chips.isNotEmpty()) Space.snug else Space.gap))
            TokenRow(tokens, board.visibleCards, onShowCard)
        }
        // The strip appears if the board shows any one of gear, speed or cabin temperatures. When
        // it does, all three columns are drawn.
        if (listOf(VehicleField.GEAR, VehicleField.SPEED, VehicleField.CABIN_TEMPS).any { board.shows(it) }) {
            Spacer(Modifier.height(Space.section))
            HorizontalDivider(thickness = 1.dp, color = colors.divider)
            Spacer(Modifier.height(Space.gap))
            QuickStrip(readout)
        }
    }
}

/**
 * Builds the whole hero card. Online status becomes the stale flag, which is provided to
 * everything inside. The car is left out entirely when neither body panels nor tyres have
 * reported, and the tyre legend appears only when tyres have reported.
 */
@Composable
fun VehicleHero(
    board: VehicleBoard,
    online: Boolean,
    lastUpdatedAt: Long?,
    nowMillis: Long,
    hints: Hints,
    shape: TopDownShape,
    onShowCard: (VehicleCard) -> Unit,
    modifier: Modifier = Modifier,
) {
    val readout = board.readout
    val tyresReported = readout.tyresReported

    // Nothing about the body or the tyres has been reported.
    val silent = !readout.body.anyPanelReported && !tyresReported
    val stale = !online

    HeroCard(modifier.fillMaxWidth(), PaddingValues(Space.section, Space.gutter)) {
        // Every composable below reads this value through LocalVehicleStale. GearIndicator uses it
        // to mute its colours.
        CompositionLocalProvider(LocalVehicleStale provides stale) {
            Column {
                StatusSummary(board, !stale, lastUpdatedAt, nowMillis, onShowCard,
                    Modifier.fillMaxWidth())
                if (!silent) {
                    Spacer(Modifier.height(Space.section))
                    // The car is passed online as its dark flag. Its height comes from the width
                    // through CAR_ASPECT, which gives the layout the bounded size it needs.
                    CarWithTyres(readout, !stale, shape,
                        Modifier.fillMaxWidth().aspectRatio(CAR_ASPECT))
                    if (tyresReported) TyreLegend(hints, Modifier.fillMaxWidth().padding(top = Space.snug))
                }
            }
        }
    }
}

/**
 * The car drawn from above with, when tyres are reported, a pressure label beside each wheel:
 * left wheels in the margin left of the car, right wheels right of it, each centred on its axle.
 */
@Composable
fun CarWithTyres(readout: VehicleReadout, dark: Boolean, shape: TopDownShape, modifier: Modifier) {
    val gap = with(LocalDensity.current) { TYRE_LABEL_GAP.roundToPx() }

    val lamps = CarLamps(
        readout.code("lowBeam") == 1,
        readout.code("highBeam") == 1,
        readout.code("drl") == 1,
        readout.code("sideLights") == 1,
        readout.code("turnSignalMask"),
    )

    val kpa = readout.tyrePressureKpa
    val temps = readout.tyreTempC
    val reported = readout.tyresReported

    // Remembered on shape and gap only. Readout values are not captured, so a new reading does not
    // rebuild the policy.
    val policy = remember(shape, gap) {
        MeasurePolicy { measurables, constraints ->
            val width = constraints.maxWidth
            val height = constraints.maxHeight
            val geometry = TopDownGeometry(width.toFloat(), height.toFloat(), shape)

            // The car is always the first child and takes the full size, so the constraints must
            // be bounded in both directions.
            val car = measurables[0].measure(Constraints.fixed(width, height))

            // Both sides are limited to the room measured on the left of the car.
            val labelWidth = tyreLabelMaxWidth(geometry, gap)
            val loose = Constraints(maxWidth = labelWidth)
            // The children after the car are the labels, emitted in CORNERS order and only when
            // tyres are reported, so label i belongs to CORNERS[i].
            val labels = measurables.drop(1).map { it.measure(loose) }

            layout(width, height) {
                car.place(0, 0)
                labels.forEachIndexed { i, label ->
                    val corner = CORNERS[i]
                    val onLeft = corner == CarCorner.FRONT_LEFT || corner == CarCorner.REAR_LEFT
                    val axle = if (corner == CarCorner.FRONT_LEFT || corner == CarCorner.FRONT_RIGHT)
                        geometry.frontAxle else geometry.rearAxle
                    val y = geometry.y(axle)
                    // Left labels end one gap before the tyre gutter; right labels start one gap
                    // after it. With left = 80px, gutter = 10px, gap = 14px and a 40px-wide label,
                    // x = 16. A 40px-tall label on an axle at y = 120 is placed at 100, centring
                    // it on the axle.
                    val x = if (onLeft) geometry.left - geometry.tyreGutter - gap - label.width
                    else geometry.right + geometry.tyreGutter + gap
                    label.place(x.toInt(), (y - label.height / 2f).toInt())
                }
            }
        }
    }

    Layout(
        content = {
            TopDownCar(readout.body, lamps, dark, shape, Modifier.fillMaxSize())
            if (reported) for (corner in CORNERS)
                TyreLabel(kpa[corner], temps[corner], readout.body.flaggedTyres.contains(corner),
                    onLeft = corner == CarCorner.FRONT_LEFT || corner == CarCorner.REAR_LEFT, dark = dark)
        },
        modifier = modifier,
        measurePolicy = policy,
    )
}

/**
 * The room a corner's label has: what is left of the space beside the car once the tyre gutter
 * and the gap are taken off. Zero when there is none.
 */
internal fun tyreLabelMaxWidth(g: TopDownGeometry, gap: Int): Int {
    val room = (g.left - g.tyreGutter - gap).toInt()
    return if (room < 0) 0 else room
}

/**
 * Pressure in bar as the main figure, temperature underneath; dashes for a wheel with no
 * reading. A flagged tyre gets the warning colour and icon.
 */
@Composable
private fun TyreLabel(kpa: Double?, temp: Double?, elevated: Boolean, onLeft: Boolean, dark: Boolean) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val figures = rememberFigures()
    val accent = if (elevated && dark) colors.warning else null

    val bar = kpa?.div(100.0).counting()?.let { figures.decimal(it.toDouble(), 2) }

    // The checks run in order: no reading is muted, offline is secondary, a flagged tyre takes the
    // warning colour, and anything else is primary.
    val valueInk = when {
        bar == null -> colors.textMuted
        !dark -> colors.textSecondary
        accent != null -> accent
        else -> colors.textPrimary
    }

    Column(Modifier.testTag(TYRE_LABEL_TAG),
        horizontalAlignment = if (onLeft) Alignment.End else Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (accent != null && bar != null) Icon(CarIcons.attention, null,
                tint = accent, modifier = Modifier.padding(end = 4.dp).size(18.dp))

            Text(bar ?: stringResource(R.string.s_dash), color = valueInk, maxLines = 1, style = type.title)

            if (bar != null) Text(stringResource(R.string.s_vehicle_unit_bar),
                color = accent ?: colors.textSecondary, maxLines = 1, style = type.caption,
                modifier = Modifier.padding(start = 3.dp, top = 5.dp))
        }
        val celsius = temp?.let { figures.whole(it, Measure.CELSIUS) }
        Text(celsius ?: stringResource(R.string.s_dash),
            color = if (temp != null) colors.textSecondary else colors.textMuted,
            maxLines = 1,
            style = type.caption)
    }
}

/** The tyre legend with its hint badge. */
@Composable
internal fun TyreLegend(hints: Hints, modifier: Modifier) {
    val colors = LocalCarColors.current
    Row(modifier, verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center) {
        Text(
            stringResource(R.string.s_vehicle_tyre_legend), color = colors.textSecondary,
            overflow = TextOverflow.Ellipsis, maxLines = 2,
            style = LocalCarType.current.caption, modifier = Modifier.weight(1f, fill = false))
        HintBadge(hints.open == "tyres", { hints.onToggle("tyres") })
    }
}
