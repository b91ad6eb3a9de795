package dev.landarex.voice

import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.hearing.HearingFiles

/**
 * Everything the overlay draws: where the session is, what it heard, what it will do next,
 * and whether the components it needs are on the head unit.
 */
data class VoiceUiState(
    val enabled: Boolean = false,
    val phase: VoicePhase = VoicePhase.IDLE,
    val visible: Boolean = false,
    val transcript: String? = null,
    val message: String? = null,
    val confirming: Boolean = false,
    val replyWindowMs: Long? = null,
    val model: ModelState = ModelState.Absent,
    val triggerKeyCode: Int = 320,
    val commands: List<VoiceCommandToggle> = emptyList(),
    val language: SpeechLanguage = SpeechLanguage.RUSSIAN,
    val languages: List<SpeechLanguage> = listOf(SpeechLanguage.RUSSIAN),
    val wakeWordOn: Boolean = false,
    val wakeWordAvailable: Boolean = true,
    val russianVoice: RussianVoice = RussianVoice.DEFAULT,
    /** The spoken assistant mode. */
    val assistant: Boolean = false,
    val aiReply: String? = null,
    /** What the microphone has learned about the car's UI. */
    val hearing: HearingFiles = HearingFiles.Absent,
)
