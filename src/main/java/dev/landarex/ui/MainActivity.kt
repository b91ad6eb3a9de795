/*
 * Hosts the app's single Android activity and the Compose shell it draws. MainActivity reads the
 * licence gate's state and features, then shows either the activation screen or AppShell, passing
 * the features down through LocalFeatures. AppShell picks one view in a fixed order: onboarding,
 * then the full-screen diagnostics report, then the no-features page, and otherwise the side-rail
 * shell with its current screen and dialogs. The theme mode lives in Compose state and is written
 * back to ThemePrefs whenever it is changed. SystemBarIcons applies the edge-to-edge bar style
 * again each time the wanted icon lightness changes.
 */
package dev.landarex.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.AndroidEntryPoint
import dev.landarex.R
import dev.landarex.core.helper.SelfTestReport
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.start.StartSignal
import dev.landarex.debug.CarStatusDebug
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.platform.GmsCoreBatteryExemption
import dev.landarex.service.ProcessLifetime
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.LocalLink
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.ScreenTransition
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.components.contentSurface
import dev.landarex.ui.screens.ActivationScreen
import dev.landarex.ui.screens.CarTextsCard
import dev.landarex.ui.screens.CarTextsDialog
import dev.landarex.ui.screens.ClusterAdvancedCard
import dev.landarex.ui.screens.HeadUnitLanguageExperimentCard
import dev.landarex.ui.screens.OnboardingScreen
import dev.landarex.ui.screens.ProfileSetupDialog
import dev.landarex.ui.screens.SelfStartReminderDialog
import dev.landarex.ui.screens.VehicleControlsCard
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LandaRexTheme
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.ThemeMode
import dev.landarex.ui.text.said
import dev.landarex.update.UpdateManager
import javax.inject.Inject

/**
 * The app's single activity. It claims the process lifetime as opened by hand, and shows either
 * the activation screen or, once the licence gate allows the main interface, the [AppShell]
 * under [LandaRexTheme].
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills these fields during super.onCreate, so nothing may read them before that call;
     * onResume is the only place that uses three of them.
     */
    @Inject lateinit var lifetime: ProcessLifetime
    @Inject lateinit var licence: LicenceManager
    @Inject lateinit var gate: LicenceGate
    @Inject lateinit var updates: UpdateManager
    @Inject lateinit var gmsCore: GmsCoreBatteryExemption

    // Applies the user's chosen app language to the activity's context.
    override fun attachBaseContext(newBase: Context) {
        // The language choice is read through newBase because attachBaseContext runs before the
        // activity has a context of its own to read preferences from.
        super.attachBaseContext(newBase.withAppLanguage(LanguagePrefs(newBase).choice))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every activity creation, so a recreated activity, for example after
        // rotation, claims the lifetime again.
        lifetime.claim(StartSignal.OPENED_BY_HAND)

        // The prefs object is read once to seed the theme state below, and applyMode writes each
        // new choice back to it.
        val themePrefs = ThemePrefs(this)
        // This sets the default bar styles; SystemBarIcons later calls enableEdgeToEdge again with
        // explicit transparent styles.
        enableEdgeToEdge()

        setContent {
            // This is plain remember, not saveable: after recreation the mode is read from prefs
            // again, which still holds the last choice because applyMode writes both places.
            val mode = remember { mutableStateOf(themePrefs.mode) }
            val state by gate.state.collectAsStateWithLifecycle()
            val features by gate.features.collectAsStateWithLifecycle()
            // The activation screen shows while the gate is locked, until the user continues past it.
            val roadSeen = rememberSaveable { mutableStateOf(state == GateState.LOCKED) }
            // The effect reruns on each state change. Traced: if the gate starts locked, roadSeen
            // is true and activation shows; when the gate unlocks, roadSeen stays true until
            // onDone clears it. If the gate starts unlocked, the main interface shows at once.
            LaunchedEffect(state) { if (state == GateState.LOCKED) roadSeen.value = true }
            LandaRexTheme(mode.value.isDark(isSystemInDarkTheme())) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // The main interface needs both flags. Any gate state that does not allow
                    // MAIN_INTERFACE falls through to the activation screen, even when roadSeen is
                    // false.
                    if (!roadSeen.value && gate.allows(GatedEntry.MAIN_INTERFACE)) {
                        CompositionLocalProvider(LocalFeatures provides features) {
                            val currentMode = mode.value
                            // Keying on themePrefs keeps one lambda instance across
                            // recompositions, so AppShell does not get a new callback each time.
                            val applyMode: (ThemeMode) -> Unit = remember(themePrefs) {
                                { chosen ->
                                    themePrefs.mode = chosen
                                    mode.value = chosen
                                }
                            }
                            AppShell(themeMode = currentMode, onThemeMode = applyMode)
                        }
                    } else {
                        // The activation screen always asks for light icons, whatever theme mode
                        // is chosen.
                        SystemBarIcons(lightIcons = true)
                        // A remembered lambda gives the activation screen a stable callback;
                        // calling it is the only place that clears roadSeen.
                        ActivationScreen(onDone = remember(roadSeen) { { roadSeen.value = false } })
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checks licence, updates and the GMS battery exemption on every return to the foreground.
        licence.onForeground()
        updates.onForeground()
        gmsCore.onForeground()
    }
}

/**
 * This is the share of the diagnostics body given to the upper column: with a maxHeight of 800dp,
 * the extras and self-test may take up to 480dp.
 */
private const val ABOVE_THE_DUMP = 0.60f

/**
 * Lays out a header with send, self-test and close buttons, a height-capped scrolling column for
 * extras and the self-test card, and below it the selectable monospace report. The self-test
 * button is disabled while a run is in progress, so a second tap cannot start another run.
 */
@Composable
private fun FullScreenDump(
    title: String,
    report: String,
    selfTest: SelfTestReport?,
    selfTestRunning: Boolean,
    onRunSelfTest: () -> Unit,
    onSendToSupport: () -> Unit,
    onClose: () -> Unit,
    extras: @Composable () -> Unit = {},
) {
    val dim = LocalCarDimens.current
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(dim.screenPadding),
        verticalArrangement = Arrangement.spacedBy(dim.gap),
    ) {
        ScreenHeader(
            title = title,
            detail = stringResource(R.string.s_diagnostics_privacy),
            trailing = {
                SecondaryButton(stringResource(R.string.s_support_send), onSendToSupport, icon = CarIcons.backup)
                SecondaryButton(
                    text = stringResource(if (selfTestRunning) R.string.s_working else R.string.s_diagnostics_self_test),
                    onClick = onRunSelfTest,
                    enabled = !selfTestRunning,
                )
                SecondaryButton(stringResource(R.string.s_close), onClose)
            },
        )
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // Extra cards and the self-test result take at most this share of the height; the dump gets the rest.
            val aboveMax = maxHeight * ABOVE_THE_DUMP
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(dim.gap)) {
                // heightIn sets only a maximum, so short extras shrink this column and the report
                // below gains the unused height.
                Column(
                    Modifier
                        .heightIn(max = aboveMax)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(dim.gap),
                ) {
                    extras()
                    selfTest?.let { SelfTestSummaryCard(it) }
                }
                // weight(1f) gives the report whatever the upper column leaves, and the selection
                // container lets the text be copied.
                SelectionContainer(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) {
                    // This scroll state is separate from the upper column's, so each region
                    // scrolls on its own.
                    Box(Modifier.verticalScroll(rememberScrollState())) {
                        Text(
                            report,
                            color = LocalCarColors.current.textMuted,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                }
            }
        }
    }
}

