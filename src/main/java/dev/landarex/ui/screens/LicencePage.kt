/*
 * Renders a read-only licence screen in Compose from four view-model flows: status, gate state,
 * the share-car-status setting and feature access. LicencePage puts every row inside one
 * SectionCard whose trailing button starts a re-check. Private helpers map Validity, VinState and
 * LicencePlan values to string resources. Line draws a label beside a right-aligned value, and
 * date and dateTime turn epoch seconds into text for the user's locale. Most licence rows appear
 * only when the status carries claims, while the VIN rows, last-check row and failure text come
 * straight from the status.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.R
import dev.landarex.core.licence.CheckFailure
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.LicenceFeature
import dev.landarex.core.licence.LicencePlan
import dev.landarex.core.licence.Validity
import dev.landarex.core.licence.VinState
import dev.landarex.ui.featureName
import dev.landarex.ui.components.LabelBesideValue
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.components.SettingSwitch
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

import java.text.DateFormat
import java.util.Date

/**
 * The licence page — read-only.
 *
 * Shows the licence status, plan, expiry, customer, key hint, features and
 * the VIN the licence is tied to, with one re-check button beside the status
 * it refreshes.
 */
@Composable
fun LicencePage(
    model: LicenceViewModel = hiltViewModel(),
) {
    // Each flow is collected only while the lifecycle is at least STARTED, so the page recomposes
    // whenever any of these four values changes.
    val status by model.status.collectAsStateWithLifecycle()
    val gateState by model.gateState.collectAsStateWithLifecycle()
    val shareCarStatus by model.shareCarStatus.collectAsStateWithLifecycle()
    val access by model.features.collectAsStateWithLifecycle()
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    // When this is null, the plan, valid-until, key and features rows are all skipped, leaving
    // status, customer, VIN and last-check rows.
    val claims = status.validity.claimsOrNull

    // While status.checking is true the button shows the checking label and is disabled, so this
    // page cannot start a second check on top of a running one.
    SectionCard(
        title = stringResource(R.string.l_settings_licence),
        note = stringResource(R.string.l_page_note),
        trailing = {
            PrimaryButton(
                text = stringResource(
                    if (status.checking) R.string.l_checking else R.string.l_check_now,
                ),
                onClick = model::checkNow,
                icon = CarIcons.refresh,
                enabled = !status.checking,
            )
        },
    ) {
        // The warning callout appears for this one gate state only; every other state shows
        // nothing here.
        if (gateState == GateState.OPEN_UNTIL_PARKED) {
            Callout(icon = CarIcons.attention, color = colors.warning) {
                Text(
                    stringResource(R.string.l_pending_lock),
                    style = type.body,
                    color = colors.textPrimary,
                )
            }
        }

        // ---- The licence itself ---------------------------------
        Column(
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Space.tight),
        ) {
            Line(
                label = stringResource(R.string.l_page_status),
                value = stringResource(statusWords(status.validity)),
            )
            // A plan this build does not know is shown as the server sent it.
            val wirePlan = claims?.plan
            if (wirePlan != null) {
                // ofWire gives a nullable plan, and the elvis below falls back to the raw wire
                // string when it returns null.
                val plan = LicencePlan.ofWire(wirePlan)
                Line(
                    label = stringResource(R.string.l_page_plan),
                    value = plan?.let { stringResource(planWords(it)) }
                        ?: wirePlan,
                )
            }
            if (claims != null) {
                // A null expiry is read as a licence that never ends, so the lifetime wording is
                // shown instead of a date.
                Line(
                    label = stringResource(R.string.l_page_valid_until),
                    value = claims.licenceExpiresAt?.let { date(it, sayer.locale) }
                        ?: stringResource(R.string.l_lifetime),
                )
            }
            // The customer row depends only on the status, not on the claims, so it can show even
            // when claims are absent.
            status.customer?.let {
                Line(stringResource(R.string.l_page_customer), it)
            }
            if (claims != null) {
                // The key hint is passed as a format argument into the l_key_hint string rather
                // than shown bare.
                Line(
                    label = stringResource(R.string.l_page_key),
                    value = stringResource(R.string.l_key_hint, claims.keyHint),
                )
            }

            // ---- Features -------------------------------------------
            if (claims != null) {
                // Walking LicenceFeature.entries instead of the claimed set keeps the names in
                // enum declaration order, whatever order the claims list them in.
                val names = LicenceFeature.entries
                    .filter { it in claims.features.features }
                    .map { stringResource(featureName(it)) }

                Line(
                    label = stringResource(R.string.l_page_features),
                    value = if (names.isEmpty()) {
                        // An empty feature list shows the "none" wording rather than a blank
                        // value.
                        stringResource(R.string.l_features_none)
                    } else {
                        names.joinToString(", ")
                    },
                )
            }
            // This note depends on feature access, not on the claims, so it can appear with no
            // claims present.
            if (access.waitingForPark) {
                Text(
                    stringResource(R.string.l_features_wait_for_park),
                    style = type.label,
                    color = colors.textSecondary,
                )
            }
            // The safe-call chain with == true treats missing claims the same as a licence without
            // VOICE.
            if (claims?.features?.features?.contains(LicenceFeature.VOICE) == true) {
                Text(
                    stringResource(R.string.s_ai_tier_premium),
                    style = type.label,
                    color = colors.textSecondary,
                )
            }
            if (claims?.features?.features?.contains(LicenceFeature.REMOTE) == true) {
                Text(
                    stringResource(R.string.l_remote_limit),
                    style = type.label,
                    color = colors.textSecondary,
                )
            }

            // ---- The car it was bought for --------------------------
            HorizontalDivider(color = colors.border)

            // The VIN row is left out when the status holds no VIN.
            status.vin?.let { Line(stringResource(R.string.l_page_vin), it) }
            // A VIN typed in by hand gets its own wording.
            status.vinSource?.let { source ->
                Line(
                    label = stringResource(R.string.l_page_vin_source),
                    value = if (source == "manual") {
                        // Only the exact value "manual" gets translated wording; any other source
                        // string is shown verbatim.
                        stringResource(R.string.l_vin_source_manual)
                    } else {
                        source
                    },
                )
            }
            status.vinState?.let {
                Line(
                    label = stringResource(R.string.l_page_vin_check),
                    value = stringResource(vinStateWords(it)),
                )
            }
            // This row is always present: a null last-success time shows the "never" wording,
            // otherwise a medium date with a short time.
            Line(
                label = stringResource(R.string.l_page_last_check),
                value = status.lastSuccessSeconds?.let { dateTime(it, sayer.locale) }
                    ?: stringResource(R.string.l_never),
            )
        }

        // ---- Why the last check failed --------------------------
        // Only after a failure, and only in the app's own wording.
        status.lastFailure?.let { failure ->
            val message = when (failure) {
                // The when is used as an expression, so it must cover every CheckFailure, and a
                // new failure kind will not compile until it has a message here.
                CheckFailure.NO_INTERNET ->
                    stringResource(R.string.l_check_failed_no_internet)
                CheckFailure.RATE_LIMITED ->
                    stringResource(R.string.l_check_failed_rate_limited)
                // A missing failure status is shown as "0", so the text never carries an empty
                // code; a stored status of 503 would be formatted as "503".
                CheckFailure.SERVER_ERROR ->
                    stringResource(
                        R.string.l_check_failed_server,
                        (status.lastFailureStatus ?: 0).toString(),
                    )
                CheckFailure.ANSWER_NOT_VERIFIED ->
                    stringResource(R.string.l_check_failed_not_verified)
            }
            // The failure message sits below the details and uses the same secondary label style
            // as the notes above.
            Text(message, style = type.label, color = colors.textSecondary)
        }

        // ---- Sharing the car status -----------------------------
        if (access.carStatusSetting) {
            // The divider and switch appear together only when access allows the car-status
            // setting.
            HorizontalDivider(color = colors.border)
            // The checked state comes from the collected flow, so the switch shows the stored
            // value and changes only after setShareCarStatus updates it.
            SettingSwitch(
                label = stringResource(R.string.l_share_car_status),
                checked = shareCarStatus,
                onCheckedChange = model::setShareCarStatus,
                description = stringResource(R.string.l_share_car_status_note),
            )
        }
    }
}

