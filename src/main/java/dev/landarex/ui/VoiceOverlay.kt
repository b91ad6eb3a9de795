/*
 * Draws a floating voice-assistant overlay from the state that VoiceViewModel exposes.
 * VoiceOverlay collects that state, decides whether a session card should show, and otherwise
 * offers a push-to-talk mic button. VoiceCard renders one state snapshot: an icon and label chosen
 * from the phase by iconFor and labelFor, the transcript, the assistant reply and the message, a
 * countdown bar while a reply is awaited, and a stop button wired to the view model's cancel.
 */
package dev.landarex.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.voice.VoicePhase
import dev.landarex.voice.VoiceUiState

/**
 * Sizes in dp and the fade time in milliseconds, kept as plain integers and converted where they
 * are used.
 */
private const val CARD_RADIUS = 20
private const val PATH_ICON = 20
private const val ICON = 32
private const val FADE_MS = 200

/** Maximum width of the voice card. */
val VOICE_CARD_WIDTH = 520.dp

/** Floating voice indicator with a push-to-talk button. */
@Composable
fun VoiceOverlay(voice: VoiceViewModel = hiltViewModel()) {
    // Collection follows the lifecycle, so state updates stop reaching the overlay while it is not
    // at least started.
    val ui by voice.ui.collectAsStateWithLifecycle()
    // Both conditions must hold: a state marked visible but in IDLE still hides the card, which
    // lets the mic button return.
    val visible = ui.visible && ui.phase != VoicePhase.IDLE

    Box(Modifier.fillMaxSize().padding(Space.section), Alignment.TopStart) {
        // Push-to-talk button, shown while the card is hidden.
        if (ui.enabled && !visible) {
            IconAction(
                icon = CarIcons.mic,
                contentDescription = stringResource(R.string.s_voice_talk),
                onClick = voice::start,
                modifier = Modifier.align(Alignment.BottomEnd),
            )
        }
        // When the card hides, its content keeps composing with the latest state for FADE_MS, so
        // VoiceCard can briefly render IDLE or CANCELLED.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(animationSpec = tween(FADE_MS)),
            exit = fadeOut(animationSpec = tween(FADE_MS)),
        ) {
            VoiceCard(ui, onStop = voice::cancel)
        }
    }
}

/**
 * Public so it can be shown without the view model; the caller supplies the state and the stop
 * action.
 */
@Composable
fun VoiceCard(ui: VoiceUiState, onStop: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val shape = RoundedCornerShape(CARD_RADIUS.dp)

    // The card fills the available width up to VOICE_CARD_WIDTH, then stays at that width inside
    // the bottom-centred slot.
    Column(
        modifier
            .widthIn(max = VOICE_CARD_WIDTH)
            .fillMaxWidth()
            .background(colors.surfaceHigh, shape)
            .border(1.dp, colors.border, shape)
            .padding(Space.gutter),
        verticalArrangement = Arrangement.spacedBy(Space.snug),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Space.gap),
        ) {
            Icon(
                imageVector = iconFor(ui.phase),
                contentDescription = null,
                modifier = Modifier.size(ICON.dp),
                tint = colors.primaryBright,
            )
            // The weight pushes the language tag, the assistant mark and the on-device icon to the
            // row's end.
            Text(
                stringResource(labelFor(ui.phase)),
                modifier = Modifier.weight(1f),
                style = type.titleSmall,
                color = colors.textPrimary,
            )
            Text(
                stringResource(R.string.s_voice_lang_ru),
                style = type.label,
                color = colors.textSecondary,
            )
            // The assistant mark appears only when the state's assistant flag is set.
            if (ui.assistant) {
                Text(
                    stringResource(R.string.s_voice_ai_mark),
                    style = type.label,
                    color = colors.primaryBright,
                )
            }
            Icon(
                CarIcons.onDevice,
                contentDescription = stringResource(R.string.s_voice_on_device),
                modifier = Modifier.size(PATH_ICON.dp),
                tint = colors.textSecondary,
            )
        }

        // Each text block is skipped when it is null, empty or only whitespace, so an unused field
        // adds no empty line.
        ui.transcript?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = type.body, color = colors.textSecondary)
        }

        // The reply is hidden when it equals the message, so the same text is not shown twice. For
        // example, with both set to the same sentence, only the medium-weight message line
        // appears.
        ui.aiReply?.takeIf { it.isNotBlank() && it != ui.message }?.let {
            Text(it, style = type.body, color = colors.textPrimary)
        }

        ui.message?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = type.body.copy(fontWeight = FontWeight.Medium), color = colors.textPrimary)
        }

        // Countdown of the reply window, shrinking to zero.
        ui.replyWindowMs?.let { windowMs ->
            if (ui.phase == VoicePhase.LISTENING_REPLY) {
                // The remembered Animatable lives only while this branch is composed. Leaving
                // LISTENING_REPLY drops it, and a later reply window starts a new one at full.
                val fraction = remember { Animatable(1f) }
                // Keying on the phase and the window length restarts the countdown whenever either
                // changes.
                LaunchedEffect(ui.phase, windowMs) {
                    // Snapping back to full first makes a restarted window begin from a full bar,
                    // not from wherever the last one stopped.
                    fraction.snapTo(1f)
                    // The bar shrinks linearly. With an 8000 ms window it is at 0.75 after 2 s and
                    // empty at 8 s.
                    fraction.animateTo(0f, animationSpec = tween(durationMillis = windowMs.toInt(), easing = LinearEasing))
                }
                LinearProgressIndicator(
                    progress = { fraction.value },
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.primaryBright,
                    trackColor = colors.surface,
                )
            }
        }

        // Stop calls the onStop callback, which VoiceOverlay binds to the view model's cancel.
        SecondaryButton(
            text = stringResource(R.string.s_voice_stop),
            onClick = onStop,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The when covers every phase, so adding a VoicePhase value will not compile until an icon is
 * chosen for it.
 */
private fun iconFor(phase: VoicePhase): ImageVector = when (phase) {
    VoicePhase.LISTENING, VoicePhase.LISTENING_REPLY -> CarIcons.listening
    VoicePhase.THINKING, VoicePhase.PREPARING -> CarIcons.thinking
    VoicePhase.SPEAKING -> CarIcons.speaking
    VoicePhase.ERROR -> CarIcons.problem
    VoicePhase.CONFIRMING, VoicePhase.IDLE, VoicePhase.CANCELLED -> CarIcons.mic
}

/**
 * Returns a string resource id, which the card resolves with stringResource. Like iconFor, it must
 * cover every phase.
 */
private fun labelFor(phase: VoicePhase): Int = when (phase) {
    VoicePhase.LISTENING -> R.string.s_voice_listening
    VoicePhase.LISTENING_REPLY -> R.string.s_voice_listening_reply
    VoicePhase.THINKING -> R.string.s_voice_thinking
    VoicePhase.PREPARING -> R.string.s_voice_preparing
    VoicePhase.SPEAKING -> R.string.s_voice_speaking
    VoicePhase.CONFIRMING -> R.string.s_voice_confirm_title
    VoicePhase.ERROR -> R.string.s_voice_error
    VoicePhase.CANCELLED -> R.string.s_voice_cancelled
    // IDLE still needs a label, because the card can compose in IDLE while it fades out.
    VoicePhase.IDLE -> R.string.s_voice_listening
}
