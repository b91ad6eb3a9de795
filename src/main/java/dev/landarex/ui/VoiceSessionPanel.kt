package dev.landarex.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.voice.VoicePhase
import dev.landarex.voice.VoiceUiState

/**
 * Draws a placeholder [VoiceCard] invisibly (alpha 0) with a no-op cancel
 * and calls [onDrawn] once, after its first draw.
 */
@Composable
internal fun VoiceCardWarmUp(onDrawn: () -> Unit) {
    // A plain array rather than Compose state, so setting the flag during draw never triggers
    // recomposition. Remembered on its own, so it outlives a re-created afterDraw and onDrawn
    // still fires only once.
    val drawn = remember { BooleanArray(1) }
    val warm = remember {
        VoiceUiState(
            visible = true,
            phase = VoicePhase.PREPARING,
            // Placeholder text in both the transcript and the message, so the warm-up draws
            // every text line the card can show.
            transcript = "…",
            message = "…",
        )
    }
    // Re-created when the caller passes a different callback.
    val afterDraw = remember<ContentDrawScope.() -> Unit>(drawn, onDrawn) {
        {
            drawContent()
            // Later redraws leave the flag set and skip the callback.
            if (!drawn[0]) { drawn[0] = true; onDrawn() }
        }
    }
    VoiceCard(
        ui = warm,
        onStop = {},
        modifier = Modifier
            .drawWithContent(afterDraw)
            .alpha(0f),
    )
}

/**
 * Session panel. Shows the [VoiceCard] for the current session while
 * [listenGate] is set and the session is visible and not idle.
 */
@Composable
internal fun VoiceSessionPanel(
    voice: VoiceViewModel,
    listenGate: Boolean = true,
    capturePrefix: String = "panel",
) {
    val ui by voice.ui.collectAsStateWithLifecycle()
    // Remembered above the early return, so the same FirstDraw is kept while the panel is hidden
    // and shown again.
    val draw = remember { FirstDraw(capturePrefix) }
    val visible = listenGate && ui.visible && ui.phase != VoicePhase.IDLE

    if (!visible) return
    val view = LocalView.current
    // Runs after every successful composition while the panel is shown.
    SideEffect { draw.watchFrame(view, ui.phase) }
    // Keeps one callback instance per view model across recompositions.
    val caps = remember(voice) { voice::cancel }
    VoiceCard(
        ui = ui,
        onStop = caps,
        modifier = Modifier.drawWithContent {
            drawContent()
            // Called after drawContent so it follows the card's own drawing.
            draw.once(ui.phase)
        },
    )
}
