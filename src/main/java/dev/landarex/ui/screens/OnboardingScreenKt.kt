package dev.landarex.ui.screens

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.energy.PackCapacity
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.LocalFeatures
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode
import kotlinx.coroutines.delay

@Composable
fun OnboardingScreen(
    main: MainViewModel,
    trips: TripsViewModel,
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
    onFinished: () -> Unit,
) {
    val uiState = trips.ui.collectAsStateWithLifecycle()
    val ui by uiState
    val tariffUi by trips.tariffs.collectAsStateWithLifecycle()
    val launchState = trips.launch.collectAsStateWithLifecycle()
    val launch by launchState
    val chosenState = main.chosenCar.collectAsStateWithLifecycle()
    val context = LocalContext.current

    val tr = rememberSayer()
    val locale = tr.locale

    // Onboarding cursor over the shown steps.
    val stepState = rememberSaveable { mutableIntStateOf(0) }
    var stepIdx by stepState
    // Highest step reached so far.
    val maxStepState = rememberSaveable { mutableIntStateOf(0) }

    // Pack capacity as typed by the user; `null` = untouched, the field shows
    // the value known to the snapshot.
    val capacityState = rememberSaveable { mutableStateOf<String?>(null) }
    val capacityText by capacityState

    // Tariff overrides: `null` = untouched by the user, the field reflects
    // the bootstrap value.
    val currencyState = rememberSaveable { mutableStateOf<String?>(null) }
    val currencyOverride by currencyState
    val flatAcState = rememberSaveable { mutableStateOf<String?>(null) }
    val flatAcOverride by flatAcState
    val flatDcState = rememberSaveable { mutableStateOf<String?>(null) }
    val flatDcOverride by flatDcState
    val selectionState = rememberSaveable { mutableIntStateOf(0) }
    val selectionMode by selectionState
    val priceState = rememberSaveable { mutableStateOf<String?>(null) }
    val priceOverride by priceState

    // Refresh tariffs in the background.
    LaunchedEffect(Unit) { trips.refreshTariffs() }

    val capacityValue = ui.capacity.kwh?.let { capacityOf(it, locale) }
    // Once the user edits the field, the typed text wins, even when cleared, instead of falling
    // back to the snapshot value.
    val capacityInput = capacityText ?: capacityValue ?: ""

    val currency = currencyOverride ?: tariffUi.currency
    val flatAcText = flatAcOverride
        ?: tariffUi.flatAc?.let { price(it, locale) }.orEmpty()
    val flatDcText = flatDcOverride
        ?: tariffUi.flatDc?.let { price(it, locale) }.orEmpty()

    val parsedCapacity = PackCapacity.accept(number(capacityInput))
    val acPrice = number(flatAcText)
    val dcPrice = number(flatDcText)
    // This price has no bootstrap fallback, so it stays null until the user types one. In mode 2
    // that blocks continuing.
    val nightPrice = number(priceOverride)
    // Capacity and both prices must be set; in mode 2 the extra price too.
    val canContinue = parsedCapacity != null &&
        acPrice != null &&
        dcPrice != null &&
        (selectionMode != 2 || nightPrice != null)

    // Resolved access for this car: which onboarding steps it surfaces.
    val onboardingCarSteps = LocalFeatures.current.onboardingCarSteps
    val shownSteps = OnboardingStep.shown(onboardingCarSteps)
    // The number of shown steps varies, so clamp the cursor into the list.
    val step = shownSteps[stepIdx.coerceAtMost(shownSteps.lastIndex)]
    // This is also true in DONE, not only while checking is still running.
    val checking = launch != LaunchPhase.READY

    // Keyed on launch, so every phase change restarts the effect. If the phase leaves DONE within
    // the 900 ms delay, the coroutine is cancelled and onFinished is not called.
    LaunchedEffect(launch) {
        if (launch == LaunchPhase.DONE) {
            delay(900)
            onFinished()
        }
    }

    // Back is disabled on the first step and in every phase other than READY, so the system back
    // press then goes to other handlers.
    BackHandler(enabled = stepIdx > 0 && !checking) {
        goTo(step, parsedCapacity, trips, stepState, capacityState, uiState, maxStepState, stepIdx - 1)
    }

    Box(
        modifier =
            Modifier.fillMaxSize()
                .onboardingBackdrop(),
    ) {
        // Safe-drawing insets are applied inside the backdrop box, so the backdrop reaches under
        // the system bars while the content stays clear of them.
        BoxWithConstraints(
            modifier =
                Modifier.fillMaxSize()
                    .windowInsetsPadding(WindowInsets.safeDrawing),
        ) {
            // The brand column and the glass pane, over this screen's state.
            OnboardingBoxContent(
                this, shownSteps, uiState, maxStepState, context, trips, checking, step, stepState,
                capacityState, parsedCapacity, canContinue, onboardingCarSteps, currency, acPrice, dcPrice,
                selectionState, nightPrice, themeMode, onThemeMode, main, capacityInput, capacityValue,
                currencyState, flatAcText, flatAcState, flatDcText, flatDcState, priceState, chosenState,
                launchState, locale,
            )
        }
    }
}

