/*
 * Builds the Compose screens and pieces of the onboarding guide: an animated backdrop modifier,
 * the brand side panel with its step list, the background-work, car, language and done steps,
 * permission and step-list rows, the footer buttons, and the launch hero with its spinning working
 * ring and pop-in check. Each step draws from the values and callbacks its caller passes in and
 * reports edits back through those callbacks, so the caller owns the step state. The car step
 * sends a catalogue pick to `main.chooseCar` and clears a capacity the user has not typed. The
 * done step works out the language, the granted-permission count and jump-back actions that exist
 * only in the READY phase. Colours, type, dimensions and motion come from the `LocalCar*`
 * composition locals, and the ambient or motion flag turns each animation into a fixed frame.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.cars.CarCatalogue
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.present.Units
import dev.landarex.core.setup.BackgroundWork
import dev.landarex.core.text.Measure
import dev.landarex.trips.SharedStorageAccess
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.BrandLockup
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.MetricRing
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SelectableRow
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.components.rememberAmbient
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.BrandGradient
import dev.landarex.ui.theme.BrandSurface
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LightPalette
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private const val APPEARANCE_WEIGHT = 1.25f
/**
 * Backdrop drift period in milliseconds; equals the 24-second loop `onboardingBackdrop` runs.
 */
private const val BACKDROP_LOOP_MS = 24_000
/**
 * Drift progress the backdrop freezes at with ambient motion off, equal to its 0.12 fallback.
 */
private const val BACKDROP_STILL = 0.12f
/**
 * Badge alphas equal to those in `StepListItem`: 0.22 fill for done, 0.34 rim for upcoming, 0.72
 * rim for visited.
 */
private const val BADGE_DONE = 0.22f
private const val BADGE_UPCOMING = 0.34f
private const val BADGE_VISITED = 0.72f
/**
 * Alpha of the brand surface layered over the dark base, as drawn in the backdrop.
 */
private const val BRAND_OVER_NIGHT = 0.42f
private const val CAPACITY_DECIMALS = 1
/**
 * Equals the 600 ms wait `CheckPop` makes before its tick springs in.
 */
private const val CHECK_DELAY_MS = 600L
private const val COMPLETE_HOLD_MS = 900L
private const val CURRENCY_MAX = 5
private const val FIELD_MAX = 8
/**
 * Equals the 0.86 alpha of the brand panel's change-later note.
 */
private const val FOOT_ALPHA = 0.86f
/**
 * Degrees in one turn; the working ring's spin animates from 0 to this value.
 */
private const val FULL_TURN = 360f
/**
 * Glow alphas and radius fractions equal to the backdrop's blue and green glows; radii are
 * fractions of the backdrop width.
 */
private const val GLOW_A_DARK = 0.30f
private const val GLOW_A_LIGHT = 0.24f
private const val GLOW_A_RADIUS = 0.46f
private const val GLOW_B_DARK = 0.22f
private const val GLOW_B_LIGHT = 0.55f
private const val GLOW_B_RADIUS = 0.42f
/**
 * Equals the 0.8 alpha of the info icon in the brand panel.
 */
private const val INFO_ALPHA = 0.80f
/**
 * Width weights of the done step: 0.85 hero against 1.15 summary, so the hero takes 0.85 / 2.0 =
 * 42.5% of the width left after the gap.
 */
private const val LAUNCH_WEIGHT = 0.85f
private const val LINE_AHEAD = 0.22f
private const val LINE_REACHED = 0.55f
/**
 * Android's fine-location runtime permission string.
 */
private const val LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION
private const val LOCKED_ALPHA = 0.5f
/**
 * Equals the 0.7 alpha of the brand panel signature.
 */
private const val MADE_BY_ALPHA = 0.70f
/**
 * Two permissions are counted in `DoneStep`: shared-storage access and location.
 */
private const val PERMISSION_COUNT = 2
/**
 * Medallion background alpha in `PermissionRow`, 0.14 in dark mode and 0.10 in light.
 */
private const val PERMISSION_TINT_DARK = 0.14f
private const val PERMISSION_TINT_LIGHT = 0.10f
private const val PILL_DARK = 0.12f
private const val PILL_LIGHT = 0.18f
private const val PILL_RIM = 0.24f
/**
 * Spring of the check pop; a damping ratio below 1 makes the tick overshoot before it settles.
 */
private const val POP_DAMPING = 0.5f
private const val POP_STIFFNESS = 420f
private const val PRICE_DECIMALS = 2
/**
 * Ring amplitude, anchor and alphas equal to those of the backdrop's concentric rings.
 */
private const val RING_BREATHE = 0.015f
private const val RING_CENTRE_X = 0.02f
private const val RING_CENTRE_Y = 1.04f
private const val RING_DARK = 0.06f
private const val RING_LIGHT = 0.08f
/**
 * Length in milliseconds of one full turn of the working ring.
 */
