package dev.landarex.core.voice

/**
 * Whether the privileged assistant-default hook can write right now.
 */
fun interface AssistantHook {
    fun available(): Boolean

    /**
     * Whether this transcript is a command this build's voice handles.
     *
     * Defaults to claiming nothing.
     */
    fun claims(transcript: String): Boolean = false
}
