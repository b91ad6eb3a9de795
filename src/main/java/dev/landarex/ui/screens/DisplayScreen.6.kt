package dev.landarex.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.VerdictTone
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.HudUi
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSlider
import dev.landarex.ui.components.ToggleRow
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.voice.VoiceUiState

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
    // The toggle is offered while the HUD is worth enabling, or while it is already on so it can
    // still be switched off; otherwise null is passed.
    val toggleable = ui.verdict.worthEnabling || ui.enabled
    // The verdict is shown unless the HUD is off while still worth enabling.
    val verdictShown = ui.enabled || !ui.verdict.worthEnabling

    FeatureCard(
        title = stringResource(R.string.s_settings_hud),
        summary = if (verdictShown) ui.verdict.headline.said() else stringResource(R.string.s_display_hud_desc),
        icon = CarIcons.Hud,
        highlighted = highlighted,
        onDetails = onChange,
        accent = if (verdictShown) ui.verdict.verdictInk() else null,
        enabled = ui.enabled,
        toggleEnabled = if (toggleable) ui.enabled else null,
        onToggle = features::setHudEnabled,
    ) {
        // The speed-sign row exists only while the HUD is on.
        if (ui.enabled) {
            ToggleRow(
                title = stringResource(R.string.s_hud_speed_sign),
                checked = ui.speedSignVisible,
                onChange = features::setHudSpeedSignVisible,
                detail = stringResource(R.string.s_hud_speed_sign_note),
                icon = CarIcons.SpeedSign,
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
    val say = rememberSayer()
    // Keyed on value, so the local level resets whenever the caller passes a new value; drags
    // change only this local state until the slider settles.
    var level by remember(value) { mutableFloatStateOf(value) }

    // onChange fires once per settle and only if the level moved, so a drag released at its
    // starting point reports nothing.
    SettingSlider(
        title = stringResource(R.string.s_widget_opacity),
        icon = CarIcons.Opacity,
        value = level,
        onValueChange = { level = it },
        range = 0.3f..1.0f,
        displayValue = say.of(Say.Amount(level * 100f, Measure.PERCENT)),
        enabled = enabled,
        onSettled = { if (level != value) onChange(level) },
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
    // The permission result is not read here; the same launcher is passed on to VoiceCardContent.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Turning the card on asks for RECORD_AUDIO and enables voice in the same step; turning it off
    // makes no permission request.
    FeatureCard(
        title = stringResource(R.string.s_voice_setting_title),
        summary = stringResource(voiceStatus(state)),
        icon = CarIcons.Mic,
        highlighted = highlighted,
        onDetails = onChange,
        enabled = state.enabled,
        toggleEnabled = state.enabled,
        onToggle = { on ->
            if (on) launcher.launch(Manifest.permission.RECORD_AUDIO)
            voice.setEnabled(on)
        },
    ) {
        VoiceCardContent(state, voice, ui, features, launcher)
    }
}
