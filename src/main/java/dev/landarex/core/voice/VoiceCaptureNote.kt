package dev.landarex.core.voice

import java.util.Locale

/**
 * How one capture ended, how long it ran and, when known, the noise floor,
 * in one line for the session log. It holds no recognized words.
 */
data class VoiceCaptureNote(
    val end: CaptureEnd,
    val elapsedMs: Long,
    val noiseFloor: Double?,
) {
    fun render(): String = buildString {
        append("end=").append(end.name.lowercase(Locale.ROOT))
        // Whole seconds, then one tenth cut off without rounding: 2345 ms and 2399 ms both give
        // "2.3 s".
        append(' ').append(elapsedMs / MILLIS_PER_SECOND)
        append('.').append((elapsedMs % MILLIS_PER_SECOND) / TENTH_MS).append(" s")
        // toLong drops the fraction toward zero.
        noiseFloor?.let { append(", floor ").append(it.toLong()) }
    }

    private companion object {
        const val MILLIS_PER_SECOND = 1_000L
        const val TENTH_MS = 100L
    }
}