private const val SPIN_MS = 1100
private const val STEP_IN_DELAY_MS = 60
private const val STEP_OUT_MS = 200
private const val STEP_SLIDE_MS = 320
private const val STEP_SLIDE_PX = 60
private const val SUMMARY_WEIGHT = 1.15f
/**
 * Step-label alphas equal to those in `StepListItem`: 0.76 for upcoming, 0.92 for visited or done.
 */
private const val TEXT_UPCOMING = 0.76f
private const val TEXT_VISITED = 0.92f
private const val TRIP_CHOICE_WEIGHT = 1.1f
private const val TRIP_CUSTOM = 2
private const val TRIP_DC = 1
private const val TRIP_HOME = 0
/**
 * Equals the 0.3 arc fraction the working ring draws.
 */
private const val WORKING_ARC = 0.3f


/** Ring radii, innermost outward. */
private val RING_RADII = listOf(0.30f, 0.46f, 0.64f, 0.84f)
/**
 * Size of the info glyph next to the brand panel's change-later note.
 */
private val INFO_GLYPH = 18.dp

/** The brand lockup's row and mark sizes. */
private val LOCKUP_ROW = 52.dp
/**
 * Mark size of the lockup; `STEP_BADGE` reuses it, so the step badges share the mark's 34 dp
 * diameter and column.
 */
private val LOCKUP_MARK = 34.dp
/**
 * Fixed height of each step-list row; the working-ring glyph reuses it as its size.
 */
internal val STEP_ROW = 56.dp
internal val STEP_GAP = 8.dp
/**
 * Badge diameter, tied to the lockup mark so both line up down the brand column.
 */
internal val STEP_BADGE = LOCKUP_MARK

/** The step row's inner padding and the label's gap from the badge. */
internal val STEP_ROW_PADDING = 12.dp
/**
 * Space between a step badge and its label.
 */
private val STEP_LABEL_GAP = 14.dp
private val STEP_CHECK = 20.dp
/**
 * Border width of the visited and upcoming badge rims.
 */
private val BADGE_RIM = 1.5.dp

/** Clearance keeping the step connector from kissing the badges. */
internal val LINE_CLEARANCE = 5.dp
/**
 * Minimum width of the Next button, so short labels still give a wide target.
 */
private val NEXT_MIN_WIDTH = 200.dp

/**
 * Minimum width of the Launch button on the done step.
 */
private val LAUNCH_MIN_WIDTH = 260.dp
/**
 * Minimum height of a permission row; longer subtitles can grow it.
 */
private val PERMISSION_ROW = 88.dp

/** The glyph medallion opening a permission row, and the glyph it frames. */
private val PERMISSION_MEDALLION = 40.dp
private val PERMISSION_GLYPH = 22.dp

/** Fixed width of a permission row's action. */
private val PERMISSION_ACTION_WIDTH = 232.dp

/** Start inset of the divider between permission rows. */
internal val PERMISSION_DIVIDER_START = 76.dp
/**
 * The permission status icon shares the 20 dp size of the step-badge check.
 */
private val STATUS_GLYPH = STEP_CHECK
/**
 * Start inset of the hairline between summary rows.
 */
private val SUMMARY_DIVIDER_START = 70.dp
/**
 * Diameter shared by the launch hero's full ring and the working ring.
 */
private val LAUNCH_RING = 176.dp
/**
 * Ring stroke width, reusing the 12 dp step-row padding value.
 */
private val LAUNCH_STROKE = STEP_ROW_PADDING
/**
 * The import or save glyph inside the working ring uses the 56 dp step-row height.
 */
private val WORKING_GLYPH = STEP_ROW
/**
 * The pop-in check is 76 dp inside the 176 dp ring, leaving 50 dp each side before the stroke.
 */
private val CHECK_SIZE = PERMISSION_DIVIDER_START


/**
 * Backdrop for the whole guide: the brand surface (over a dark base in dark
 * mode) with two slow glows drifting on a long loop, plus faint concentric
 * rings in the corner. The motion is skipped when ambient animation is off.
 */
