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
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode

import java.util.Locale

/**
 * Holds state hoisted by the caller; invoking it draws the current step above the navigation
 * footer.
 */
internal class OnboardingScreenColumn(
    private val compact: Boolean,
    private val short: Boolean,
    private val current: OnboardingStep,
    private val launching: Boolean,
    private val carStepValid: Boolean,
    private val carSteps: Boolean,
    private val stepState: MutableIntState,
    private val capacityState: MutableState<String>,
    private val capacityValue: Double?,
    private val historyState: State<BatteryLearningHistory?>,
    private val trips: TripsViewModel,
    private val furthestState: MutableIntState,
    private val currencyText: String,
    private val acValue: Double?,
    private val dcValue: Double?,
    private val tripModeState: MutableIntState,
    private val customValue: Double?,
    private val themeMode: ThemeMode,
    private val onThemeMode: (ThemeMode) -> Unit,
    private val main: MainViewModel,
    private val capacityText: String,
    private val storedCapacity: String,
    private val currencyState: MutableState<String>,
    private val acText: String,
    private val acState: MutableState<String>,
    private val dcText: String,
    private val dcState: MutableState<String>,
    private val customState: MutableState<String>,
    private val steps: List<OnboardingStep>,
    private val chosenState: State<TripChargingMode?>,
    private val launchState: State<String>,
    private val locale: Locale,
) {
    @Composable
    operator fun invoke() {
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
            // The weight gives the step content all height left over, keeping the spacer and
            // footer at the bottom.
            StepContent(
                current,
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                OnboardingStepContentLambda(
                    themeMode,
                    onThemeMode,
                    short,
                    trips,
                    main,
                    capacityText,
                    storedCapacity,
                    capacityState,
                    capacityValue,
                    currencyText,
                    currencyState,
                    acText,
                    acState,
                    dcText,
                    dcState,
                    tripModeState,
                    customState,
                    carSteps,
                    steps,
                    current,
                    stepState,
                    historyState,
                    furthestState,
                    chosenState,
                    launchState,
                    locale,
                )
            }
            Spacer(Modifier.height(Space.tight))
            // Back is blocked only on the CAR step until it is valid, while forward is blocked on
            // every step while car steps are on and invalid.
            Footer(
                modifier = Modifier.padding(horizontal = Space.hair),
                current,
                launching,
                current != OnboardingStep.CAR || carStepValid,
                validForward = !carSteps || carStepValid,
                onBack =
                    remember(current, stepState, capacityState, capacityValue, historyState, trips, furthestState) {
                        { goTo(current, capacityValue, trips, stepState, capacityState, historyState, furthestState, stepState.intValue - 1) }
                    },
                onForward =
                    remember(current, stepState, capacityState, capacityValue, historyState, trips, furthestState) {
                        {
                            // The step index is read at click time, not when the lambda is
                            // remembered, so repeated presses keep moving from the latest step.
                            goTo(current, capacityValue, trips, stepState, capacityState, historyState, furthestState, stepState.intValue + 1)
                        }
                    },
                onLaunch =
                    remember(carSteps, trips, currencyText, acValue, dcValue, tripModeState, customValue) {
                        {
                            // Without car steps no tariff is passed, so the currency, AC and DC
                            // inputs are ignored here.
                            if (!carSteps) {
                                trips.launchWithoutCarStep()
                            } else {
                                // The mode is read from the state when the button is pressed, so
                                // changing it needs no new lambda; only the remember keys force
                                // one.
                                val rule =
                                    when (tripModeState.intValue) {
                                        1 -> TripPricingRule.DcRate
                                        // Mode 2 without a parsed custom value falls back to the
                                        // home rate, as does any mode other than 1 or 2.
                                        2 -> customValue?.let { TripPricingRule.Fixed(it) } ?: TripPricingRule.HomeRate
                                        else -> TripPricingRule.HomeRate
                                    }
                                trips.launchFromOnboarding(
                                    electricityPrice = currencyText,
                                    ac = acValue,
                                    dc = dcValue,
                                    pricingRule = rule,
                                )
                            }
                        }
                    },
            )
        }
    }
}
