/*
 * Turns a recorded audio routing choice into one readable line: render maps the numeric usage and
 * legacy stream to words through the companion's private lookups, and shows any unknown number as
 * "other" beside its raw value. The focus result's enum name is lowercased with underscores turned
 * into spaces, and a fixed "(transient, may duck)" follows whatever the focus is.
 */
package dev.landarex.core.voice

import java.util.Locale

/** A readable note of how audio output was routed: usage, legacy stream and focus result. */
data class AudioRouteNote(
    val usage: Int,
    val legacyStream: Int,
    val focus: FocusResult,
) {
    /**
     * For example, usage 12 with stream 3 renders as "usage navigation guidance (12), stream music
     * (3), focus …".
     */
    fun render(): String {
        val u = usageWord(usage)
        val s = streamWord(legacyStream)
        val f = focus.name.lowercase(Locale.ROOT).replace('_', ' ')
        return "usage $u ($usage), stream $s ($legacyStream), focus $f (transient, may duck)"
    }

    /**
     * Only USAGE_NAVIGATION_GUIDANCE is public, so callers can build a note with it; the rest
     * serve the lookups alone.
     */
    companion object {
        private const val USAGE_ASSISTANT = 16
        private const val USAGE_MEDIA = 1
        const val USAGE_NAVIGATION_GUIDANCE = 12
        private const val STREAM_ALARM = 4
        private const val STREAM_ACCESSIBILITY = 10
        private const val STREAM_MUSIC = 3
        private const val STREAM_NOTIFICATION = 5
        private const val STREAM_RING = 2
        private const val STREAM_SYSTEM = 1
        private const val STREAM_VOICE_CALL = 0

        private fun streamWord(stream: Int) =
            when (stream) {
                STREAM_ACCESSIBILITY -> "accessibility"
                STREAM_ALARM -> "alarm"
                STREAM_MUSIC -> "music"
                STREAM_NOTIFICATION -> "notification"
                STREAM_RING -> "ring"
                STREAM_SYSTEM -> "system"
                STREAM_VOICE_CALL -> "voice call"
                else -> "other"
            }

        private fun usageWord(usage: Int) =
            when (usage) {
                USAGE_ASSISTANT -> "assistant"
                USAGE_NAVIGATION_GUIDANCE -> "navigation guidance"
                USAGE_MEDIA -> "media"
                else -> "other"
            }
    }
}
