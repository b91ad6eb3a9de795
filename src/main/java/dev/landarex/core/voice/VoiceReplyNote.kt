/*
 * Builds a one-line account of a spoken reply: the transcript quoted, or "(none)" when blank, then
 * any capture note in brackets, then an arrow and a phrase for the verdict, which can draw on
 * number or trust.
 */
package dev.landarex.core.voice

import java.util.Locale

/**
 * The one-line account of what a spoken question heard and what it resolved to.
 */
data class VoiceReplyNote(
    val transcript: String,
    val verdict: ReplyVerdict,
    val number: Int? = null,
    val capture: VoiceCaptureNote? = null,
    val trust: Double? = null,
) {
    private val verdictWord: String
        get() = when (verdict) {
            ReplyVerdict.CONFIRMED -> "confirmed"
            ReplyVerdict.CANCELLED -> "cancelled"
            ReplyVerdict.NEW_COMMAND -> "a new command"
            ReplyVerdict.UNCLEAR -> "unclear"
            ReplyVerdict.SILENCE -> "no answer in time"
            ReplyVerdict.NUMBER -> "number ${number ?: "?"}"
            ReplyVerdict.NO_MICROPHONE -> "microphone unavailable"
            ReplyVerdict.SILENCED -> "our capture was silenced"
            // Trust is formatted to two decimals under Locale.ROOT, so the separator stays a dot
            // on any device, e.g. 0.876 gives "not asked, trust 0.88"; a null trust prints "?".
            ReplyVerdict.TRUSTED -> "not asked, trust ${trust?.let { "%.2f".format(Locale.ROOT, it) } ?: "?"}"
        }

    fun render(): String = buildString {
        append("answer ")
        if (transcript.isBlank()) append("(none)") else append('"').append(clean(transcript)).append('"')
        capture?.let { append(" [").append(it.render()).append(']') }
        append(" -> ").append(verdictWord)
    }
}