@Composable
fun Modifier.onboardingBackdrop(): Modifier {
    // The colours are read during composition and captured by the draw lambda below, so a theme
    // change recomposes and redraws the backdrop.
    val c = LocalCarColors.current
    // With ambient motion on, progress runs linearly from 0 to 1 over 24 s and restarts. Reading
    // `.value` here recomposes each frame. With motion off, it stays at a fixed 0.12.
    val progress = if (rememberAmbient()) {
        rememberInfiniteTransition(label = "backdrop")
            .animateFloat(
                0f, 1f,
                infiniteRepeatable(tween(24_000, easing = LinearEasing), RepeatMode.Restart),
                label = "drift",
            ).value
    } else {
        // A still frame at 0.12 of the loop gives t = 0.12 × 2π ≈ 0.754 rad, so the glows rest off
        // their t = 0 positions.
        0.12f
    }
    // The brand surface gradient.
    val surface = BrandGradient.on(BrandSurface.ONBOARDING_BACKDROP)
    // The layers are painted behind the modified content, in order from base to rings.
    return drawBehind {
        val w = size.width
        val h = size.height
        // One full loop maps to one turn of the angle: progress 0.5 gives t = π.
        val t = progress * 2f * PI.toFloat()

        // Glow and ring colors, tuned per light/dark mode.
        val blueC = if (c.dark) c.primaryBright.copy(alpha = 0.30f) else c.onPrimary.copy(alpha = 0.24f)
        // The green glow is far stronger in light mode (0.55) than in dark mode (0.22).
        val greenC = c.energy.copy(alpha = if (c.dark) 0.22f else 0.55f)
        val violetC = if (c.dark) c.primaryBright.copy(alpha = 0.06f) else c.onPrimary.copy(alpha = 0.08f)

        // Paint order matters here. In dark mode the opaque base goes first, then the surface at
        // 0.42 alpha; without the base, the translucent surface would blend with whatever lies
        // behind.
        if (c.dark) {
            // Paint the dark base explicitly so the glows never sit on white.
            drawRect(c.background)
            // Layer the brand surface at reduced alpha over the dark base.
            drawRect(surface, alpha = 0.42f)
        } else {
            // Light: the brand surface is the whole backdrop; the glows layer on top.
            drawRect(surface)
        }

        // Top glow, drifting on a slow loop.
        val blueCenter = Offset(w * (0.62f + 0.06f * cos(t)), h * (0.06f + 0.08f * sin(t)))
        // The blue glow circles an ellipse around (0.62w, 0.06h), with amplitudes 0.06w and 0.08h;
        // at t = 0 it sits at (0.68w, 0.06h). The gradient radius equals the circle radius, so the
        // glow fades to fully clear at its edge.
        drawCircle(
            Brush.radialGradient(listOf(blueC, blueC.copy(alpha = 0f)), center = blueCenter, radius = w * 0.46f),
            w * 0.46f, blueCenter,
        )
        // Bottom-right green glow, counter-drift.
        val greenCenter = Offset(w * (0.88f - 0.05f * cos(t)), h * (0.94f - 0.08f * sin(t)))
        // Subtracting the same cos and sin terms moves the green glow opposite to the blue one; at
        // t = 0 its centre is (0.83w, 0.94h), at t = π it is (0.93w, 0.94h).
        drawCircle(
            Brush.radialGradient(listOf(greenC, greenC.copy(alpha = 0f)), center = greenCenter, radius = w * 0.42f),
            w * 0.42f, greenCenter,
        )
        // Ring center, just off-screen bottom-left.
        val violetCenter = Offset(w * 0.02f, h * 1.04f)
        // Doubling t gives two breaths per loop, with the scale swinging between 0.985 and 1.015.
        val breathe = 1f + 0.015f * sin(t * 2f)

        // Faint concentric rings, anchored off-screen bottom-left so only the
        // top-right arc shows, scaled gently for a "breathing" feel.
        for (r in RING_RADII) drawCircle(
                color = violetC,
                radius = w * r * breathe,
                center = violetCenter,
                style = Stroke(width = 1.dp.toPx()),
            )
    }
}

/** Drop the fraction for whole-number prices. */
internal fun price(eur: Double, locale: Locale): String =
    if (eur % 1.0 == 0.0) Units.fixed(eur, 0, locale) else Units.fixed(eur, 2, locale)

/** True when shared-storage access is held. */
internal fun storageHeld(context: Context): Boolean = SharedStorageAccess.isHeld(context)

// --- Background-work step ---------------------------------------------------

/**
 * Onboarding step about letting the app keep running in the background. The
 * settings screen that was last opened is kept in [opened] across recreation.
 */
@Composable
internal fun ColumnScope.BackgroundStep(invalid: Boolean) {
    // Context is passed to the panel content, which uses it to open settings screens.
    val context = LocalContext.current
    // The never-equal policy makes every write count as a change, so storing the same value again
    // still notifies readers.
    var opened by rememberSaveable {
        mutableStateOf<BackgroundWork.Opened?>(null, neverEqualPolicy())
    }
    // The header goes compact when the step is flagged invalid.
    StepHeader(
        title = stringResource(R.string.s_onboard_keep_running_title),
        subtitle = stringResource(R.string.s_onboard_background_why),
        compact = invalid,
    )
    StepBody {
        Panel(Modifier.fillMaxWidth()) {
            // The panel's callback writes back into the saved state, which then survives activity
            // recreation.
            BackgroundPanelContent(
                opened = opened,
                context = context,
                onOpenedChange = { opened = it },
            )
        }
    }
}

// --- Brand panel ------------------------------------------------------------


/**
 * The brand identity column: the `BrandLockup` lockup, the numbered step list,
 * a muted "change-the-rest-later" line, and the signature.
 */
