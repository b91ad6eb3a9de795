package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LocalFeatures
import dev.landarex.ui.Navigator
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.bottomFade
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

@Composable
fun DisplayScreen(
    features: FeaturesViewModel,
    navigator: Navigator,
    onOpenDiagnostics: () -> Unit,
    voiceVm: VoiceViewModel = hiltViewModel(),
) {
    val cluster by features.clusterUi.collectAsStateWithLifecycle()
    val hud by features.hudUi.collectAsStateWithLifecycle()
    val widget by features.widgetUi.collectAsStateWithLifecycle()
    val voice by voiceVm.ui.collectAsStateWithLifecycle()
    val engineSound by features.engineSoundUi.collectAsStateWithLifecycle()
    val launchable by features.launchableApps.collectAsStateWithLifecycle()

    // Indices of the open panels (0 = widget, 1 = cluster, 2 = HUD, 3 = voice, 4 = engine sound).
    // Survives recreation; collapsed by default.
    var expanded by rememberSaveable { mutableStateOf(emptyList<Int>()) }
    fun toggle(index: Int, open: Boolean) {
        // Removing before adding keeps each index at most once and moves a reopened panel to the
        // end, so opening 1 in [1, 3] gives [3, 1]. Closing an index that is not open leaves the
        // list unchanged.
        expanded = if (open) (expanded - index) + index else expanded - index
    }

    // Notify the model whenever this screen resumes or pauses.
    LifecycleResumeEffect(null) {
        // The null key means recomposition never restarts this effect. The pause callback also
        // runs when the screen leaves composition.
        features.onDisplayResumed()
        onPauseOrDispose { features.onDisplayPaused() }
    }

    // Auto-open the cluster panel when a service notice arrives.
    LaunchedEffect(cluster.notice) { if (cluster.notice != null) toggle(1, true) }

    // Auto-open the external-widget drawer while the widget is switched on without overlay
    // permission, so the card's grant prompt is visible.
    LaunchedEffect(widget.enabled, widget.overlayGranted) {
        // Reruns only when either flag changes, so a user who closes the drawer while permission
        // is still missing keeps it closed until one of the flags changes.
        if (widget.enabled && !widget.overlayGranted) toggle(0, true)
    }
    // Load the launchable apps once a section that picks apps is open or the cluster feature is
    // on; skipped when they are already loaded.
    val anyAppsNeeded = 1 in expanded || 0 in expanded || cluster.settings.featureOn
    // Keyed on the boolean, so this runs on first composition and again only when it flips; a
    // false-to-true flip loads at most once while apps are still null.
    LaunchedEffect(anyAppsNeeded) { if (anyAppsNeeded && launchable == null) features.loadLaunchableApps() }

    // Past PAGE_WIDTH the page column stays at that width and is centred horizontally.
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
                compact = true,
                bottomSpacing = Space.tight,
            )
            val scroll = rememberScrollState()
            // weight(1f) gives the scrolling column the height left under the header. The fade is
            // applied before verticalScroll so it stays on the visible edge and disappears at the
            // end of the content. The padding comes after verticalScroll, so it scrolls with the
            // content.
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
                        apps = launchable,
                        model = features,
                        expanded = 0 in expanded,
                        onToggle = { toggle(0, it) },
                    )
                }
                if (access.clusterCard) {
                    ClusterCard(
                        cluster = cluster,
                        apps = launchable,
                        model = features,
                        expanded = 1 in expanded,
                        onToggle = { toggle(1, it) },
                        onOpenDiagnostics = onOpenDiagnostics,
                        onOpenPicker = { navigator.openAppPicker() },
                        onNavigate = { route, arg -> navigator.navigate(route, arg) },
                    )
                }
                if (access.hudCard) {
                    HudCard(hud, features, expanded = 2 in expanded, onToggle = { toggle(2, it) })
                }
                if (access.voiceCard) {
                    VoiceCard(
                        voice,
                        voiceVm,
                        features,
                        cluster,
                        expanded = 3 in expanded,
                        onToggle = { toggle(3, it) },
                    )
                }
                if (access.engineSoundCard) {
                    EngineSoundCard(
                        ui = engineSound,
                        model = features,
                        overlayGranted = widget.overlayGranted,
                        open = 4 in expanded,
                        onToggle = { toggle(4, it) },
                    )
                }
            }
        }
    }
}
