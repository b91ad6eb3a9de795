package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.core.voice.SpeechLanguage

// Label shown for each speech language in the voice choice section.
internal val speechLanguageLabel: @Composable (SpeechLanguage) -> String = { language ->
    stringResource(voiceLanguageLabel(language))
}