@Composable
internal fun BrandPanel(
    steps: List<OnboardingStep>,
    index: Int,
    furthest: Int,
    done: (OnboardingStep) -> Boolean,
    busy: Boolean,
    compact: Boolean,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Brand text and icons use `onPrimary` so they read over the brand surface behind this column.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val onBrand = colors.onPrimary
    // Compact mode tightens the top padding and, below, the gap before the step list.
    Column(
        modifier = modifier.padding(top = if (compact) Space.tight else Space.gap, bottom = Space.tight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BrandLockup(
            color = onBrand,
            modifier = Modifier.height(LOCKUP_ROW),
            markSize = LOCKUP_MARK,
        )
        Spacer(
            Modifier.height(if (compact) Space.section else Space.page),
        )
        // The step list gets the current index, the furthest index reached, the per-step done test
        // and the busy flag, and reports taps by index.
        StepList(steps, index, furthest, done, busy, onSelect)
        // The weighted spacer pushes the note and signature to the bottom; this needs the column
        // to have a bounded height.
        Spacer(Modifier.weight(1f))
        Row(
            Modifier.padding(start = Space.hair),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // With top alignment, the 1 dp top padding nudges the glyph to line up with the note's
            // first line of text.
            Icon(
                imageVector = CarIcons.info,
                contentDescription = null,
                tint = onBrand.copy(alpha = 0.8f),
                modifier = Modifier.padding(top = 1.dp).size(INFO_GLYPH),
            )
            Spacer(Modifier.width(Space.tight))
            // Up to three lines, so long translations wrap instead of widening the panel.
            Text(
                text = stringResource(R.string.s_onboard_change_later),
                style = type.label.copy(fontWeight = FontWeight.Normal),
                color = onBrand.copy(alpha = 0.86f),
                maxLines = 3,
            )
        }
        // A snug gap separates the note from the signature below it.
        Spacer(Modifier.height(Space.snug))
        // Signature is the last line.
        Text(
            text = stringResource(R.string.s_onboard_made_by),
            modifier = Modifier.padding(start = Space.hair),
            style = type.caption,
            color = onBrand.copy(alpha = 0.7f),
        )
    }
}

// --- Car catalogue picker ---------------------------------------------------

/**
 * The "your car" list: one [CarRow] per bundled catalogue entry, the one matching
 * [current] marked as selected. Tapping a row passes its entry to [onChoose].
 */
@Composable
fun CarCataloguePicker(current: CarEntry?, onChoose: (CarEntry) -> Unit) {
    // Rows are spaced by the theme's tight gap.
    val dimens = LocalCarDimens.current
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.tightGap),
        horizontalAlignment = Alignment.Start,
    ) {
        // Selection compares ids, so a null `current` leaves every row unticked.
        CarCatalogue.ALL.forEach { entry ->
            CarRow(entry, entry.id == current?.id) { onChoose(entry) }
        }
    }
}

/**
 * One car in the catalogue list, ticked when selected.
 *
 * A car drawn with the generic silhouette (other than the generic entry itself) carries a
 * note pill saying so.
 */
@Composable
private fun CarRow(
    entry: CarEntry,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The colours supply the muted tone of the generic-drawing pill.
    val colors = LocalCarColors.current
    SelectableRow(
        title = entry.name,
        icon = if (selected) CarIcons.check else null,
        selected = selected,
        onClick = onClick,
        trailing = if (entry.drawnAsGeneric && entry != CarCatalogue.GENERIC) {
            { ValuePill(stringResource(R.string.s_vehicle_generic_drawing), colors.textMuted) }
        } else {
            // No pill for cars with their own drawing or for the generic entry, which would
            // otherwise label itself as generic.
            null
        }
    )
}

/**
 * The onboarding step for the car: the chosen car with its catalogue picker, its capacity
 * and the electricity prices.
 */
@Composable
internal fun ColumnScope.CarStep(
    main: MainViewModel,
    trips: TripsViewModel,
    chosen: CarEntry?,
    active: Boolean,
    capacity: String,
    capacityTyped: Boolean,
    onCapacity: (String?) -> Unit,
    showErrors: Boolean,
    currency: String,
    onCurrency: (String) -> Unit,
    homePrice: String,
    onHomePrice: (String) -> Unit,
    publicPrice: String,
    onPublicPrice: (String) -> Unit,
    tariffIndex: Int,
    onTariffIndex: (Int) -> Unit,
    note: String,
    onNote: (String) -> Unit,
) {
    // The sayer supplies the localised kWh unit label.
    val sayer = rememberSayer()
    // The car flow is collected only while the lifecycle is at least started, and the state is
    // handed to the content.
    val car = main.car.collectAsStateWithLifecycle()
    // A plain `remember`, so an open picker dialog does not survive activity recreation.
    val picking = remember { mutableStateOf(false) }
    val kWh = sayer.unitLabel(Measure.KWH)
    // The per-kWh label is built from the currency sign, so changing the currency code updates the
    // price labels.
    val currencySign = Units.currencySign(currency)
    val perKwhFmt = stringResource(R.string.s_onboard_per_kwh, currencySign)
    val invalidNumber = stringResource(R.string.s_onboard_invalid_number)
    StepHeader(stringResource(R.string.s_onboard_car_title), stringResource(R.string.s_onboard_car_subtitle), active)

    StepBody {
        // Capacity is flagged only once errors are shown. A comma is read as a decimal point, so
        // "64,5" parses to 64.5 and passes, while "" or "abc" fails.
        val capacityInvalid = showErrors && capacity.replace(",", ".").toFloatOrNull() == null
        // The step body: CarStepContent over this step's values.
        CarStepContent(
            main, chosen, capacity, { onCapacity(it) }, kWh, capacityInvalid, invalidNumber, car, picking, sayer, trips,
            currency, onCurrency, currencySign, homePrice, onHomePrice, perKwhFmt, publicPrice, onPublicPrice,
            tariffIndex, onTariffIndex, note, onNote,
        )
    }

    // The dialog appears only while `picking` is set, by the content or cleared here.
    if (picking.value) {
        val yourCar = stringResource(R.string.s_onboard_your_car)
        // Dismissing or pressing OK closes the dialog without changing the car.
        CarDialog(
            title = yourCar,
            onDismissRequest = { picking.value = false },
            actions = {
                TextButton(onClick = { picking.value = false }) { Text(stringResource(android.R.string.ok)) }
            },
        ) {
            // Choosing a car closes the dialog; a capacity the user hasn't typed is cleared.
            CarCataloguePicker(chosen) {
                // The car is saved first, then an untyped capacity is reset to null so the caller
                // can take the new car's value, and only then does the dialog close.
                main.chooseCar(it)
                if (!capacityTyped) {
                    // Null signals a cleared capacity rather than an entered one.
                    onCapacity(null)
                }
                picking.value = false
            }
        }
    }
}