/** The self-test's account as a card under the diagnostics header. */
@Composable
private fun SelfTestSummaryCard(report: SelfTestReport) {
    SectionCard(
        stringResource(R.string.s_diagnostics_self_test_title),
        stringResource(R.string.s_diagnostics_self_test_note),
    ) {
        SelfTestContent(report)
    }
}

/** The report's lines, one text line each, in the order the report gives them. */
@Composable
internal fun SelfTestContent(report: SelfTestReport) {
    // report.said() supplies the lines and said(line) turns each one into the shown string; a
    // report with no lines leaves the card body empty.
    report.said().forEach { line ->
        Text(said(line), color = LocalCarColors.current.textSecondary, fontFamily = FontFamily.Monospace)
    }
}

/**
 * Decides what fills the screen once the gate allows the main interface. The view models default
 * to Hilt instances, and the same main view model serves onboarding, diagnostics, the no-features
 * page and the shell. Each early branch returns, so nothing after it is composed, including the
 * later dialogs.
 */
@Suppress("LongParameterList")
@Composable
fun AppShell(
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
    vm: MainViewModel = hiltViewModel(),
    tripsVm: TripsViewModel = hiltViewModel(),
    featuresVm: FeaturesViewModel = hiltViewModel(),
    voiceVm: VoiceViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    val prefs = remember { OnboardingPrefs(ctx) }
    // Onboarding completion is read once here. onFinished saves it to prefs before changing this
    // state, so a recreated shell does not show onboarding again.
    var onboarded by remember { mutableStateOf(prefs.completed) }

    // Only the top-level destinations the car's features unlock are offered;
    // if the selected one is no longer among them, jump to the first.
    val features = LocalFeatures.current
    val navigator = rememberNavigator()
    // A top-level destination is kept only when its rail entry is among the features' rail set.
    // For example, features that unlock two rails leave two sections.
    val sections = Destination.TOP_LEVEL.filter { it.rail in features.rail }
    LaunchedEffect(sections) {
        // The effect is keyed on the filtered list, so the check runs again whenever the feature
        // set changes which sections are offered.
        if (sections.none { it == navigator.topLevel }) navigator.select(sections.first())
    }

    // The system back gesture walks back the detail-screen stack instead of exiting.
    BackHandler(enabled = onboarded && navigator.canGoBack) { navigator.back() }

    val report by vm.diagnosticsText.collectAsStateWithLifecycle()
    val clusterLink by vm.link.collectAsStateWithLifecycle()

    val shellCtx = LocalContext.current
    val shellPrefs = remember { ShellPrefs(shellCtx) }
    // The collapsed state is seeded from ShellPrefs once, and onCollapsedChange below updates both
    // the state and the prefs.
    var railCollapsed by remember { mutableStateOf(shellPrefs.railCollapsed) }

    // Status-bar icons: light during onboarding, otherwise following the palette's dark flag.
    SystemBarIcons(lightIcons = !onboarded || LocalCarColors.current.dark)

    // When nothing is left for this car, onboarding is skipped even if it was never completed, and
    // the diagnostics or no-features branch runs instead.
    if (!onboarded && !features.nothingLeft) {
        OnboardingScreen(
            main = vm,
            trips = tripsVm,
            themeMode = themeMode,
            onThemeMode = onThemeMode,
            onFinished = { prefs.completed = true; onboarded = true },
        )
        return
    }

    // While a diagnostics report is present it replaces the whole shell.
    val shown = report
    if (shown != null) {
        // These collectors and view models are obtained only while a report is shown.
        val selfTestReport by vm.selfTest.collectAsStateWithLifecycle()
        val selfTestRunning by vm.selfTestRunning.collectAsStateWithLifecycle()
        val langVm: HeadUnitLanguageViewModel = hiltViewModel()
        val carTextsVm: CarTextsViewModel = hiltViewModel()
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            FullScreenDump(
                title = stringResource(R.string.s_diagnostics),
                report = shown,
                selfTest = selfTestReport,
                selfTestRunning = selfTestRunning,
                onRunSelfTest = { vm.runHelperSelfTest() },
                onSendToSupport = { vm.openSupport() },
                onClose = { vm.dismissDiagnostics() },
            ) {
                // Each card is composed only when its feature flag is set. They arrive as
                // FullScreenDump's extras, so they sit in the height-capped column above the
                // report.
                if (features.clusterCard) ClusterAdvancedCard(features = featuresVm)
                if (features.carPages) VehicleControlsCard(main = vm)
                if (features.headUnitLanguage) HeadUnitLanguageExperimentCard(vm = langVm)
                if (features.overlaySettings) CarTextsCard(vm = carTextsVm)
                if (features.carStatusSetting) CarStatusDebug.Card()
            }
            // The voice panel is not composed while diagnostics cover the shell.
            SupportSendDialog(main = vm)
            CarTextsDialog(vm = carTextsVm)
        }
        return
    }

    // Nothing is unlocked for this car: show a dedicated page.
    if (features.nothingLeft) {
        Box(Modifier.fillMaxSize().contentSurface(), contentAlignment = Alignment.TopStart) {
            NoFeaturesPage(vm)
            SupportSendDialog(main = vm)
            SelfStartReminderDialog()
        }
        return
    }

    // Side-rail shell + in-app voice panel + current-screen host + global dialogs.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            // Hidden on the dashboard-colour page.
            if (navigator.current !is Destination.DashboardColours) {
                SideRail(
                    pages = sections,
                    navigator = navigator,
                    collapsed = railCollapsed,
                    onCollapsedChange = {
                        railCollapsed = it
                        shellPrefs.railCollapsed = it
                    },
                )
            }
            // Every destination screen under this provider can read the current cluster link
            // through LocalLink.
            CompositionLocalProvider(LocalLink provides clusterLink) {
                // AppShellDestinationContent returns a function, which is called here with the
                // destination that ScreenTransition hands to its content.
                ScreenTransition(navigator.current, Modifier.fillMaxSize()) { destination ->
                    AppShellDestinationContent(
                        pages = sections,
                        main = vm,
                        trips = tripsVm,
                        navigator = navigator,
                        features = featuresVm,
                        themeMode = themeMode,
                        onThemeMode = onThemeMode,
                    )(destination)
                }
            }
        }
        // The voice panel is composed only while the voice feature is on.
        if (features.voice) InAppVoicePanel(voice = voiceVm)
        // These dialogs come after the Row inside the Box, so they draw above the rail and the
        // screen content.
        SupportSendDialog(main = vm)
        SelfStartReminderDialog()
        if (features.voice) {
            ProfileSetupDialog()
        }
    }
}

@Composable
private fun SystemBarIcons(lightIcons: Boolean) {
    // When the context is not a ComponentActivity, the composable returns and leaves the bars
    // unchanged.
    val activity = LocalContext.current as? ComponentActivity ?: return
    // Keyed on the activity and the flag, the style is applied again only when one of them
    // changes, not on every recomposition.
    LaunchedEffect(activity, lightIcons) {
        val transparent = Color.TRANSPARENT
        // A dark bar style gives light icons, a light style dark icons; the bars stay transparent.
        val style = if (lightIcons) {
            SystemBarStyle.dark(transparent)
        } else {
            SystemBarStyle.light(transparent, transparent)
        }
        activity.enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
    }
}
