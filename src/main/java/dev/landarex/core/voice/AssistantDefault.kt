package dev.landarex.core.voice

/**
 * The `Settings.Secure` keys that hold which app answers the assistant and which runs its voice
 * interaction and recognition. A key outside [KEYS] is not allowed.
 */
object AssistantDefault {
    const val ASSISTANT: String = "assistant"
    const val VOICE_INTERACTION_SERVICE: String = "voice_interaction_service"
    const val VOICE_RECOGNITION_SERVICE: String = "voice_recognition_service"

    /** The full set of assistant-default keys, in capture order. */
    val KEYS: List<String> = listOf(ASSISTANT, VOICE_INTERACTION_SERVICE, VOICE_RECOGNITION_SERVICE)

    fun isAllowedKey(key: String): Boolean = key in KEYS
}
