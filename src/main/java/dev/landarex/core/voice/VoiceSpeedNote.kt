package dev.landarex.core.voice

import dev.landarex.core.poll.ActingSource
import dev.landarex.core.poll.ActingValue

/**
 * Narration of one acting speed read: the value if it is known, then its
 * [source] and, when a poll age is present, how old that poll is. Stale data is
 * marked stale and absent data says so.
 */
data class VoiceSpeedNote(
    /** Acting speed in km/h, or null when unknown. */
    val kmh: Double?,
    /** Where [kmh] came from. */
    val source: ActingSource,
    /** Age of the poll reading in milliseconds, or null when there is none. */
    val pollAgeMillis: Long?,
) {
    /** The narration line for this reading. */
    fun render(): String = buildString {
        append("speed ")
        val v = kmh
        // toLong truncates toward zero, so 57.9 km/h is spoken as "57 km/h".
        if (v == null) append("unknown") else append(v.toLong()).append(" km/h")
        append(" (")
        // This when covers every ActingSource entry with no else, so a new entry will not compile
        // until it gets wording here.
        append(
            when (source) {
                ActingSource.POLL -> "polled"
                ActingSource.READ_NOW -> "read now"
                ActingSource.UNKNOWN_STALE -> "stale, read now failed"
                ActingSource.UNKNOWN_ABSENT -> "no reading, read now failed"
            },
        )
        if (pollAgeMillis != null) {
            // Integer division floors to whole seconds: 1999 ms reads "1 s old", and anything
            // under a second reads "0 s old".
            append(", poll ").append(pollAgeMillis / MILLIS_PER_SECOND).append(" s old")
        }
        append(')')
    }

    companion object {
        private const val MILLIS_PER_SECOND = 1000L

        /** Build a note straight from an [ActingValue]. */
        fun of(acting: ActingValue): VoiceSpeedNote =
            VoiceSpeedNote(kmh = acting.value, source = acting.source, pollAgeMillis = acting.pollAgeMillis)
    }
}
