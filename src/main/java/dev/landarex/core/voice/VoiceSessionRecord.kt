package dev.landarex.core.voice

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * One finished voice turn, as the decision journal keeps it: what was heard, what it was taken
 * for, what was asked and answered, what was written to the car and how it ended.
 *
 * It holds the transcript but no audio.
 */
data class VoiceSessionRecord(
    /** When the session started, in whole seconds since the epoch. */
    val at: Long,
    /** The transcript; empty when nothing was heard. */
    val heard: String,
    val press: VoicePress,
    val ending: VoiceEnding? = null,
    /** The command the transcript was taken for, with its score. */
    val intent: VoiceIntent? = null,
    val score: Double? = null,
    /** The answer to a confirmation or number question, when one was asked. */
    val reply: VoiceReplyNote? = null,
    /** The writes sent to the car, in order. */
    val writes: List<VoiceWriteNote> = emptyList(),
    val speed: VoiceSpeedNote? = null,
    val capture: VoiceCaptureNote? = null,
    /** What the last spoken line did. */
    val spoke: UtteranceNote? = null,
    /** Why the session never started listening. */
    val notStarted: VoiceNotStarted? = null,
    /** How the session reached the microphone. */
    val route: VoiceRoute? = null,
    /** Whether our own capture was silenced. */
    val mic: CaptureObservation? = null,
    /** A free note: the assistant's account, an app opened. */
    val detail: String? = null,
) {
    fun render(): String = buildString {
        append(TIME.format(Instant.ofEpochSecond(at)))
        append(' ').append(press.name.lowercase())
        notStarted?.let { append(" not started: ").append(it.name.lowercase().replace('_', ' ')) }
        append(" heard ")
        // A blank transcript shows (none) instead of empty quotes.
        if (heard.isBlank()) append("(none)") else append('"').append(clean(heard)).append('"')
        capture?.let { append(" [").append(it.render()).append(']') }
        intent?.let { append(" -> ").append(it.name) }
        score?.let { append(' ').append(String.format(java.util.Locale.ROOT, "%.2f", it)) }
        reply?.let { append("; ").append(it.render()) }
        if (writes.isNotEmpty()) append("; wrote ").append(writes.joinToString(", ") { it.render() })
        speed?.let { append("; ").append(it.render()) }
        ending?.let { append("; ended ").append(it.name.lowercase().replace('_', ' ')) }
        detail?.let { append("; ").append(clean(it)) }
        spoke?.let { append("; ").append(it.render()) }
        route?.let { append("; ").append(it.render()) }
        mic?.let { append("; mic ").append(VoiceRoute.captureWord(it)) }
    }

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
    }
}