// Moves the cursor; leaving the car step forward confirms a capacity the
// user has edited and that differs from the known one.
internal fun goTo(
    step: OnboardingStep,
    parsedCapacity: Double?,
    trips: TripsViewModel,
    stepState: MutableIntState,
    capacityState: MutableState<String?>,
    uiState: State<TripsUi>,
    maxStepState: MutableIntState,
    target: Int,
) {
    val stepIdx = stepState.intValue
    val capacityText = capacityState.value
    val ui = uiState.value
    // Capacity is confirmed only when moving forward off the car step, after the user has
    // edited the field, and when the text parses to an accepted value that differs from the
    // known one. Going back, or leaving an untouched field, never confirms.
    if (step == OnboardingStep.CAR &&
        target > stepIdx &&
        capacityText != null &&
        parsedCapacity != null &&
        parsedCapacity != ui.capacity.kwh
    ) {
        trips.confirmCapacity(parsedCapacity)
    }
    stepState.intValue = target
    // maxStep only grows, so stepping back keeps the furthest step reached.
    if (target > maxStepState.intValue) {
        maxStepState.intValue = target
    }
}

@Composable
internal fun ColumnScope.PermissionsStep(model: TripsViewModel, active: Boolean) {
    val ctx = LocalContext.current
    val c = LocalCarColors.current

    // remember keeps this first read across recompositions; only resume and the launcher callbacks
    // refresh it.
    val writeState = remember { mutableStateOf(storageHeld(ctx)) }
    var hasWrite by writeState
    val locationState = remember { mutableStateOf(model.hasLocationPermission()) }
    var hasLocation by locationState

    // Grants may change outside the app (system settings), so re-read them on every resume.
    LifecycleResumeEffect(Unit) {
        hasWrite = storageHeld(ctx)
        hasLocation = model.hasLocationPermission()
        // Nothing to undo on pause; the empty block is there because LifecycleResumeEffect
        // requires onPauseOrDispose.
        onPauseOrDispose { }
    }

    // The returned boolean is ignored in favour of re-reading storageHeld, so the row shows the
    // actual grant.
    val storageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasWrite = storageHeld(ctx)
        model.onStoragePermissionResult()
    }
    val locationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasLocation = model.hasLocationPermission()
        model.onLocationPermissionResult()
    }
    // The per-permission result map is ignored; both grants are re-read and both model callbacks
    // fire, even if the user denied one of them.
    val allLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        hasWrite = storageHeld(ctx)
        hasLocation = model.hasLocationPermission()
        model.onStoragePermissionResult()
        model.onLocationPermissionResult()
    }
    // Ranges 0..2; at 2 the header hides the allow-all button.
    val granted = listOf(hasWrite, hasLocation).count { it }

    StepHeader(
        stringResource(R.string.s_onboard_permissions_title),
        stringResource(R.string.s_onboard_permissions_subtitle),
        active,
    ) {
        // The header's trailing slot shows how many of the two permissions are granted; the body
        // below holds one row for each.
        PermissionsSummary(granted, 2, c, model, allLauncher)
    }
    StepBody {
        Panel(Modifier.fillMaxWidth(), Space.hair) {
            PermissionsStepContent(model, storageLauncher, c, locationLauncher, writeState, locationState)
        }
    }
}

