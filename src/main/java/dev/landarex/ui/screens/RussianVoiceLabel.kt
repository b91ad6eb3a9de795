package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.core.voice.RussianVoice

// Label shown for each Russian voice in the voice choice section.
internal val russianVoiceLabel: @Composable (RussianVoice) -> String = { voice ->
    stringResource(voiceChoiceLabel(voice))
}
