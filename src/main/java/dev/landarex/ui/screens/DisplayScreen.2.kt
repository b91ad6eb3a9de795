package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.cluster.ClusterPhase
import dev.landarex.core.cluster.ClusterTransport
import dev.landarex.core.present.VerdictTone
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LaunchableApp
import dev.landarex.ui.components.AppPickerDialog
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors

@Composable
private fun ClusterCard(
    ui: ClusterUi,
    apps: List<LaunchableApp>?,
    vm: FeaturesViewModel,
    tick: Boolean,
    onTap: (Boolean) -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onKey: (Int, Int) -> Unit,
) {
    val tokens = LocalCarColors.current
    val sayer = rememberSayer()
    // rememberSaveable keeps the dialog flags across configuration changes, so an open dialog
    // reopens after recreation.
    var learnShown by rememberSaveable { mutableStateOf(false) }
    var appPickerShown by rememberSaveable { mutableStateOf(false) }
    // Consent asked before switching to the direct transport.
    var consentShown by rememberSaveable { mutableStateOf(false) }
    val s = ui.settings
    val on = s.featureOn
    val active = ui.status.phase != ClusterPhase.OFF
    // The toggle stays offered while the feature is on, so it can still be switched off after the
    // verdict stops recommending it. Otherwise no checked value is passed.
    val offerToggle = ui.verdict.worthEnabling || on
    // The stub is offered when the verdict does not recommend enabling the feature, or when it
    // failed. In that case the headline replaces the description and the switch is tinted by the
    // verdict unless the feature is running.
    val offerStub = !ui.verdict.worthEnabling || ui.verdict.tone == VerdictTone.FAILED

    // Falls back to the raw package name while apps is null or the package is not in the list.
    val appLabel = apps?.firstOrNull { it.packageName == s.targetPackage }?.label
        ?: s.targetPackage
    // Says what the key is.
    val targetKey = buttonName(s.triggerKeyCode)
    // Feature on while the key filter isn't reported as connected.
    val acting = on && ui.keyFilterState != say(Wording.KEY_SERVICE_CONNECTED)

    // Direct transport, either chosen in the settings or forced by the car.
    val direct = s.transport == ClusterTransport.DIRECT
    val forcedDirect = direct || ui.directForcedByCar

    FeatureCard(
        title = stringResource(R.string.s_display_cluster_title),
        blurb = when {
            // Order matters: busy wins over everything, then a running or stubbed feature shows
            // the verdict headline. The app and key summary shows only when the feature is on,
            // idle and not stubbed.
            ui.busy -> stringResource(R.string.s_working)
            active -> ui.verdict.headline.said()
            offerStub -> ui.verdict.headline.said()
            on -> String.format(sayer.locale, stringResource(R.string.s_charging_join), appLabel, targetKey)
            else -> stringResource(R.string.s_display_cluster_desc)
        },
        icon = CarIcons.gauge,
        tick = tick,
        onTap = onTap,
        lit = on,
        checked = if (offerToggle) on else null,
        enabled = !ui.busy,
        checkColor = if (offerStub && !active) verdictInk(ui.verdict) else null,
        onCheckedChange = vm::setClusterFeature,
        body = {
            // The working parts of the cluster feature, folded onto the same
            // card as its toggle above.
            ClusterSwitch(on, active, ui, s, vm, onStart, onStop)

            if (forcedDirect) {
                TransportRow(
                    chosen = direct,
                    onFast = { consentShown = true },
                    onDefault = { vm.updateSettings { it.copy(transport = ClusterTransport.STANDARD) } },
                )
            }
            if (on) {
                // The key filter's state.
                KeyClientRow(ui)

                StepDivider()

                StepLabel(stringResource(R.string.s_which_key), Modifier.padding(bottom = 10.dp))
                ClusterKeyRow(ui, vm, targetKey, onLearn = { learnShown = true }, onKey = onKey)

                StepDivider()

                // The channel that delivers the interception.
                StepLabel(stringResource(R.string.s_clusterkey_client_channel))
                MonoText(
                    s.keyChannel.labelText(), color = tokens.textSecondary,
                    modifier = Modifier.padding(bottom = 10.dp),
                )
                ClusterKeyMatch(ui, vm, state = ui.keyFilterState)

                // Locked while the feature is on and the key filter isn't connected.
                KeyChannelCard(s, vm, enabled = !acting)

                StepDivider()

                MonoText(stringResource(R.string.s_pick_app), color = tokens.textSecondary)
                Spacer(Modifier.height(6.dp))
                Button(
                    onClick = { appPickerShown = true },
                    enabled = !acting,
                ) { MonoText(appLabel) }
            }
        },
    )

    // Dismissing leaves the transport unchanged. Only confirming writes DIRECT.
    if (consentShown) {
        ExtendedConsentDialog(
            onConfirm = {
                consentShown = false
                vm.updateSettings { it.copy(transport = ClusterTransport.DIRECT) }
            },
            onDismiss = { consentShown = false },
        )
    }

    if (learnShown) {
        LearnButtonDialog(
            ui = ui,
            onBeginLearning = vm::beginLearning,
            onCancelLearning = vm::cancelLearning,
            onEnableService = vm::enableKeyService,
            onRefreshState = vm::refreshKeyFilterState,
            onDismiss = { learnShown = false },
        )
    }

    // A pick saves the package first, then closes the picker. Dismissing saves nothing.
    if (appPickerShown) {
        AppPickerDialog(
            apps = apps,
            current = s.targetPackage,
            onDismiss = { appPickerShown = false },
            onPick = {
                vm.updateSettings { s -> s.copy(targetPackage = it.packageName) }
                appPickerShown = false
            },
        )
    }
}
