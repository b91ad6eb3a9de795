/*
 * Builds the display settings screen: a centred, scrolling column of feature cards for the
 * external widget, the instrument cluster, the HUD, voice and engine sound, each shown only when
 * the feature access allows it. State comes from StateFlows on FeaturesViewModel and
 * VoiceViewModel, collected with the lifecycle. User actions go back as calls on those view
 * models, mostly a settings copy with one field changed. DisplayScreen owns which cards are open
 * and opens some of them itself when a notice arrives or a permission is missing. Cluster window
 * geometry is edited as a local draft and committed on slider release or after a 250 ms pause.
 * Each dialog is driven by a saveable boolean in the composable that shows it.
 */
package dev.landarex.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.landarex.R
import dev.landarex.core.cluster.ClusterCalibration
import dev.landarex.core.cluster.ClusterPhase
import dev.landarex.core.cluster.ClusterTransport
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.core.present.VerdictTone
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.Destination
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.HudUi
import dev.landarex.ui.LaunchableApp
import dev.landarex.ui.LocalFeatures
import dev.landarex.ui.Navigator
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.components.AppPickerDialog
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.SettingChoice
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSlider
import dev.landarex.ui.components.SettingSwitch
import dev.landarex.ui.components.StatusChip
import dev.landarex.ui.components.ToggleRow
import dev.landarex.ui.components.ValueRow
import dev.landarex.ui.components.bottomFade
import dev.landarex.ui.components.snapTo
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.voice.VoiceUiState
import kotlinx.coroutines.delay
import dev.landarex.ui.components.SettingSubhead
import dev.landarex.ui.components.LinkRow
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.NoteTone
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.ui.text.Sayer

private const val PREVIEW_RATIO = 2.8f
/**
 * Options for the transport choice, in display order: false is the factory transport and true is
 * the extended (direct) one, as labelled by TransportRow.
 */
internal val MODES = listOf(false, true)

// Column of explained chips under a card; nothing is laid out for an empty list.
@Composable
internal fun CardChips(list: List<ChipSpec>) {
    if (list.isEmpty()) return
    Column(
        modifier = Modifier.padding(start = Space.gutter, top = Space.tight, end = Space.gutter),
    ) {
        for (spec in list) {
            ExplainedChip(spec)
        }
    }
}

private const val CARD_WIDGET = 0
private const val CARD_CLUSTER = 1
private const val CARD_HUD = 2
private const val CARD_VOICE = 3
private const val CARD_SOUND = 4
private val PREVIEW_MAX_WIDTH = 420.dp
private val PREVIEW_RADIUS = 18.dp
private val PREVIEW_INSET = 6.dp
private val PANEL_STROKE = 1.5.dp
private val MIN_WINDOW_RADIUS = 4.dp
private val GRID_STEP = 22.dp
private val GRID_STROKE = 1.dp
private val ROUTE_STROKE = 3.dp
private val WINDOW_STROKE = 2.dp
private const val GRID_ALPHA = 0.22f
private const val WINDOW_FILL = 0.16f
private const val GEOMETRY_STEP = 2
/**
 * Caps the page at 880 dp plus Space.section on each side; wider windows centre the column through
 * the Box below.
 */
private val PAGE_WIDTH = Space.section * 2 + 880.dp
private const val PERCENT = 100f
private const val CALIBRATION_SETTLE_MS = 250L

/**
 * Top-level display page; its card slots are fed by the collected UI states, and each card's
 * expanded flag is read from, and written back to, the shared `expanded` list.
 */
