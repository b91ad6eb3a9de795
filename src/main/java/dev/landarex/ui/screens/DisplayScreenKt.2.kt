package dev.landarex.ui.screens

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.cluster.WheelKeys
import dev.landarex.core.present.FeatureVerdict
import dev.landarex.core.present.VerdictTone
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LaunchableApp
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.MultiAppPickerDialog
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.localCarColors
import dev.landarex.voice.ModelState
import dev.landarex.voice.VoiceUiState
import dev.landarex.widget.WidgetUi
import kotlin.math.roundToInt

/**
 * Settings card for the floating widget: on/off, opacity and which apps it leaves out; the picker
 * dialog hangs off this card's own state.
 */
@Composable
private fun WidgetCard(ui: WidgetUi, list: List<LaunchableApp>, model: FeaturesViewModel, expanded: Boolean, onExpand: (Boolean) -> Unit) {
    val colors = localCarColors.current
    val sayer = rememberSayer()
    // Saveable, so an open app picker survives a configuration change; it controls the picker's
    // visibility.
    var confirmWarned by rememberSaveable { mutableStateOf(false) }
    // Turned on but without overlay permission, the card warns instead of showing status and the
    // toggle is not shown as live.
    val needsPermission = ui.enabled && !ui.overlayGranted

    // Opacity is a fraction, so 0.85 is said as 85 percent.
    val opacityPart = stringResource(R.string.s_widget_status_opacity, sayer.of(Say.Amount(ui.opacity * 100, Measure.PERCENT)))
    val hiddenCount = ui.hiddenApps.size
    val hiddenPart = if (hiddenCount > 0) stringResource(R.string.s_widget_status_hidden, hiddenCount) else null
    val parts: List<String> = listOfNotNull(opacityPart, hiddenPart)
    val joinWord = stringResource(R.string.s_charging_join)

    FeatureCard(
        title = stringResource(R.string.s_display_widget_title),
        description = when {
            needsPermission -> stringResource(R.string.s_widget_permission_missing)
            // Never reduces an empty list because the opacity part is always present; with hidden
            // apps the join pattern folds both parts into one sentence, in the sayer's locale.
            ui.enabled -> parts.reduce { acc, part -> joinWord.format(sayer.locale, acc, part) }
            else -> stringResource(R.string.s_display_widget_desc)
        },
        icon = CarIcons.widget,
        expanded = expanded, onExpandedChange = onExpand,
        // The toggle lights only when the overlay is actually live.
        live = ui.enabled && ui.overlayGranted,
        descriptionColor = if (!needsPermission) null else colors.warning,
        enabled = ui.enabled, onEnabledChange = model::setWidgetEnabled,
        details = {
            // How much to fade the widget.
            SettingSlider(stringResource(R.string.s_widget_opacity_title), ui.opacity, 0.8f..1.0f, stringResource(R.string.s_widget_opacity_desc),
                { "${(it * 100).roundToInt()}%" }, onValueChangeFinished = model::setWidgetOpacity)
            // Which apps the widget leaves out.
            SettingChoice(stringResource(R.string.s_widget_hidden_apps_title), stringResource(R.string.s_widget_hidden_apps_desc),
                if (hiddenCount == 0) stringResource(R.string.s_language_auto_detect) else stringResource(R.string.s_widget_apps_selected, hiddenCount),
                { confirmWarned = true })

        },
    )
    // Dismissing closes without saving; selecting saves the new set and then closes.
    if (confirmWarned) MultiAppPickerDialog(
        apps = list, title = stringResource(R.string.s_widget_hide_apps_title),
        selected = ui.hiddenApps,
        onDismiss = {
            confirmWarned = false
        },
        onSelect = { value ->
            model.setWidgetHiddenApps(value)
            confirmWarned = false

        },

        )
}

@Composable
private fun buttonName(index: Int): String = WheelKeys.DISPLAY_NAMES[index]?.say()?.saidAsSentence() ?: WheelKeys.describe(index).saidAsSentence()

@Composable
private fun verdictInk(verdict: FeatureVerdict): Color? {
    val colors = localCarColors.current
    // Null keeps the default text colour; only failed and unavailable verdicts are tinted.
    return when (verdict.tone) {
        VerdictTone.ACTIVE, VerdictTone.WORKING, VerdictTone.IDLE -> null // neutral text
        VerdictTone.FAILED -> colors.danger
        VerdictTone.UNAVAILABLE -> colors.warning
    }
}

/** Label resource for a [RussianVoice]. */
internal fun voiceChoiceLabel(voice: RussianVoice): Int = when (voice) {
    // No else branch, so a new voice fails to compile until it gets a label.
    RussianVoice.KALINICHENKO_ELENA -> R.string.s_voice_voice_elena
    RussianVoice.BABENKO_ALENA -> R.string.s_voice_voice_alena
    RussianVoice.KORNEVA_NATALIA -> R.string.s_voice_voice_natalia
}

/** Label resource for a voice command. */
private fun voiceCommandLabel(command: VoiceCommand): Int = when (command) {
    // No else branch, so a new command fails to compile until it gets a label.
    VoiceCommand.CLIMATE -> R.string.s_voice_cmd_climate
    VoiceCommand.WINDOWS -> R.string.s_voice_cmd_windows
    VoiceCommand.SUNROOF -> R.string.s_voice_cmd_sunroof
    VoiceCommand.SUNSHADE -> R.string.s_voice_cmd_sunshade
    VoiceCommand.SEAT_HEAT -> R.string.s_voice_cmd_seat_heat
    VoiceCommand.LOCK -> R.string.s_voice_cmd_lock
    VoiceCommand.TRUNK -> R.string.s_voice_cmd_trunk
    VoiceCommand.MIRRORS -> R.string.s_voice_cmd_mirrors
    VoiceCommand.SEAT_VENT -> R.string.s_voice_cmd_seat_vent
    VoiceCommand.COMPRESSOR -> R.string.s_voice_cmd_compressor
    VoiceCommand.VENTILATION -> R.string.s_voice_cmd_ventilation
    VoiceCommand.DUO -> R.string.s_voice_cmd_duo
}

/** Label resource for a recognition [SpeechLanguage]. */
internal fun voiceLanguageLabel(language: SpeechLanguage): Int = when (language) {
    // No else branch, so a new language fails to compile until it gets a label.
    SpeechLanguage.RUSSIAN -> R.string.s_language_russian
    SpeechLanguage.ARMENIAN -> R.string.s_language_armenian
    SpeechLanguage.ENGLISH -> R.string.s_language_english
}

@StringRes
private fun voiceStatus(state: VoiceUiState): Int = when {
    // Checked first, so a switched-off voice reads as off whatever the model state; any unmatched
    // model state reads as downloading.
    !state.enabled -> R.string.s_voice_setting_subtitle_off
    state.model is ModelState.Downloading -> R.string.s_voice_setting_subtitle_downloading
    state.model is ModelState.Ready -> R.string.s_voice_setting_subtitle_ready
    state.model is ModelState.Failed -> R.string.s_voice_setting_subtitle_failed
    else -> R.string.s_voice_setting_subtitle_downloading
}
