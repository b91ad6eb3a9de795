/*
 * Lays out the onboarding flow as one full-screen column: a weighted content area that draws the
 * page for the current step, then a footer with back, next and launch actions. Every step change
 * goes through goTo, which gets the hoisted step, capacity, history and furthest-step state, with
 * a target index that is one step back, one step forward or a step chosen on the done page. Launch
 * either skips car pricing entirely or builds a TripPricingRule from the trip mode and hands it,
 * with the currency and the AC and DC values, to the trips view model.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.core.cars.CarEntry
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode

import java.util.Locale

/**
 * Keeps no state of its own: every mutable value is hoisted by the caller and only written here
 * through the lambdas given to the steps and the footer.
 */
@Composable
internal fun OnboardingScreenColumn(
    compact: Boolean,
    short: Boolean,
    current: OnboardingStep,
    launching: Boolean,
    carStepValid: Boolean,
    carSteps: Boolean,
    stepState: MutableIntState,
    capacityState: MutableState<String?>,
    capacityValue: Double?,
    historyState: State<TripsUi>,
    trips: TripsViewModel,
    furthestState: MutableIntState,
    currencyText: String,
    acValue: Double?,
    dcValue: Double?,
    tripModeState: MutableIntState,
    customValue: Double?,
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
    main: MainViewModel,
    capacityText: String,
    storedCapacity: String?,
    currencyState: MutableState<String?>,
    acText: String,
    acState: MutableState<String?>,
    dcText: String,
    dcState: MutableState<String?>,
    customState: MutableState<String?>,
    steps: List<OnboardingStep>,
    chosenState: State<CarEntry?>,
    launchState: State<LaunchPhase>,
    locale: Locale,
) {
    // The side and bottom insets are reduced by Space.hair, and the footer adds Space.hair back on
    // each side, so the footer content lines up with the full inset. Compact screens use
    // Space.wide at the sides instead of Space.page, and short screens use smaller top and bottom
    // insets.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(
                    start = (if (compact) Space.wide else Space.page) - Space.hair,
                    top = if (short) Space.section else Space.wide,
                    bottom = (if (short) Space.gutter else Space.section) - Space.hair,
                    end = (if (compact) Space.wide else Space.page) - Space.hair,
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the step content all the height that the spacer and footer leave free,
        // which keeps the footer pinned to the bottom.
        StepContent(
            current,
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) { shown ->
            // Each shown step draws its own page. The short flag goes to each step's compact
            // header, and the car step flags a bad capacity once the driver has typed one.
            val onStep: (Int) -> Unit = { target ->
                goTo(current, capacityValue, trips, stepState, capacityState, historyState, furthestState, target)
            }
            Column(Modifier.fillMaxSize()) {
                when (shown) {
                    OnboardingStep.LANGUAGE -> LanguageStep(themeMode, onThemeMode, short)
                    OnboardingStep.PERMISSIONS -> PermissionsStep(trips, short)
                    OnboardingStep.BACKGROUND -> BackgroundStep(short)
                    OnboardingStep.CAR -> CarStep(
                        main, trips, chosenState.value, short, capacityText, capacityState.value != null,
                        { capacityState.value = it }, capacityState.value != null,
                        currencyText, { currencyState.value = it }, acText, { acState.value = it },
                        dcText, { dcState.value = it }, tripModeState.intValue, { tripModeState.intValue = it },
                        customState.value.orEmpty(), { customState.value = it },
                    )
                    // DoneStep gets onStep so it can jump straight to a step by its index, still
                    // through goTo.
                    OnboardingStep.DONE -> DoneStep(
                        trips, launchState.value, chosenState.value, capacityText, currencyText, acText, dcText,
                        tripModeState.intValue, customState.value.orEmpty(), carSteps, onStep,
                    )
                }
            }
        }
        Spacer(Modifier.height(Space.tight))
        // Next is blocked only on the car step while it is invalid, and launch is blocked only
        // when car steps are on and the car step is invalid.
        Footer(
            modifier = Modifier.padding(horizontal = Space.hair),
            current,
            launching,
            current != OnboardingStep.CAR || carStepValid,
            launchEnabled = !carSteps || carStepValid,
            onBack =
                remember(current, stepState, capacityState, capacityValue, historyState, trips, furthestState) {
                    { goTo(current, capacityValue, trips, stepState, capacityState, historyState, furthestState, stepState.intValue - 1) }
                },
            onNext =
                remember(current, stepState, capacityState, capacityValue, historyState, trips, furthestState) {
                    {
                        // The target index is read from stepState at click time, not at
                        // composition, and the remember keys rebuild both lambdas when current or
                        // capacityValue changes, so goTo never sees a stale capacity.
                        goTo(current, capacityValue, trips, stepState, capacityState, historyState, furthestState, stepState.intValue + 1)
                    }
                },
            onLaunch =
                remember(carSteps, trips, currencyText, acValue, dcValue, tripModeState, customValue) {
                    {
                        // Without car steps, the currency, the rates and the trip mode are all
                        // ignored.
                        if (!carSteps) {
                            trips.launchWithoutCarStep()
                        } else {
                            val rule =
                                when (tripModeState.intValue) {
                                    1 -> TripPricingRule.DcRate
                                    2 -> customValue?.let { TripPricingRule.Fixed(it) } ?: TripPricingRule.HomeRate
                                    else -> TripPricingRule.HomeRate
                                }
                            // acValue and dcValue are passed through even when they are null.
                            trips.launchFromOnboarding(
                                currency = currencyText,
                                ac = acValue,
                                dc = dcValue,
                                rule = rule,
                            )
                        }
                    }
                },
        )
    }
    }
