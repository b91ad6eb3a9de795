/*
 * Builds the voice card's settings rows from a VoiceUiState snapshot and routes user actions to
 * VoiceViewModel and FeaturesViewModel. The intro note always shows, a retry row shows only for a
 * failed model, and the other sections follow in a fixed order while voice is enabled.
 */
package dev.landarex.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel

import dev.landarex.R
import dev.landarex.ui.AssistantViewModel
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSwitch
import dev.landarex.ui.theme.CarIcons
import dev.landarex.voice.ModelState
import dev.landarex.voice.VoiceUiState

// Body of the voice feature card; everything past the intro only shows while voice is enabled.
@Composable
internal fun ColumnScope.VoiceCardContent(
    ui: VoiceUiState,
    voice: VoiceViewModel,
    clusterUi: ClusterUi,
    features: FeaturesViewModel,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
) {
    SettingNote(stringResource(R.string.s_voice_setting_intro))
    // Both conditions must hold, so a failed model with voice disabled shows no retry row; the
    // click calls retryDownload on this voice instance.
    if (ui.enabled && ui.model is ModelState.Failed) {
        SettingActionRow(
            title = stringResource(R.string.s_voice_setting_subtitle_failed),
            buttonText = stringResource(R.string.s_voice_retry),
            onClick = voice::retryDownload,
            icon = CarIcons.refresh,
        )
    }
    if (ui.enabled) {
        VoiceTriggerRow(ui, clusterUi, features)
    }
    if (ui.enabled) {
        VoiceCommandsSection(ui, voice)
    }
    if (ui.enabled) {
        VoiceChoiceSection(ui, voice)
    }
    if (ui.enabled) {
        // The AssistantViewModel comes from hiltViewModel for the current ViewModelStoreOwner and
        // is not passed in.
        AssistantSection(hiltViewModel<AssistantViewModel>())
    }
    if (ui.enabled) {
        SettingDivider(indentWithIcons = false)
        val title = stringResource(R.string.s_voice_wake_title)
        // For example, wakeWordOn=true with wakeWordAvailable=false picks
        // s_voice_wake_unavailable, and every other pair picks the normal subtitle.
        val subtitle = if (ui.wakeWordOn && !ui.wakeWordAvailable) {
            stringResource(R.string.s_voice_wake_unavailable)
        } else {
            stringResource(R.string.s_voice_wake_subtitle)
        }
        SettingSwitch(
            title,
            ui.wakeWordOn,
            { on ->
                // Turning the wake word on asks for the microphone first.
                if (on) {
                    micPermission.launch("android.permission.RECORD_AUDIO")
                }
                // launch only starts the permission request, so setWakeWord runs at once without
                // waiting for the result; it also runs when switching off.
                voice.setWakeWord(on)
            },
            description = subtitle,
            icon = CarIcons.mic,
        )
    }
}