@Composable
internal fun StepContent(step: OnboardingStep, modifier: Modifier, content: @Composable (OnboardingStep) -> Unit) {
    val motion = LocalCarMotion.current
    // Direction comes from enum ordinal, so the declaration order of OnboardingStep decides which
    // way a step slides. The outgoing step moves only half its width (a 400 px wide step shifts
    // 200 px) while the incoming one enters from a full width away.
    AnimatedContent(
        targetState = step,
        modifier = modifier,
        transitionSpec = {
            val forward = targetState.ordinal > initialState.ordinal
            if (!motion.enabled) {
                // With motion disabled, zero-length tweens swap steps instantly while still going
                // through AnimatedContent.
                fadeIn(tween(0)) togetherWith fadeOut(tween(0))
            } else {
                // Forward steps slide in from the right and push the old one left; backward mirrors it.
                (fadeIn(tween(280, 60)) +
                    slideInHorizontally(tween(320)) { d -> if (forward) d else -d }) togetherWith
                    (fadeOut(tween(120)) +
                        slideOutHorizontally(tween(200)) { d -> if (forward) -d / 2 else d / 2 })
            }
        },
        label = "onboardingStep",
    ) { shown -> content(shown) }
}

/**
 * Vertical list of onboarding steps with a highlight pill behind the current row and a
 * connector line between the step badges.
 */
@Composable
internal fun StepList(
    steps: List<OnboardingStep>,
    currentIdx: Int,
    lastVisited: Int,
    isDone: (OnboardingStep) -> Boolean,
    success: Boolean,
    onStepClick: (Int) -> Unit,
) {
    val c = LocalCarColors.current
    val motion = LocalCarMotion.current
    val onPrimary = c.onPrimary

    // The highlight pill slides to the current row; each row takes STEP_ROW plus the
    // STEP_GAP between rows.
    val pillTargetDp = (STEP_ROW + STEP_GAP) * currentIdx
    // With motion disabled, tween(0) makes the pill jump straight to the new row.
    val pillOffsetDp by animateDpAsState(
        targetValue = pillTargetDp,
        animationSpec = if (motion.enabled) motion.emphasised() else tween(0),
        label = "stepPill",
    )

    // Connector segments up to the last visited step use the stronger colour.
    val connectorFilled = onPrimary.copy(alpha = 0.55f)
    val connectorEmpty = onPrimary.copy(alpha = 0.22f)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            // The whole list is dimmed once onboarding has finished.
            .graphicsLayer { alpha = if (success) 0.5f else 1f }
            // Connector runs between badge centres. The column is left-aligned, so badge
            // centre x is STEP_ROW_PADDING + STEP_BADGE / 2 in every row; segment i runs from
            // just below badge i-1 to just above badge i, leaving LINE_CLEARANCE on either side.
            .drawBehind {
                val cx = (STEP_ROW_PADDING + STEP_BADGE / 2f).toPx()
                val pitch = (STEP_ROW + STEP_GAP).toPx()
                val halfRow = STEP_ROW.toPx() / 2f
                val clearance = (STEP_BADGE / 2f + LINE_CLEARANCE).toPx()
                val stroke = 2.dp.toPx()
                // Segment i links step i-1 to step i, so n steps draw n-1 segments, and an empty
                // or single-step list draws none.
                for (i in 1 until steps.size) {
                    // A segment is filled once the step it leads into has been visited, so with
                    // lastVisited = 2, segments 1 and 2 are filled.
                    drawLine(
                        color = if (i <= lastVisited) connectorFilled else connectorEmpty,
                        start = Offset(cx, (i - 1) * pitch + halfRow + clearance),
                        end = Offset(cx, i * pitch + halfRow - clearance),
                        strokeWidth = stroke,
                    )
                }
            },
    ) {
        // The pill is composed first so it draws behind the rows.
        Box(
            modifier = Modifier
                .offset { IntOffset(0, pillOffsetDp.roundToPx()) }
                .fillMaxWidth()
                .height(STEP_ROW)
                .background(
                    onPrimary.copy(alpha = if (c.dark) 0.12f else 0.18f),
                    CarShapes.button,
                )
                .border(1.dp, onPrimary.copy(alpha = 0.24f), CarShapes.button),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(STEP_GAP),
            horizontalAlignment = Alignment.Start,
        ) {
            steps.forEachIndexed { i, step ->
                val mark = when {
                    // The order sets precedence: the current row shows CURRENT even when done, and
                    // a done step shows DONE whatever lastVisited is.
                    i == currentIdx -> StepMark.CURRENT
                    isDone(step) -> StepMark.DONE
                    i <= lastVisited -> StepMark.VISITED
                    else -> StepMark.UPCOMING
                }
                val label = stringResource(step.label)
                // Visited rows other than the current one are dimmed, but not after success, so
                // they are not dimmed again on top of the list-wide alpha.
                val dim = !success && i != currentIdx && i <= lastVisited
                // Badges show one-based numbers; the click callback receives the zero-based index.
                StepListItem(i + 1, label, mark, dim) { onStepClick(i) }
            }
        }
    }
}
