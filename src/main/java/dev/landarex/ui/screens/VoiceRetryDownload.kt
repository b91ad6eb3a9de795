package dev.landarex.ui.screens

import dev.landarex.ui.VoiceViewModel

// Bound reference for retrying a failed voice model download.
internal fun voiceRetryDownload(voice: VoiceViewModel): () -> Unit = voice::retryDownload