/**
 * A tick that pops in after a short delay whenever [trigger] changes; with motion off it is
 * shown at once.
 */
@Composable
private fun CheckPop(trigger: Any) {
    // The tick is tinted with the bright primary colour.
    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    // Keyed on `trigger`, so each new trigger gets a new animatable: hidden at 0 when motion is
    // on, full size at 1 otherwise.
    val reveal = remember(trigger) { Animatable(if (motion.enabled) 0f else 1f) }
    // The effect restarts on each trigger change, cancelling a pop still in flight.
    LaunchedEffect(trigger) {
        // With motion off, the value already sits at 1 and nothing animates.
        if (!motion.enabled) return@LaunchedEffect
        // The 600 ms wait lets the ring settle before the tick appears.
        kotlinx.coroutines.delay(600)
        // The underdamped spring takes the scale past 1 and back before it rests.
        reveal.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 420f))
    }
    Icon(
        imageVector = CarIcons.check,
        contentDescription = null,
        tint = colors.primaryBright,
        modifier = Modifier
            .size(CHECK_SIZE)
            .graphicsLayer { reveal.value.let { t -> scaleX = t; scaleY = t } },
    )
}

// Used here, declared elsewhere in this screen:
//   @Composable private fun LaunchHero(phase: LaunchPhase, modifier: Modifier)
//   internal fun storageHeld(context: Context): Boolean

// Scale and fade of the check pop; the animatable is read inside the layer block.
private fun checkPopScale(animatable: Animatable<Float, AnimationVector1D>): Modifier =
    Modifier.graphicsLayer {
        // Reading the value inside the layer block updates the scale in the draw phase without
        // recomposing.
        scaleX = animatable.value
        scaleY = animatable.value
        // Alpha is clamped to 0..1, so spring overshoot past 1 leaves the tick opaque while the
        // scale still overshoots.
        alpha = animatable.value.coerceIn(0f, 1f)
    }

/**
 * Final onboarding step: the launch hero beside a summary panel of the chosen settings. The
 * language is resolved as in `LanguageStep`, the granted count covers storage and location (0 to
 * 2), and the summary's jump actions are non-null only when the phase is READY, so rows cannot
 * navigate while saving or importing.
 */
@Composable
internal fun ColumnScope.DoneStep(
    model: TripsViewModel,
    phase: LaunchPhase,
    entry: CarEntry?,
    capacityText: String,
    currency: String,
    ac: String,
    dc: String,
    tripMode: Int,
    custom: String,
    carSteps: Boolean,
    onStep: (Int) -> Unit,
) {
    // Context is used for the storage check and for reading the saved language preference.
    val context = LocalContext.current
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    // Only READY enables jumping back to earlier steps from the summary.
    val interactive = phase == LaunchPhase.READY
    // Counts true results among the two checks, giving 0, 1 or 2.
    val granted = listOf(storageHeld(context), model.hasLocationPermission()).count { it }
    // Language of the first configured locale; null drops through to the English fallback below.
    val systemLanguage = LocalConfiguration.current.locales[0]?.language
    // The saved choice wins; "system" falls back to the device language, then English.
    val language = LanguagePrefs(context).choice.takeIf { it != AppLanguage.SYSTEM }
        ?: AppLanguage.entries.firstOrNull { it.tag == systemLanguage }
        ?: AppLanguage.ENGLISH
    // Summary rows may only jump back to a step once the launch is ready.
    val go: (OnboardingStep) -> (() -> Unit)? = remember(interactive, onStep) {
        { target -> if (interactive) ({ onStep(target.ordinal) }) else null }
    }

    // Takes the remaining height of the parent column, so the hero can centre vertically inside
    // it.
    Row(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Space.wide),
        verticalAlignment = Alignment.Top,
    ) {
        // Hero and summary split the width 0.85 : 1.15 after the wide gap between them.
        LaunchHero(phase, Modifier.weight(0.85f).fillMaxHeight())
        // The summary column fills the height so its panel lines up with the hero.
        Column(modifier = Modifier.weight(1.15f).fillMaxHeight()) {
            StepBody {
                Text(
                    stringResource(R.string.s_onboard_summary_title),
                    modifier = Modifier.padding(start = Space.hair, bottom = Space.snug),
                    color = colors.textPrimary,
                    style = type.titleSmall,
                )
                // The summary rows draw inside one full-width panel.
                Panel(Modifier.fillMaxWidth(), Space.hair) {
                    // The panel's rows: DoneStepSummary over this step's values.
                    DoneStepSummary(
                        language, go, carSteps, granted, colors, interactive, entry, capacityText, ac, dc, currency,
                        tripMode, custom, sayer,
                    )
                }
            }
        }
    }
}