@Composable
fun DisplayScreen(
    features: FeaturesViewModel,
    navigator: Navigator,
    onOpenDiagnostics: () -> Unit,
    voiceVm: VoiceViewModel = hiltViewModel(),
) {
    // Each flow is collected with the lifecycle, so collection stops while the screen is below
    // STARTED and resumes with the latest value.
    val cluster by features.clusterUi.collectAsStateWithLifecycle()
    val hud by features.hudUi.collectAsStateWithLifecycle()
    val widget by features.widgetUi.collectAsStateWithLifecycle()
    val voice by voiceVm.ui.collectAsStateWithLifecycle()
    val engineSound by features.engineSoundUi.collectAsStateWithLifecycle()
    // launchable stays null until loadLaunchableApps has delivered a list; the cluster card and
    // the app picker get that null as it is.
    val launchable by features.launchableApps.collectAsStateWithLifecycle()

    // Indices of the open panels (0 = widget, 1 = cluster, 2 = HUD, 3 = voice, 4 = engine sound).
    // Survives recreation; collapsed by default.
    var expanded by rememberSaveable { mutableStateOf(emptyList<Int>()) }
    fun toggle(index: Int, open: Boolean) {
        // The index is removed before it is appended, so the list never holds duplicates. For
        // example, with [1, 3], toggle(1, true) gives [3, 1] and toggle(3, false) then gives [1].
        // Opening an index that is already open only moves it to the end.
        expanded = if (open) (expanded - index) + index else expanded - index
    }

    // Notify the model whenever this screen resumes or pauses.
    LifecycleResumeEffect(null) {
        // The null key means recomposition never restarts this effect. The pause callback also
        // runs when the screen leaves composition.
        // The widget permission can change outside the app, so it is checked again on every resume.
        features.refreshWidgetPermission()
        // Nothing has to be undone when the display screen pauses or leaves composition.
        onPauseOrDispose { }
    }

    // Auto-open the cluster panel when a service notice arrives.
    LaunchedEffect(cluster.notice) { if (cluster.notice != null) toggle(1, true) }

    // Auto-open the external-widget drawer while the widget is switched on without overlay
    // permission, so the card's grant prompt is visible.
    LaunchedEffect(widget.enabled, widget.overlayGranted) {
        // The effect restarts when either value changes. Enabling the widget without overlay
        // permission, or losing the permission while it is enabled, reopens the drawer even after
        // the user has closed it.
        if (widget.enabled && !widget.overlayGranted) toggle(0, true)
    }
    // Load the launchable apps once a section that picks apps is open or the cluster feature is
    // on; skipped when they are already loaded.
    val anyAppsNeeded = 1 in expanded || 0 in expanded || cluster.settings.featureOn
    // Keyed on the boolean, so the check runs only when the need flips. Closing and reopening a
    // panel while the list is still null asks for the apps again.
    LaunchedEffect(anyAppsNeeded) { if (anyAppsNeeded && launchable == null) features.loadLaunchableApps() }

    // The Box centres a column capped at PAGE_WIDTH, so on wide displays the cards don't stretch
    // edge to edge.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier
                .widthIn(max = PAGE_WIDTH)
                .fillMaxHeight()
                .padding(horizontal = LocalCarDimens.current.screenPadding),
        ) {
            ScreenHeader(
                title = stringResource(R.string.s_nav_display),
                modifier = Modifier.padding(start = Space.hair),
                gutter = Space.tight,
            )
            val scroll = rememberScrollState()
            // weight(1f) gives the scrolling part all the height left under the header. The
            // padding comes after verticalScroll, so the bottom space belongs to the scrolled
            // content and only shows at its end. The fade is drawn only while there is more to
            // scroll to.
            Column(
                Modifier
                    .weight(1f)
                    .bottomFade(scroll.canScrollForward, LocalCarDimens.current.fadeEdge)
                    .verticalScroll(scroll)
                    .padding(bottom = Space.page),
                verticalArrangement = Arrangement.spacedBy(Space.gap),
            ) {
                Text(
                    stringResource(R.string.s_display_intro),
                    modifier = Modifier.padding(start = Space.hair, bottom = Space.hair),
                    color = LocalCarColors.current.textSecondary,
                    style = LocalCarType.current.label.copy(fontWeight = FontWeight.Normal),
                )
                val access = LocalFeatures.current
                // Each card is shown only when the feature access allows it.
                if (access.widgetCard) {
                    WidgetCard(
                        ui = widget,
                        list = launchable,
                        model = features,
                        expanded = 0 in expanded,
                        onExpand = { toggle(0, it) },
                    )
                }
                if (access.clusterCard) {
                    // The cluster card receives navigation as callbacks, so it pushes destinations
                    // without holding the navigator.
                    ClusterCard(
                        ui = cluster,
                        apps = launchable,
                        vm = features,
                        expanded = 1 in expanded,
                        onExpandedChange = { toggle(1, it) },
                        onOpenDiagnostics = onOpenDiagnostics,
                        // The fit page and the colour editor open from the cluster card.
                        onOpenFit = { navigator.push(Destination.DashboardFit) },
                        onOpenColours = { mode: DriveLook, role: PaletteRole ->
                            navigator.push(Destination.DashboardColours(mode, role))
                        },
                    )
                }
                if (access.hudCard) {
                    // The HUD card takes its expanded state through the `highlighted` parameter.
                    HudCard(hud, features, highlighted = 2 in expanded, onChange = { toggle(2, it) })
                }
                if (access.voiceCard) {
                    VoiceCard(
                        voice,
                        voiceVm,
                        features,
                        cluster,
                        highlighted = 3 in expanded,
                        onChange = { toggle(3, it) },
                    )
                }
                if (access.engineSoundCard) {
                    // Engine sound reuses the widget's overlay permission state rather than its
                    // own.
                    EngineSoundCard(
                        ui = engineSound,
                        features = features,
                        overlayGranted = widget.overlayGranted,
                        expanded = 4 in expanded,
                        onExpandedChange = { toggle(4, it) },
                    )
                }
            }
        }
    }
}

