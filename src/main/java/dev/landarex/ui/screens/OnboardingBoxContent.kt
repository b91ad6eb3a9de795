package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dev.landarex.core.cars.CarEntry
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode
import java.util.Locale

/**
 * The body of the Onboarding screen: a brand column with the step
 * checklist on the left, and the glass step form on the right.
 */
@Composable
@Suppress("LongParameterList")
internal fun OnboardingBoxContent(
    boxScope: BoxWithConstraintsScope,
    steps: List<OnboardingStep>,
    historyState: State<TripsUi>,
    furthestState: MutableIntState,
    context: Context,
    trips: TripsViewModel,
    launching: Boolean,
    step: OnboardingStep,
    stepState: MutableIntState,
    capacityState: MutableState<String?>,
    capacityValue: Double?,
    carStepValid: Boolean,
    carSteps: Boolean,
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
    chosenState: State<CarEntry?>,
    launchState: State<LaunchPhase>,
    locale: Locale,
) {
    // On a short window the chrome compacts so the brand panel does not
    // crowd the glass pane.
    val compactHeight = boxScope.maxHeight < SHORT_HEIGHT
    // On a narrow window the side insets and the brand panel shrink.
    val compactWidth = boxScope.maxWidth < COMPACT_WIDTH
    // Tighter outer padding on short or narrow windows.
    val edge = if (compactHeight) Space.gutter else Space.section
    // The start inset follows width alone, while top, end and bottom follow height, so a narrow
    // window pulls the brand column toward the left edge even when height is ample.
    val contentStart = if (compactWidth) Space.section else Space.page
    // Children run left to right: fixed-width brand column, fixed spacer, then the glass pane. The
    // pane's weight(1f) hands it whatever width those two leave.
    Row(
        Modifier
            .fillMaxSize()
            .padding(start = contentStart, top = edge, end = edge, bottom = edge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Whether each step is done, for the checklist.
        val done = remember(historyState, furthestState, context, trips) {
            { candidate: OnboardingStep ->
                candidate.done(
                    historyState.value.capacity.source,
                    furthestState.intValue,
                    storageHeld(context),
                    trips.hasLocationPermission(),
                )
            }
        }
        // Only steps already reached can be selected.
        val select = remember(furthestState, step, capacityValue, trips, capacityState, historyState, stepState) {
            { target: Int ->
                if (target <= furthestState.intValue) {
                    // The step, the capacity value and the state holders are remember keys, so the
                    // lambda is rebuilt whenever they change. Without those keys, goTo would be
                    // called with values captured at an earlier composition. Targets beyond
                    // furthestState are dropped, so a checklist tap never moves past the furthest
                    // step reached.
                    goTo(step, capacityValue, trips, stepState, capacityState, historyState, furthestState, target)
                }
            }
        }
        // Left column: brand panel and step checklist, narrower on a
        // compact width.
        BrandPanel(
            steps = steps,
            index = stepState.intValue,
            furthest = furthestState.intValue,
            done = done,
            busy = launching,
            compact = compactHeight,
            onSelect = select,
            modifier = Modifier.width(if (compactWidth) BRAND_PANEL_COMPACT else BRAND_PANEL).fillMaxHeight(),
        )
        // Smaller gap between the panels on a compact width.
        Spacer(Modifier.width(if (compactWidth) Space.section else Space.page))
        // Right side: glass pane capped at [GLASS_MAX_WIDTH]; `widthIn(max …)`
        // lets it shrink on a narrow window.
        GlassPane(
            modifier = Modifier.weight(1f).widthIn(max = GLASS_MAX_WIDTH).fillMaxHeight(),
        ) {
            // Both compact flags go down because the parts inside react to different axes: the
            // body and navigation compact on height, the launch status on width.
            OnboardingScreenColumn(
                compact = compactWidth,
                short = compactHeight,
                current = step,
                launching = launching,
                carStepValid = carStepValid,
                carSteps = carSteps,
                stepState = stepState,
                capacityState = capacityState,
                capacityValue = capacityValue,
                historyState = historyState,
                trips = trips,
                furthestState = furthestState,
                currencyText = currencyText,
                acValue = acValue,
                dcValue = dcValue,
                tripModeState = tripModeState,
                customValue = customValue,
                themeMode = themeMode,
                onThemeMode = onThemeMode,
                main = main,
                capacityText = capacityText,
                storedCapacity = storedCapacity,
                currencyState = currencyState,
                acText = acText,
                acState = acState,
                dcText = dcText,
                dcState = dcState,
                customState = customState,
                steps = steps,
                chosenState = chosenState,
                launchState = launchState,
                locale = locale,
            )
        }
    }
}
