package dev.landarex.core.voice

/** The recording client's audio session id and whether the recording was silenced. */
data class RecordingReport(val clientAudioSessionId: Int, val silenced: Boolean)