// Status chip that opens a dialog explaining its verdict when tapped.
@Composable
private fun ExplainedChip(spec: ChipSpec) {
    // Each chip keeps its own dialog flag in saveable state, so an open explanation survives
    // recreation.
    val colors = LocalCarColors.current
    val expanded = rememberSaveable { mutableStateOf(false) }
    // The when has no else branch, so each VerdictTone value needs its own colour and icon here.
    val (tint, icon) = when (spec.tone) {
        VerdictTone.ACTIVE -> colors.success to CarIcons.granted
        VerdictTone.WORKING -> colors.primaryBright to CarIcons.info
        VerdictTone.FAILED -> colors.danger to CarIcons.problem
        VerdictTone.UNAVAILABLE -> colors.warning to CarIcons.attention
        VerdictTone.IDLE -> colors.textSecondary to CarIcons.info
    }
    StatusChip(
        text = spec.headline.said(),
        color = tint,
        icon = icon,
        onClick = { expanded.value = true },
    )
    // Both the dismiss request and the close button clear the same flag.
    if (expanded.value) {
        CarDialog(
            title = spec.headline.said(), body = saidAsSentence(spec.detail),
            icon = icon, tint = tint, onDismissRequest = { expanded.value = false },
            actions = {
                PrimaryButton(
                    text = stringResource(R.string.s_close),
                    onClick = { expanded.value = false },
                )
            },
        )
    }
}

