package dev.landarex.ui

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.AndroidEntryPoint
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.start.StartSignal
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.platform.GmsCoreBatteryExemption
import dev.landarex.service.ProcessLifetime
import dev.landarex.ui.screens.ActivationScreen
import dev.landarex.ui.theme.LandaRexTheme
import dev.landarex.ui.theme.ThemeMode
import dev.landarex.update.UpdateManager
import javax.inject.Inject

/**
 * The app's single activity. It claims the process lifetime as opened by hand, and shows either
 * the activation screen or, once the licence gate allows the main interface, the [AppShell]
 * under [LandaRexTheme].
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var lifetime: ProcessLifetime
    @Inject lateinit var licence: LicenceManager
    @Inject lateinit var gate: LicenceGate
    @Inject lateinit var updates: UpdateManager
    @Inject lateinit var gmsCore: GmsCoreBatteryExemption

    // Applies the user's chosen app language to the activity's context.
    override fun attachBaseContext(newBase: Context) {
        // This must happen here, before the activity's resources are loaded. The language is read
        // again on every attach, including recreation.
        super.attachBaseContext(withAppLanguage(newBase, LanguagePrefs(newBase).choice))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, including recreation after a configuration change.
        lifetime.claim(StartSignal.OPENED_BY_HAND)

        val themePrefs = ThemePrefs(this)
        enableEdgeToEdge()

        setContent {
            // The mode is read from prefs once per composition. After that, changes go only
            // through applyMode, which saves the choice before updating the state.
            val mode = remember { mutableStateOf(themePrefs.mode) }
            val state by gate.state.collectAsStateWithLifecycle()
            val features by gate.features.collectAsStateWithLifecycle()
            // The activation screen shows while the gate is locked, until the user continues past it.
            val roadSeen = rememberSaveable { mutableStateOf(state == GateState.LOCKED) }
            // This runs again on every change of the gate state, so a later lock brings the
            // activation screen back even after the user continued past it.
            LaunchedEffect(state) { if (state == GateState.LOCKED) roadSeen.value = true }
            LandaRexTheme(mode.value.isDark(isSystemInDarkTheme())) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Both conditions must hold. Continuing while the gate still forbids the main
                    // interface leaves the activation screen shown.
                    if (!roadSeen.value && gate.allows(GatedEntry.MAIN_INTERFACE)) {
                        CompositionLocalProvider(LocalFeatures provides features) {
                            val currentMode = mode.value
                            // Keyed on themePrefs so AppShell gets the same callback on each
                            // recomposition.
                            val applyMode: (ThemeMode) -> Unit = remember(themePrefs) {
                                { chosen ->
                                    themePrefs.mode = chosen
                                    mode.value = chosen
                                }
                            }
                            AppShell(mode = currentMode, onModeChange = applyMode)
                        }
                    } else {
                        // The activation screen always passes dark = true, whatever theme mode is
                        // chosen.
                        SystemBarIcons(dark = true)
                        ActivationScreen(onContinue = remember(roadSeen) { { roadSeen.value = false } })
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
