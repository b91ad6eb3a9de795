package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.landarex.R
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.core.present.VerdictTone
import dev.landarex.ui.Destination
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SettingSlider
import dev.landarex.ui.components.StatusChip
import dev.landarex.ui.components.snapTo
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.localCarColors

@Composable
fun DisplayScreen(
    model: FeaturesViewModel,
    navigator: Navigator,
    onBack: () -> Unit,
    voiceModel: VoiceViewModel = viewModel(),
) {
    val cluster by model.cluster.collectAsState()
    val hud by model.hud.collectAsState()
    val widget by model.widget.collectAsState()
    val voice by voiceModel.state.collectAsState()
    val engineSound by model.engineSound.collectAsState()
    val apps by model.launchableApps.collectAsState()

    // The widget permission can change outside the app, so it is checked again on every resume.
    LifecycleResumeEffect(Unit) {
        model.refreshWidgetPermission()
        // Nothing is held between resumes, so there is nothing to release on pause.
        onPauseOrDispose { }
    }

    // Indices of the sections that are currently opened.
    var openSections by remember { mutableStateOf(emptyList<Int>()) }
    // Any number of sections may be open together, and each section's index is fixed by its place
    // in the column below.
    fun toggle(index: Int, open: Boolean) {
        // distinct keeps each index at most once, which matters because list minus removes only
        // the first match; closing a section then removes it fully.
        openSections = if (open) (openSections + index).distinct() else openSections - index
    }

    // With several sections open the content can outgrow the screen, hence the scroll.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        DashboardStatusSection(
            model, cluster, hud, voice, engineSound, widget, apps,
            expanded = 0 in openSections, onExpandedChange = { toggle(0, it) })
        DFormSection(
            model, cluster, hud, widget,
            expanded = 1 in openSections, onExpandedChange = { toggle(1, it) },
            onOpenFit = { navigator.push(Destination.DashboardFit) },
            onPickColour = { mode: DriveLook, role: PaletteRole ->
                navigator.push(Destination.DashboardColours(mode, role))
            })
        DColorSection(
            model, cluster, hud, engineSound,
            expanded = 2 in openSections, onExpandedChange = { toggle(2, it) })
        DMenuSection(
            model, cluster,
            expanded = 3 in openSections, onExpandedChange = { toggle(3, it) })
        DReadoutsSection(
            model, cluster, hud, widget, voice, engineSound,
            expanded = 4 in openSections, onExpandedChange = { toggle(4, it) })
    }
}

// Status chip that opens a dialog explaining its verdict when tapped.
@Composable
private fun ExplainedChip(spec: ChipSpec) {
    val colors = localCarColors.current
    // Saveable, so an open explanation stays open when the activity is recreated.
    val expanded = rememberSaveable { mutableStateOf(false) }
    // As a value, this when must cover every VerdictTone, so a new tone will not compile until it
    // gets a colour and icon.
    val (tint, icon) = when (spec.tone) {
        VerdictTone.ACTIVE -> colors.success to CarIcons.granted
        VerdictTone.WORKING -> colors.primaryBright to CarIcons.info
        VerdictTone.FAILED -> colors.danger to CarIcons.problem
        VerdictTone.UNAVAILABLE -> colors.warning to CarIcons.attention
        VerdictTone.IDLE -> colors.textSecondary to CarIcons.info
    }
    StatusChip(
        labelSaid = spec.headline.said(),
        color = tint,
        icon = icon,
        onClick = { expanded.value = true },
    )
    if (expanded.value) {
        CarDialog(
            title = spec.headline.said(), detail = spec.detail.saidAsSentence(),
            icon = icon, titleColor = tint, onDismiss = { expanded.value = false },
            leading = {
                PrimaryButton(
                    label = stringResource(R.string.s_action_ok),
                    onClick = { expanded.value = false },
                )
            },
        )
    }
}

/**
 * Cancel and outside dismissal both go to onDismiss; only the enable button confirms.
 */
@Composable
private fun ExtendedConsentDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    CarDialog(
        title = stringResource(R.string.s_display_extended_title), icon = CarIcons.attention,
        titleColor = localCarColors.current.warning, onDismiss = onDismiss,
        detail = stringResource(R.string.s_display_extended_body),
        leading = {
            GhostButton(
                stringResource(R.string.s_cancel),
                onClick = onDismiss,
            )
            PrimaryButton(
                label = stringResource(R.string.s_display_extended_enable),
                onClick = onConfirm, size = ButtonSize.Regular,
            )
        },
    )
}

/** One geometry setting as a slider over whole numbers between [min] and [max]. */
@Composable
private fun GeometrySlider(
    icon: ImageVector, labelRes: Int, value: Int, min: Int, max: Int, format: (Int) -> String, onChange: (Int) -> Unit,
    onFinished: () -> Unit,
) {
    SettingSlider(
        label = stringResource(labelRes), value = value.toFloat(),
        onValueChange = { raw ->
            // Snap to a step of 2 counted from min, then clamp to the range.
            onChange(snapTo(raw, min, 2).coerceIn(min, max))
        },
        formatValue = format(value), icon = icon, valueRange = min.toFloat()..max.toFloat(), onChangeFinished = onFinished,
    )
}