// Button row under the step body: "previous" (except on the first step), then
// either "next" or, on the last step, "launch". Hidden entirely while working.
@Composable
internal fun Footer(
    modifier: Modifier,
    step: OnboardingStep,
    working: Boolean,
    nextEnabled: Boolean,
    launchEnabled: Boolean,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onLaunch: () -> Unit,
) {
    // The minimum height holds the row's size even while its buttons are hidden, so the layout
    // above does not jump when work starts.
    Row(
        modifier.fillMaxWidth().heightIn(min = LocalCarDimens.current.primaryAction),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While working, the row stays empty.
        if (!working) {
            // There is no Previous on the language step.
            if (step != OnboardingStep.LANGUAGE) {
                GhostButton(
                    stringResource(R.string.s_onboard_previous),
                    onBack,
                    icon = CarIcons.back,
                    size = ButtonSize.Large,
                )
            }
            // The spacer keeps the primary button at the end even when Previous is hidden.
            Spacer(Modifier.weight(1f))
            // The done step swaps Next for Launch, which has its own enabled flag.
            if (step == OnboardingStep.DONE) {
                PrimaryButton(
                    stringResource(R.string.s_onboard_launch),
                    onLaunch,
                    Modifier.widthIn(min = LAUNCH_MIN_WIDTH),
                    CarIcons.bolt,
                    launchEnabled,
                )
            } else {
                // Next is enabled by the caller, for example once the current step validates.
                PrimaryButton(
                    stringResource(R.string.s_onboard_next),
                    onNext,
                    Modifier.widthIn(min = NEXT_MIN_WIDTH),
                    enabled = nextEnabled,
                )
            }
        }
    }
}

/**
 * First onboarding step, where the user picks a language and a theme mode. It resolves the
 * effective language and passes it, the preference store and the theme callback to the step body.
 */
@Composable
internal fun ColumnScope.LanguageStep(
    mode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
    compact: Boolean,
) {
    // Context backs the preference store and is passed on to the body.
    val context = LocalContext.current
    // The preference store is created once and kept across recompositions.
    val prefs = remember { LanguagePrefs(context) }
    // The system locale's language code is used for the fallback match below.
    val currentLanguage =
        LocalConfiguration.current.locales[0]?.language
    // Saved choice, else the language matching the system locale, else English.
    val effectiveChoice = prefs.choice.takeIf { it != AppLanguage.SYSTEM }
        ?: AppLanguage.entries.firstOrNull { it.tag == currentLanguage }
        ?: AppLanguage.ENGLISH

    StepHeader(
        stringResource(R.string.s_onboard_welcome_title),
        stringResource(R.string.s_onboard_language_subtitle),
        compact,
    )
    // The body receives both the effective choice and the raw system language, so it can mark the
    // system option.
    StepBody {
        // The step body: LanguageStepBody over this step's values.
        LanguageStepBody(effectiveChoice, compact, prefs, currentLanguage.orEmpty(), context, mode, onThemeMode)
    }
}

