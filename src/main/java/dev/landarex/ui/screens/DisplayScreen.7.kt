package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.components.SettingChoice
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSwitch
import dev.landarex.ui.components.ValueRow
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.localCarColors
import dev.landarex.voice.VoiceUiState

// MARK: Голос

@Composable
private fun VoiceChoiceSection(state: VoiceUiState, model: VoiceViewModel) {
    SettingDivider()
    // The callback is remembered per model so recomposition keeps passing the same instance.
    SettingChoice(
        title = stringResource(R.string.s_voice_language_title),
        options = state.languages,
        selected = state.language,
        label = { stringResource(it.nameRes) },
        onSelect = remember(model) { model::setVoiceLanguage },
        subtitle = stringResource(R.string.s_voice_language_subtitle),
        icon = CarIcons.mic,
    )
    SettingNote(stringResource(R.string.s_voice_language_note))
    // Hearing settings apply only to Armenian speech, so they show only when it is selected.
    if (state.language == SpeechLanguage.ARMENIAN) {
        ArmenianHearingSection(state.hearing, model)
    }

    SettingDivider()
    SettingChoice(
        title = stringResource(R.string.s_voice_voice_title),
        options = RussianVoice.entries,
        selected = state.russianVoice,
        label = { it.displayName },
        onSelect = remember(model) { { voice: RussianVoice -> model.setRussianVoice(voice) } },
        subtitle = stringResource(R.string.s_voice_voice_subtitle),
        icon = CarIcons.mic,
    )
    VoiceNoticesRow()
}

@Composable
private fun VoiceCommandsSection(state: VoiceUiState, model: VoiceViewModel) {
    // With no commands the whole block, divider and heading included, is left out.
    if (state.commands.isEmpty()) return
    SettingDivider()
    SettingNote(stringResource(R.string.s_voice_commands_title))
    // Each switch's callback is remembered per toggle, so a changed toggle gets a fresh lambda
    // while unchanged ones keep theirs.
    state.commands.forEach { toggle ->
        SettingSwitch(
            title = stringResource(voiceCommandLabel(toggle.command)),
            checked = toggle.on,
            onCheckedChange = remember(model, toggle) {
                { on: Boolean -> model.setVoiceCommand(toggle.command, on) }
            },
            enabled = toggle.available,
            detail = if (!toggle.available) stringResource(R.string.s_voice_command_unverified) else null,
            icon = CarIcons.mic,
        )
    }
}

@Composable
private fun VoiceTriggerRow(state: VoiceUiState, ui: ClusterUi, model: FeaturesViewModel) {
    val colors = localCarColors.current
    // Saveable, so an open learning dialog survives activity recreation.
    var learning by rememberSaveable { mutableStateOf(false) }
    // Readiness is judged by comparing the shown filter-state text to the "connected" wording, so
    // both must come from the same say() output or this is never true.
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
    // The dialog opens even when the key service is not running; it offers enabling and refreshing
    // the service itself.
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
