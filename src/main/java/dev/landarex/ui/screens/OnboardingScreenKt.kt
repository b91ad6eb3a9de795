package dev.landarex.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.core.energy.PackCapacity
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.LocalFeatures
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.rememberSayer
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
    val ui by trips.ui.collectAsStateWithLifecycle()
    val tariffUi by trips.tariffs.collectAsStateWithLifecycle()
    val launch by trips.launch.collectAsStateWithLifecycle()
    val chosenCar by main.chosenCar.collectAsStateWithLifecycle()
    val context = LocalContext.current

    val tr = rememberSayer()
    val locale = tr.locale

    // Onboarding cursor over the shown steps.
    var stepIdx by rememberSaveable { mutableIntStateOf(0) }
    // Highest step reached so far.
    var maxStep by rememberSaveable { mutableIntStateOf(0) }

    // Pack capacity as typed by the user; `null` = untouched, the field shows
    // the value known to the snapshot.
    var capacityText by rememberSaveable { mutableStateOf<String?>(null) }

    // Tariff overrides: `null` = untouched by the user, the field reflects
    // the bootstrap value.
    var currencyOverride by rememberSaveable { mutableStateOf<String?>(null) }
    var flatAcOverride by rememberSaveable { mutableStateOf<String?>(null) }
    var flatDcOverride by rememberSaveable { mutableStateOf<String?>(null) }
    var selectionMode by rememberSaveable { mutableIntStateOf(0) }
    var priceOverride by rememberSaveable { mutableStateOf<String?>(null) }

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

    // Moves the cursor; leaving the car step forward confirms a capacity the
    // user has edited and that differs from the known one.
    fun goTo(target: Int) {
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
        stepIdx = target
        // maxStep only grows, so stepping back keeps the furthest step reached.
        if (target > maxStep) {
            maxStep = target
        }
    }

    // Back is disabled on the first step and in every phase other than READY, so the system back
    // press then goes to other handlers.
    BackHandler(enabled = stepIdx > 0 && !checking) { goTo(stepIdx - 1) }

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
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                SettingsMenu(
                    main = main,
                    themeMode = themeMode,
                    onThemeMode = onThemeMode,
                )

                // onStep goes through goTo, so wizard navigation also triggers the capacity
                // confirmation.
                OnboardWizard(
                    context = context,
                    trips = trips,
                    ui = ui,
                    chosenCar = chosenCar,
                    launch = launch,
                    checking = checking,
                    steps = shownSteps,
                    step = step,
                    stepIndex = stepIdx,
                    maxStep = maxStep,
                    onStep = { goTo(it) },
                    carSteps = onboardingCarSteps,
                    locale = locale,
                    capacityInput = capacityInput,
                    capacityValue = capacityValue,
                    parsedCapacity = parsedCapacity,
                    onCapacity = { capacityText = it },
                    currency = currency,
                    onCurrency = { currencyOverride = it },
                    flatAcText = flatAcText,
                    acPrice = acPrice,
                    onFlatAc = { flatAcOverride = it },
                    flatDcText = flatDcText,
                    dcPrice = dcPrice,
                    onFlatDc = { flatDcOverride = it },
                    selectionMode = selectionMode,
                    onSelectionMode = { selectionMode = it },
                    priceText = priceOverride,
                    nightPrice = nightPrice,
                    onPrice = { priceOverride = it },
                    canContinue = canContinue,
                )
            }
        }
    }
}