@Composable
private fun LaunchHero(phase: LaunchPhase, modifier: Modifier) {
    // Colours and type styles for the hero's ring, check and text.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Saving and importing both count as working.
    val isWorking = phase == LaunchPhase.SAVING || phase == LaunchPhase.IMPORTING
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
        // One ring slot: a spinner while working; otherwise a full ring with a
        // check inside it.
        Box(Modifier.size(LAUNCH_RING), contentAlignment = Alignment.Center) {
            // The working ring's flag picks the import glyph over the save glyph.
            if (isWorking) WorkingRing(phase == LaunchPhase.IMPORTING)
            else {
                // A value of 1 draws the ring closed, marking readiness or completion.
                MetricRing(
                    value = 1f,
                    ringSize = LAUNCH_RING,
                    strokeWidth = LAUNCH_STROKE,
                    color = colors.primary,
                )
                // Keyed on the phase, so a READY to DONE change replays the pop.
                CheckPop(phase)
            }
        }
        Spacer(Modifier.height(Space.wide))
        // Saving and importing get their own titles, DONE shows the complete message, and READY
        // and any other phase show the ready title.
        Text(
            stringResource(
                when (phase) {
                    LaunchPhase.SAVING -> R.string.s_onboard_saving
                    LaunchPhase.IMPORTING -> R.string.s_onboard_importing
                    // DONE takes the completion title.
                    LaunchPhase.DONE -> R.string.s_onboard_complete
                    else -> R.string.s_onboard_ready_title
                }
            ),
            color = colors.textPrimary,
            maxLines = 3,
            style = type.headline,
        )
        Spacer(Modifier.height(Space.tight))
        Text(
            stringResource(
                when (phase) {
                    // DONE tells the user recording is running; the working phases ask them to
                    // keep the app on.
                    LaunchPhase.DONE -> R.string.s_onboard_recording_now
                    LaunchPhase.SAVING, LaunchPhase.IMPORTING -> R.string.s_onboard_keep_on
                    else -> R.string.s_onboard_ready_subtitle
                }
            ),
            color = if (phase == LaunchPhase.DONE) colors.success else colors.textSecondary,
            style = if (phase == LaunchPhase.DONE) type.bodyStrong else type.body,
        )
    }
}

