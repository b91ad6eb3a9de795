/*
 * Renders the final onboarding summary as rows separated by dividers. Each row gets its click
 * handler from go for the step it describes. The language and background rows always appear. The
 * permissions, car, capacity, tariffs and trip rows appear only when carSteps is true. go may
 * return null, and that null is passed through as onClick unchanged.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons

/** Сводка настроек на последнем шаге: каждая строка ведёт к своему шагу. */
@Composable
internal fun DoneStepSummary(
    language: AppLanguage,
    go: (OnboardingStep) -> (() -> Unit)?,
    carSteps: Boolean,
    granted: Int,
    c: CarColors,
    interactive: Boolean,
    chosen: CarEntry?,
    capacityText: String?,
    ac: String,
    dc: String,
    currency: String,
    tripMode: Int,
    custom: String,
    sayer: Sayer
) {
    val icons = CarIcons
    SummaryRow(
        icons.language,
        stringResource(R.string.s_settings_language),
        stringResource(language.label),
        onClick = go(OnboardingStep.LANGUAGE)
    )
    // This divider exists only together with the permissions row. Without carSteps, the language
    // row goes straight to the divider before the background row.
    if (carSteps) SummaryDivider()
    if (carSteps) {
        SummaryRow(
            icon = icons.permissions,
            label = stringResource(R.string.s_onboard_step_permissions),
            value = if (granted == 2) {
                stringResource(R.string.s_onboard_perm_all)
            } else {
                stringResource(R.string.s_onboard_perm_summary, granted, 2)
            },
            valueColor = if (granted == 2) c.success else c.warning,
            tint = if (granted == 2) c.success else c.warning,
            onClick = go(OnboardingStep.PERMISSIONS),
            action = if (granted < 2 && interactive) {
                stringResource(R.string.s_onboard_allow)
            } else {
                null
            }
        )
    }
    SummaryDivider()
    SummaryRow(
        icons.power,
        stringResource(R.string.s_onboard_step_background),
        stringResource(R.string.s_onboard_summary_background),
        onClick = go(OnboardingStep.BACKGROUND)
    )
    if (carSteps) {
        SummaryDivider()
        SummaryRow(
            icons.vehicle,
            stringResource(R.string.s_onboard_your_car),
            chosen?.name ?: stringResource(R.string.s_onboard_car_not_chosen),
            valueColor = if (chosen == null) c.textSecondary else c.textPrimary,
            onClick = go(OnboardingStep.CAR)
        )
        SummaryDivider()
        SummaryRow(
            icons.charged,
            stringResource(R.string.s_capacity_title),
            capacityText?.let { sayer.withUnit(it, Measure.KWH) } ?: stringResource(R.string.s_onboard_not_set),
            onClick = go(OnboardingStep.CAR)
        )
        SummaryDivider()
        SummaryRow(
            icons.cost,
            stringResource(R.string.s_onboard_tariffs),
            stringResource(
                R.string.s_onboard_tariffs_value,
                ac,
                dc,
                Units.currencySign(currency)
            ),
            onClick = go(OnboardingStep.CAR)
        )
        SummaryDivider()
        // tripMode 1 selects the DC text, and 2 shows the custom amount with the currency sign.
        // Any other value, 0 included, falls back to the home text.
        val tripValue = when (tripMode) {
            1 -> stringResource(R.string.s_onboard_trip_value_dc)
            2 -> stringResource(R.string.s_onboard_trip_value_custom, custom, Units.currencySign(currency))
            else -> stringResource(R.string.s_onboard_trip_value_home)
        }
        // The capacity, tariffs and trip rows all route to the CAR step, where CarStepContent
        // shows these settings.
        SummaryRow(
            icons.route,
            stringResource(R.string.s_onboard_trip_cost_short),
            tripValue,
            onClick = go(OnboardingStep.CAR)
        )
    }
}