@Composable
private fun ExtendedConsentDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Stateless: the caller decides what confirming does and hides the dialog in both callbacks,
    // so a dismissal changes nothing.
    CarDialog(
        title = stringResource(R.string.s_display_extended_title), icon = CarIcons.attention,
        tint = LocalCarColors.current.warning, onDismissRequest = onDismiss,
        body = stringResource(R.string.s_display_extended_body),
        actions = {
            GhostButton(
                stringResource(R.string.s_cancel),
                onClick = onDismiss,
            )
            PrimaryButton(
                text = stringResource(R.string.s_display_extended_enable),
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
    // The slider reports raw floats. Only the snapped, clamped whole number reaches onChange, so
    // the thumb settles at that value once the caller stores it, and the label formats the stored
    // value rather than the raw one.
    SettingSlider(
        title = stringResource(labelRes), value = value.toFloat(),
        onValueChange = { raw ->
            // Snap to a step of 2 counted from min, then clamp to the range.
            onChange(snapTo(raw, min, 2).coerceIn(min, max))
        },
        valueLabel = format(value), icon = icon, valueRange = min.toFloat()..max.toFloat(), onValueChangeFinished = onFinished,
    )
}

/**
 * Cluster feature card: the summary text, the on/off toggle, the transport choice, the key and app
 * rows, the options, the window geometry and the dashboard rows, plus the dialogs they open.
 */
@Composable
private fun ClusterCard(
    ui: ClusterUi,
    apps: List<LaunchableApp>?,
    vm: FeaturesViewModel,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenFit: () -> Unit,
    onOpenColours: (DriveLook, PaletteRole) -> Unit,
) {
    val sayer = rememberSayer()
    // Dialog flags are saveable, so an open learning dialog, app picker or consent dialog survives
    // recreation.
    var learnShown by rememberSaveable { mutableStateOf(false) }
    var appPickerShown by rememberSaveable { mutableStateOf(false) }
    // Consent asked before switching to the direct transport.
    var consentShown by rememberSaveable { mutableStateOf(false) }
    val s = ui.settings
    val on = s.featureOn
    val active = ui.status.phase != ClusterPhase.OFF
    // The toggle is offered when enabling is worthwhile or the feature is already on, so a running
    // feature can always be switched off.
    val offerToggle = ui.verdict.worthEnabling || on
    // A stub verdict is one not worth enabling or one that failed. It replaces the plain
    // description with the verdict headline.
    val offerStub = !ui.verdict.worthEnabling || ui.verdict.tone == VerdictTone.FAILED

    // Falls back to the raw package name when the app list isn't loaded yet (null) or doesn't
    // contain the target.
    val appLabel = apps?.firstOrNull { it.packageName == s.targetPackage }?.label
        ?: s.targetPackage
    // Says what the key is.
    val targetKey = buttonName(s.triggerKeyCode)
    // Feature on while the key filter isn't reported as connected.
    val acting = on && ui.keyFilterState != say(Wording.KEY_SERVICE_CONNECTED)

    // Direct transport, either chosen in the settings or forced by the car.
    val direct = s.transport == ClusterTransport.DIRECT
    // direct drives the selected option. forcedDirect only decides whether the transport row shows
    // while the feature is off.
    val forcedDirect = direct || ui.directForcedByCar

    FeatureCard(
        title = stringResource(R.string.s_display_cluster_title),
        description = when {
            ui.busy -> stringResource(R.string.s_working)
            active -> ui.verdict.headline.said()
            offerStub -> ui.verdict.headline.said()
            // The joined text is formatted in the sayer's locale with the app label first and the
            // key name second.
            on -> String.format(sayer.locale, stringResource(R.string.s_charging_join), appLabel, targetKey)
            else -> stringResource(R.string.s_display_cluster_desc)
        },
        icon = CarIcons.gauge,
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        live = on,
        descriptionColor = if (offerStub && !active) verdictInk(ui.verdict) else null,
        enabled = if (offerToggle) on else null,
        onEnabledChange = vm::setClusterFeature,
        toggleEnabled = !ui.busy,
    ) {
        // The working parts of the cluster feature, folded onto the same
        // card as its toggle above.
        ClusterSwitch(on, active, ui, onStart = vm::sendCluster, onStop = vm::recallCluster)

        // Shown when the feature is on or the car forces direct. In the forced case the selected
        // option still follows the saved transport.
        if (on || forcedDirect) {
            TransportRow(
                chosen = direct,
                onFast = { consentShown = true },
                // MIRROR is the transport this model has beside DIRECT.
                onDefault = { vm.updateSettings { it.copy(transport = ClusterTransport.MIRROR) } },
            )
        }
        // The remaining rows only make sense with the feature on, so they aren't composed while it
        // is off.
        if (on) {
            // The key filter's state.
            KeyClientRow(ui)

            StepDivider()

            // Tapping the key row only raises the flag; learning starts from inside the dialog
            // through onBegin.
            ClusterKeyRow(ui, targetKey, onLearn = { learnShown = true })

            StepDivider()

            // Locked while the feature is on and the key filter isn't connected.
            ValueRow(
                title = stringResource(R.string.s_display_app_title),
                value = appLabel,
                icon = CarIcons.apps,
                enabled = !acting,
                onClick = { appPickerShown = true },
            )

            // The card's on/off options, one switch per ClusterSettings flag.
            ClusterOptions(s, vm)

            StepDivider()
            SettingSubhead(stringResource(R.string.s_display_window))
            ClusterWindow(s.calibration, vm)

            // The dashboard rows get the fit and colour navigation callbacks handed to this card.
            ClusterDashboardRows(ui, vm, onOpenFit = onOpenFit, onOpenColours = onOpenColours)

            StepDivider()
            // The advanced card lives in the diagnostics view.
            LinkRow(stringResource(R.string.s_display_cluster_advanced), CarIcons.moreSettings, onOpenDiagnostics)
        }
    }

    // Confirming hides the dialog and then writes DIRECT. Dismissing leaves the stored transport
    // as it was.
    if (consentShown) {
        ExtendedConsentDialog(
            onConfirm = {
                consentShown = false
                vm.updateSettings { it.copy(transport = ClusterTransport.DIRECT) }
            },
            onDismiss = { consentShown = false },
        )
    }

    // The dialog is wired to the cluster-key learning calls; the voice trigger row wires the same
    // dialog to beginLearningVoice instead.
    if (learnShown) {
        LearnButtonDialog(
            ui = ui,
            onBegin = vm::beginLearning,
            onCancel = vm::cancelLearning,
            onEnableService = vm::enableKeyService,
            onRefresh = vm::refreshKeyFilterState,
            onDismiss = { learnShown = false },
        )
    }

    // Selecting an app stores its package name and closes the picker. The lambda's `s` is the
    // stored settings, not the `s` read above.
    if (appPickerShown) {
        AppPickerDialog(
            apps = apps,
            currentPackage = s.targetPackage,
            onDismiss = { appPickerShown = false },
            onSelect = {
                vm.updateSettings { s -> s.copy(targetPackage = it.packageName) }
                appPickerShown = false
            },
        )
    }
}

// ── The cluster card's rows (written from ClusterCard, their one caller) ─────────────────────

/** Sends the dashboard to the cluster while the feature is on and idle, else takes it back. */
@Composable
private fun ClusterSwitch(on: Boolean, active: Boolean, ui: ClusterUi, onStart: () -> Unit, onStop: () -> Unit) {
    // Nothing is composed while the feature is off.
    if (!on) return
    // While the phase isn't OFF the row offers to take the dashboard back. Otherwise it offers to
    // send it. Both buttons are disabled while busy.
    if (active) {
        SettingActionRow(
            title = stringResource(R.string.s_display_pause_short),
            buttonText = stringResource(R.string.s_display_pause_direct),
            onClick = onStop,
            description = stringResource(R.string.s_display_pause_help),
            enabled = !ui.busy,
            style = ActionStyle.GHOST,
        )
    } else {
        SettingActionRow(
            title = stringResource(R.string.s_display_cluster_title),
            buttonText = stringResource(R.string.s_dash_fit_send),
            onClick = onStart,
            enabled = !ui.busy,
            style = ActionStyle.PRIMARY,
        )
    }
}

/** Factory or extended (direct) transport; the extended choice asks for consent first. */
@Composable
private fun TransportRow(chosen: Boolean, onFast: () -> Unit, onDefault: () -> Unit) {
    // Selecting the option that is already chosen still calls its callback, so picking extended
    // again reopens the consent dialog.
    SettingChoice(
        title = stringResource(R.string.s_display_mode_title),
        options = MODES,
        selected = chosen,
        label = { stringResource(if (it) R.string.s_display_mode_extended else R.string.s_display_mode_factory) },
        onSelect = { fast -> if (fast) onFast() else onDefault() },
        description = stringResource(R.string.s_display_mode_help_text),
        icon = CarIcons.wholeCluster,
    )
}

/** The key filter's state, in the words the model gives it. */
@Composable
private fun KeyClientRow(ui: ClusterUi) {
    // Success tone only for the exact connected wording; every other state text is shown as a
    // warning.
    val connected = ui.keyFilterState == say(Wording.KEY_SERVICE_CONNECTED)
    SettingNote(ui.keyFilterState.said(), tone = if (connected) NoteTone.SUCCESS else NoteTone.WARNING)
}

/** The steering-wheel key that summons the cluster; a tap opens the learning dialog. */
@Composable
private fun ClusterKeyRow(ui: ClusterUi, targetKey: String, onLearn: () -> Unit) {
    // Until the key service reports connected, the row shows a not-running text in the warning
    // colour instead of the key name, but it can still be tapped to open the learning dialog.
    val serviceReady = ui.keyFilterState == say(Wording.KEY_SERVICE_CONNECTED)
    ValueRow(
        title = stringResource(R.string.s_display_button_title),
        value = if (!serviceReady) stringResource(R.string.s_display_button_not_running) else targetKey,
        icon = CarIcons.wheelButton,
        valueColor = if (!serviceReady) LocalCarColors.current.warning else null,
        onClick = onLearn,
    )
}

/** On/off options of the cluster, each writing one field of the settings. */
@Composable
private fun ClusterOptions(s: ClusterSettings, vm: FeaturesViewModel) {
    // Each switch passes a copy function to updateSettings, so only its own field changes and the
    // rest of the stored settings are kept.
    ToggleRow(
        title = stringResource(R.string.s_cluster_compositor_switch),
        checked = s.driveCompositor,
        onCheckedChange = { v -> vm.updateSettings { it.copy(driveCompositor = v) } },
        description = stringResource(R.string.s_display_compositor_help_text),
        icon = CarIcons.dashboard,
    )
    ToggleRow(
        title = stringResource(R.string.s_cluster_pause_switch),
        checked = s.pauseMirrorWhileCameraUp,
        onCheckedChange = { v -> vm.updateSettings { it.copy(pauseMirrorWhileCameraUp = v) } },
        description = stringResource(R.string.s_cluster_pause_note),
        icon = CarIcons.pauseOnCamera,
    )
    ToggleRow(
        title = stringResource(R.string.s_cluster_map_on_switch),
        checked = s.mapOnCluster,
        onCheckedChange = { v -> vm.updateSettings { it.copy(mapOnCluster = v) } },
        description = stringResource(R.string.s_cluster_map_on_switch_note),
        icon = CarIcons.mapOnCluster,
    )
    ToggleRow(
        title = stringResource(R.string.s_cluster_return_at_start),
        checked = s.returnAtStart,
        onCheckedChange = { v -> vm.updateSettings { it.copy(returnAtStart = v) } },
        description = stringResource(R.string.s_cluster_return_at_start_note),
        icon = CarIcons.returnAtStart,
    )
}

/** A section divider between the steps of the card. */
@Composable
private fun StepDivider() {
    // One shared divider, so the card's steps are separated the same way everywhere.
    SettingDivider()
}

/** A percentage as the sayer words it. */
private fun ClusterWindowPercent(sayer: Sayer, x: Int): String = sayer.of(Say.Amount(x.toDouble(), Measure.PERCENT))


@Composable
private fun ClusterWindow(calibration: ClusterCalibration, model: FeaturesViewModel) {
    // Window geometry editor: the preview and sliders show a local draft, and the model only sees
    // clamped values.
    val sayer = rememberSayer()
    // Live preview values; committed to the model on slider release or after a short pause.
    var draft by remember(calibration) { mutableStateOf(calibration) }
    // Reads the draft at call time and writes nothing when it still equals the model's value, for
    // example when a slider is released without moving.
    val commit = remember(calibration, model) {
        {
            if (draft != calibration) {
                model.applyCalibration(draft.clamped())
            }
        }
    }
    // Commits the live values once they have stayed unchanged for 250 ms.
    LaunchedEffect(draft) {
        if (draft != calibration) {
            delay(250)
            model.applyCalibration(draft.clamped())
        }
    }

    // The preview reads the draft, so it follows the thumbs before anything is committed. The
    // caption gives the width as a plain number and the height through the sayer.
    ClusterWindowPreview(
        widthPercent = draft.widthPercent,
        heightPercent = draft.heightPercent,
        acrossPercent = draft.xPercent,
        downPercent = draft.yPercent,
        zoomPercent = draft.contentScalePercent,
        caption = stringResource(
            R.string.s_display_preview_size,
            draft.widthPercent,
            sayer.of(Say.Amount(draft.heightPercent.toDouble(), Measure.PERCENT)),
        ),
        modifier = Modifier.padding(start = Space.gutter, top = Space.tight, end = Space.gutter, bottom = Space.tight),
    )

    val maxPercent = 100
    // Remembered per sayer, so all five sliders share one formatter instance across
    // recompositions.
    val percentLabel = remember(sayer) {
        { x: Int -> ClusterWindowPercent(sayer, x) }
    }
    // Width and height run from 20 to 100 percent, position from 0 to 100, and content size from
    // 50 to 150. Each onChange copies only its own field into the draft.
    GeometrySlider(
        icon = CarIcons.windowWidth,
        labelRes = R.string.s_cluster_width,
        value = draft.widthPercent,
        min = 20,
        max = maxPercent,
        format = percentLabel,
        onChange = remember(draft) { { value -> draft = draft.copy(widthPercent = value) } },
        onFinished = commit,
    )
    GeometrySlider(
        icon = CarIcons.windowHeight,
        labelRes = R.string.s_cluster_height,
        value = draft.heightPercent,
        min = 20,
        max = maxPercent,
        format = percentLabel,
        onChange = remember(draft) { { value -> draft = draft.copy(heightPercent = value) } },
        onFinished = commit,
    )
    GeometrySlider(
        icon = CarIcons.windowAcross,
        labelRes = R.string.s_cluster_x,
        value = draft.xPercent,
        min = 0,
        max = maxPercent,
        format = percentLabel,
        onChange = remember(draft) { { value -> draft = draft.copy(xPercent = value) } },
        onFinished = commit,
    )
    GeometrySlider(
        icon = CarIcons.windowDown,
        labelRes = R.string.s_cluster_y,
        value = draft.yPercent,
        min = 0,
        max = maxPercent,
        format = percentLabel,
        onChange = remember(draft) { { value -> draft = draft.copy(yPercent = value) } },
        onFinished = commit,
    )
    // Content size is the only slider that goes past 100, up to 150 percent.
    GeometrySlider(
        icon = CarIcons.contentSize,
        labelRes = R.string.s_cluster_content_size,
        value = draft.contentScalePercent,
        min = 50,
        max = 150,
        format = percentLabel,
        onChange = remember(draft) { { value -> draft = draft.copy(contentScalePercent = value) } },
        onFinished = commit,
    )
}

/**
 * The HUD gets a feature card: the verdict headline is the card's summary,
 * the speed-sign toggle sits inside the card while the HUD is enabled, and
 * the HUD note is shown in the details.
 */
@Composable
private fun HudCard(
    ui: HudUi,
    features: FeaturesViewModel,
    highlighted: Boolean,
    onChange: (Boolean) -> Unit,
) {
    // The toggle is offered when enabling is worthwhile or the HUD is already on. For example, off
    // and worthwhile gives a toggle with the plain description; off and not worthwhile gives no
    // toggle and a coloured verdict.
    val toggleable = ui.verdict.worthEnabling || ui.enabled
    // The verdict is shown unless the HUD is off while still worth enabling.
    val verdictShown = ui.enabled || !ui.verdict.worthEnabling

    FeatureCard(
        title = stringResource(R.string.s_settings_hud),
        description = if (verdictShown) ui.verdict.headline.said() else stringResource(R.string.s_display_hud_desc),
        icon = CarIcons.hud,
        expanded = highlighted,
        onExpandedChange = onChange,
        descriptionColor = if (verdictShown) verdictInk(ui.verdict) else null,
        live = ui.enabled,
        enabled = if (toggleable) ui.enabled else null,
        onEnabledChange = features::setHudEnabled,
    ) {
        // The speed-sign switch exists only while the HUD is enabled.
        if (ui.enabled) {
            ToggleRow(
                title = stringResource(R.string.s_hud_speed_sign),
                checked = ui.speedSignVisible,
                onCheckedChange = features::setSpeedSignVisible,
                description = stringResource(R.string.s_hud_speed_sign_note),
                icon = CarIcons.speedSign,
            )
        }
        // An idle verdict gets no chip.
        CardChips(
            listOfNotNull(
                ui.verdict.takeUnless { it.tone == VerdictTone.IDLE }?.let {
                    ChipSpec(it.headline, detail = it.detail, tone = it.tone)
                },
            ),
        )
        // The HUD note is shown whatever the HUD's state.
        SettingNote(stringResource(R.string.s_display_hud_note))
    }
}

// -- the overlay's opacity -------------------------------------------------------

@Composable
internal fun OpacitySlider(
    value: Float,
    enabled: Boolean,
    onChange: (Float) -> Unit,
) {
    // The level is held locally while dragging and reset whenever the stored value changes.
    val say = rememberSayer()
    var level by remember(value) { mutableFloatStateOf(value) }

    // The range is 0.3 to 1.0 and shown as a percentage, so 0.75 reads as 75 percent. onChange
    // fires only on release and only when the level differs from the stored value.
    SettingSlider(
        title = stringResource(R.string.s_widget_opacity),
        icon = CarIcons.opacity,
        value = level,
        onValueChange = { level = it },
        valueRange = 0.3f..1.0f,
        valueLabel = say.of(Say.Amount((level * 100f).toDouble(), Measure.PERCENT)),
        enabled = enabled,
        onValueChangeFinished = { if (level != value) onChange(level) },
    )
}

// -- the voice card --------------------------------------------------------------

@Composable
private fun VoiceCard(
    state: VoiceUiState,
    voice: VoiceViewModel,
    features: FeaturesViewModel,
    ui: ClusterUi,
    highlighted: Boolean,
    onChange: (Boolean) -> Unit,
) {
    // The permission result callback is empty. Switching on launches the RECORD_AUDIO request, and
    // setEnabled is called with the new value whatever the request returns; switching off launches
    // nothing.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    FeatureCard(
        title = stringResource(R.string.s_voice_setting_title),
        description = stringResource(voiceStatus(state)),
        icon = CarIcons.mic,
        expanded = highlighted,
        onExpandedChange = onChange,
        live = state.enabled,
        enabled = state.enabled,
        onEnabledChange = { on ->
            if (on) launcher.launch(Manifest.permission.RECORD_AUDIO)
            voice.setEnabled(on)
        },
    ) {
        // The same launcher goes into the card content, so its rows can request the permission
        // too.
        VoiceCardContent(state, voice, ui, features, launcher)
    }
}

// MARK: Голос

@Composable
internal fun VoiceChoiceSection(state: VoiceUiState, model: VoiceViewModel) {
    // Language choice, with the Armenian hearing section added only while Armenian is selected,
    // followed by the Russian voice choice over every RussianVoice entry.
    SettingDivider()
    SettingChoice(
        title = stringResource(R.string.s_voice_language_title),
        options = state.languages,
        selected = state.language,
        label = speechLanguageLabel,
        onSelect = remember(model) { model::setVoiceLanguage },
        description = stringResource(R.string.s_voice_language_subtitle),
        icon = CarIcons.mic,
    )
    SettingNote(stringResource(R.string.s_voice_language_note))
    if (state.language == SpeechLanguage.ARMENIAN) {
        ArmenianHearingSection(state.hearing, model)
    }

    SettingDivider()
    SettingChoice(
        title = stringResource(R.string.s_voice_voice_title),
        options = RussianVoice.entries,
        selected = state.russianVoice,
        label = russianVoiceLabel,
        onSelect = remember(model) { { voice: RussianVoice -> model.setRussianVoice(voice) } },
        description = stringResource(R.string.s_voice_voice_subtitle),
        icon = CarIcons.mic,
    )
    VoiceNoticesRow()
}

/**
 * With no commands nothing is shown, not even the divider.
 */
@Composable
internal fun VoiceCommandsSection(state: VoiceUiState, model: VoiceViewModel) {
    if (state.commands.isEmpty()) return
    SettingDivider()
    SettingNote(stringResource(R.string.s_voice_commands_title))
    // Each switch's callback is remembered per command toggle. Unavailable commands are disabled
    // and carry the unverified note.
    state.commands.forEach { toggle ->
        SettingSwitch(
            label = stringResource(voiceCommandLabel(toggle.command)),
            checked = toggle.on,
            onCheckedChange = remember(model, toggle) {
                { on: Boolean -> model.setVoiceCommand(toggle.command, on) }
            },
            enabled = toggle.available,
            description = if (!toggle.available) stringResource(R.string.s_voice_command_unverified) else null,
            icon = CarIcons.mic,
        )
    }
}

/**
 * Row for the voice trigger key. It reads the key code from the voice state but the key filter
 * state from the cluster UI, and keeps its own saveable learning flag.
 */
@Composable
internal fun VoiceTriggerRow(state: VoiceUiState, ui: ClusterUi, model: FeaturesViewModel) {
    val colors = LocalCarColors.current
    var learning by rememberSaveable { mutableStateOf(false) }
    val serviceReady = ui.keyFilterState == say(Wording.KEY_SERVICE_CONNECTED)
    val buttonLabel = buttonName(state.triggerKeyCode)
    SettingDivider()
    ValueRow(
        title = stringResource(R.string.s_voice_trigger_title),
        value = if (!serviceReady) stringResource(R.string.s_display_button_not_running) else buttonLabel,
        icon = CarIcons.wheelButton,
        valueColor = if (!serviceReady) colors.warning else null,
        onClick = { learning = true },
    )
    // Learning here starts through beginLearningVoice; cancelling, enabling the key service and
    // refreshing share the cluster card's calls.
    if (learning) {
        LearnButtonDialog(
            ui = ui,
            onBegin = model::beginLearningVoice,
            onCancel = model::cancelLearning,
            onEnableService = model::enableKeyService,
            onRefresh = model::refreshKeyFilterState,
            onDismiss = { learning = false },
        )
    }
}