/** One permission row: icon medallion + title/subtitle + an Allow/granted status + an optional Allow button. */
@Composable
internal fun PermissionRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    granted: Boolean,
    required: Boolean,
    onAllow: () -> Unit,
) {
    // Colours and type styles for the medallion, title, pill and status.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val shapes = CarShapes
    val space = Space

    // The glyph and its medallion turn to the success colour once granted.
    val tint = if (granted) colors.success else colors.primaryBright
    // Rows have a minimum height and vertical padding, so rows with short text keep one height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PERMISSION_ROW)
            .padding(horizontal = space.gutter, vertical = space.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The medallion background is the glyph tint at low alpha, slightly stronger in dark mode.
        Box(
            modifier = Modifier
                .size(PERMISSION_MEDALLION)
                .background(tint.copy(alpha = if (colors.dark) 0.14f else 0.10f), shapes.chip),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(PERMISSION_GLYPH))
        }
        Spacer(Modifier.width(space.gap))
        // The weighted text column takes all width left beside the fixed action column.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The title shrinks to make room for the pill but does not stretch, so the pill stays
            // right after the text.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    style = type.bodyStrong,
                    color = colors.textPrimary,
                    maxLines = 2,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Rows flagged `required` carry a "recommended" pill.
                if (required) {
                    Spacer(Modifier.width(space.tight))
                    ValuePill(
                        stringResource(R.string.s_onboard_recommended),
                        color = colors.primaryBright,
                    )
                }
            }
            Text(
                subtitle,
                style = type.label.copy(fontWeight = FontWeight.Normal),
                color = colors.textSecondary,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The fixed 232 dp action column keeps status lines aligned across stacked rows.
        Spacer(Modifier.width(space.gutter))
        // Status + allow action column.
        Column(
            modifier = Modifier.width(PERMISSION_ACTION_WIDTH),
            verticalArrangement = Arrangement.spacedBy(space.tight),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(start = space.hair),
            ) {
                // Order decides the colour: granted wins even when required; a missing required
                // permission warns, and a missing optional one stays neutral.
                val statusTint = when {
                    granted -> colors.success
                    required -> colors.warning
                    else -> colors.textSecondary
                }
                Icon(
                    if (granted) CarIcons.granted else CarIcons.notGranted,
                    contentDescription = null,
                    tint = statusTint,
                    modifier = Modifier.size(STATUS_GLYPH),
                )
                Spacer(Modifier.width(space.tight))
                Text(
                    stringResource(if (granted) R.string.s_onboard_allowed else R.string.s_onboard_not_allowed),
                    style = type.label.copy(fontWeight = FontWeight.SemiBold),
                    color = statusTint,
                    maxLines = 1,
                )
            }
            // The Allow button shows only while the permission is missing, and the status line
            // alone remains once granted.
            if (!granted) {
                SecondaryButton(
                    text = stringResource(R.string.s_onboard_allow),
                    onClick = onAllow,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * One row of the setup checklist: a marker badge and the step label.
 * The badge shows the step number, or a check for [StepMark.DONE].
 */
@Composable
internal fun StepListItem(
    ordinal: Int,
    label: String,
    mark: StepMark,
    top: Boolean,
    onClick: () -> Unit,
) {
    // Colours and type styles for the badge and label.
    val colors = LocalCarColors.current
    val carType = LocalCarType.current
    // A remembered interaction source, kept stable across recompositions for the ripple.
    val interaction = remember { MutableInteractionSource() }
    // Taps register only when `top` is true; otherwise the row takes no clicks and shows no
    // ripple. The Tab role describes it to accessibility services.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(STEP_ROW)
            .clickable(
                interactionSource = interaction,
                indication = ripple(color = colors.onPrimary),
                enabled = top,
                role = Role.Tab,
                onClick = onClick,
            )
            .padding(horizontal = STEP_ROW_PADDING),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge look depends on the mark: current is solid, done is a faint fill, visited has
        // a strong rim, and upcoming has a faint rim.
        Box(
            modifier = Modifier
                .size(STEP_BADGE)
                .then(
                    when (mark) {
                        StepMark.CURRENT -> Modifier.background(colors.onPrimary, CircleShape)
                        StepMark.DONE -> Modifier.background(
                            colors.onPrimary.copy(alpha = 0.22f),
                            CircleShape,
                        )
                        StepMark.VISITED -> Modifier.border(
                            BADGE_RIM,
                            colors.onPrimary.copy(alpha = 0.72f),
                            CircleShape,
                        )
                        StepMark.UPCOMING -> Modifier.border(
                            BADGE_RIM,
                            colors.onPrimary.copy(alpha = 0.34f),
                            CircleShape,
                        )
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Done replaces the step number with a check.
            if (mark == StepMark.DONE) {
                Icon(
                    imageVector = CarIcons.check,
                    contentDescription = null,
                    tint = colors.onPrimary,
                    modifier = Modifier.size(STEP_CHECK),
                )
            } else {
                // The ordinal is shown as given, so the caller chooses the numbering base.
                Text(
                    text = "$ordinal",
                    color = when (mark) {
                        // The current badge is filled with `onPrimary`, so its number uses the
                        // fixed light palette's bright primary to stay legible in both themes.
                        StepMark.CURRENT -> LightPalette.primaryBright
                        StepMark.UPCOMING -> colors.onPrimary.copy(alpha = 0.76f)
                        else -> colors.onPrimary
                    },
                    style = carType.label.copy(fontWeight = FontWeight.Bold),
                )
            }
        }
        Spacer(modifier = Modifier.width(STEP_LABEL_GAP))
        // The current label is semibold and fully opaque; the others are medium weight at 0.92 or
        // 0.76 alpha.
        Text(
            text = label,
            style = carType.bodyStrong.copy(
                fontWeight = if (mark == StepMark.CURRENT) FontWeight.SemiBold else FontWeight.Medium,
            ),
            color = when (mark) {
                StepMark.CURRENT -> colors.onPrimary
                StepMark.VISITED, StepMark.DONE -> colors.onPrimary.copy(alpha = 0.92f)
                StepMark.UPCOMING -> colors.onPrimary.copy(alpha = 0.76f)
            },
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** A hairline between the summary rows, inset from the start. */
@Composable
internal fun SummaryDivider() {
    // The inset matches `SUMMARY_DIVIDER_START`, so the line starts past each row's leading glyph.
    HorizontalDivider(
        color = LocalCarColors.current.divider,
        modifier = Modifier.padding(start = SUMMARY_DIVIDER_START),
    )
}

/** The working state's ring: an arc spinning around an import or save glyph, still when ambient motion is off. */
@Composable
private fun WorkingRing(importing: Boolean) {
    // The energy colour is used for both the arc and the glyph.
    val colors = LocalCarColors.current
    // With ambient motion on, the angle runs 0 to 360 degrees every 1.1 s and restarts; with it
    // off, the arc rests at 0 degrees.
    val sweep = if (rememberAmbient()) {
        rememberInfiniteTransition(label = "launchSpin").animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(1_100, easing = LinearEasing)),
            label = "spin",
        ).value
    } else {
        0f
    }
    Box(
        modifier = Modifier.size(LAUNCH_RING),
        contentAlignment = Alignment.Center,
    ) {
        // A 0.3 value draws 30% of the ring as an arc. The layer rotates it around its centre,
        // which makes it spin.
        MetricRing(
            value = 0.3f,
            modifier = Modifier.graphicsLayer { rotationZ = sweep },
            ringSize = LAUNCH_RING,
            strokeWidth = LAUNCH_STROKE,
            color = colors.energy,
        )
        // The centre glyph tells importing apart from saving.
        Icon(
            imageVector = if (importing) CarIcons.import else CarIcons.save,
            contentDescription = null,
            tint = colors.energy,
            modifier = Modifier.size(WORKING_GLYPH),
        )
    }
}

/** Capacity readout: no decimals for whole numbers, one decimal otherwise. */
internal fun capacityOf(kwh: Double, locale: Locale): String =
    Units.fixed(kwh, if (kwh % 1.0 == 0.0) 0 else 1, locale)

/** Per-language welcome greeting string resource. */
internal fun greetingOf(language: AppLanguage): Int = when (language) {
    // Russian and Armenian have their own greetings; every other value, including SYSTEM, gets the
    // English one.
    AppLanguage.RUSSIAN -> R.string.s_language_greeting_russian
    AppLanguage.ARMENIAN -> R.string.s_language_greeting_armenian
    else -> R.string.s_language_greeting_english
}

/** Parses a kWh entry tolerantly; `null` for anything that is not a non-negative number. */
internal fun number(text: String?): Double? =
    text?.trim()?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it >= 0.0 }

/** Strips non-numeric input and bounds the entry field to 8 characters. */
internal fun numeric(text: String): String =
    text.filter { it.isDigit() || it == '.' || it == ',' }.take(8)