/** The string resource naming the licence status. */
private fun statusWords(validity: Validity): Int = when (validity) {
    is Validity.Valid -> R.string.l_status_active
    is Validity.NeedsOnlineCheck -> R.string.l_status_needs_check
    else -> R.string.l_status_not_active
}

/**
 * There is no else branch, so adding a VinState without mapping it here stops the build.
 */
private fun vinStateWords(state: VinState): Int = when (state) {
    VinState.READ_FROM_CAR -> R.string.l_vin_state_read
    VinState.PROVISIONAL -> R.string.l_vin_state_provisional
    VinState.VERIFIED -> R.string.l_vin_state_verified
    VinState.MISMATCH -> R.string.l_vin_state_mismatch
    VinState.CAR_CHANGED -> R.string.l_vin_state_changed
}

/** A word for the plan. */
private fun planWords(plan: LicencePlan): Int = when (plan) {
    // STANDARD is the only branch; a new LicencePlan needs a wording here before this compiles.
    LicencePlan.STANDARD -> R.string.l_plan_standard
}

/**
 * The label goes on the left in secondary colour, and the value is end-aligned in the strong style
 * across the full width.
 */
@Composable
private fun Line(
    label: String,
    value: String,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    LabelBesideValue(Space.gap, Space.hair, Modifier.fillMaxWidth()) {
        Text(label, style = type.body, color = colors.textSecondary)
        Text(
            value,
            style = type.bodyStrong,
            color = colors.textPrimary,
            textAlign = TextAlign.End,
        )
    }
}

/** The timestamps shown here are in seconds since the epoch. */
private const val MILLIS = 1000L

/**
 * Seconds are scaled to milliseconds for Date, so 1_000 seconds becomes 1_000_000 ms, then
 * formatted as a long date with no time.
 */
private fun date(epochSeconds: Long, locale: java.util.Locale): String =
    DateFormat.getDateInstance(DateFormat.LONG, locale).format(Date(epochSeconds * MILLIS))

/**
 * Uses medium date and short time styles; a new DateFormat is built on each call, so there is no
 * formatter shared between calls.
 */
private fun dateTime(epochSeconds: Long, locale: java.util.Locale): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale)
        .format(Date(epochSeconds * MILLIS))
