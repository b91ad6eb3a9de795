package dev.landarex.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.voice.VoicePhase

/**
 * The in-app voice panel. It shows itself only while a session is active and lets the back
 * gesture cancel it.
 */
@Composable
fun InAppVoicePanel(voice: VoiceViewModel, hero: Boolean = true) {
    // Mark the panel live for the entire time it is composed, whether or not a session is
    // active.
    DisposableEffect(Unit) {
        // Paired with leave() in onDispose, so every composition that enters also leaves, even if
        // it goes away mid-session.
        InAppVoicePanels.INSTANCE.enter()
        onDispose { InAppVoicePanels.INSTANCE.leave() }
    }
    // Lifecycle-aware collection stops updates while the host is below STARTED.
    val panelState by voice.ui.collectAsStateWithLifecycle()
    val visible = panelState.visible
    // Back swipe cancels, but only while the panel is actually on screen.
    BackHandler(enabled = visible && panelState.phase != VoicePhase.IDLE && panelState.phase != VoicePhase.CANCELLED) {
        // Only reached while visible and neither IDLE nor CANCELLED; otherwise back passes on to
        // other handlers.
        voice.cancel()
    }
    // Hero mode draws the fullscreen overlay; otherwise the session panel is shown.
    if (hero) VoiceOverlay(voice)
    else VoiceSessionPanel(voice, capturePrefix = "app")
}
