/*
 * Turns each door's window run into one line of voice-layer text. `of` maps every door run in a
 * `WindowRunResult` to a note, turning each attempt's write report into a `VoiceWriteNote`.
 * `render` then writes the door name, the optional scale choice and each attempt with its window
 * reading. The door's `before` value is shared by all of its attempts.
 */
package dev.landarex.core.voice

import dev.landarex.core.safety.AttemptKind
import dev.landarex.core.safety.Movement
import dev.landarex.core.safety.ScaleBasis
import dev.landarex.core.safety.ScaleChoice
import dev.landarex.core.safety.WindowRunResult
import dev.landarex.core.safety.WindowScale

import java.util.Locale

/**
 * One door's window run as the voice layer reports it, built from a [WindowRunResult].
 */
data class VoiceWindowNote(
    val door: String,
    val before: Double?,
    val attempts: List<Attempt>,
    val scale: ScaleChoice? = null,
) {
    /** What one attempt sent and got back, and what the window read afterwards. */
    data class Attempt(
        val kind: AttemptKind,
        val write: VoiceWriteNote,
        val after: Double?,
        val movement: Movement,
    )

    fun render(): String = buildString {
        append(door)
        scale?.let { append(" [${scaleWord(it)}]") }
        /**
         * The first attempt follows the header after a space, and each later attempt follows "; ",
         * so all attempts stay on one line.
         */
        attempts.forEachIndexed { index, attempt ->
            append(if (index == 0) " " else "; ")
            when (attempt.kind) {
                AttemptKind.FIRST -> append(attempt.write.render())
                // A re-sent attempt prints only the answer and leaves out action and value.
                AttemptKind.RESENT -> append("re-sent -> ${attempt.write.answerWord()}")
                // A fallback names its command from the write value and then prints the full
                // write, so value 5 gives "fell back to vent: ...".
                AttemptKind.FALLBACK ->
                    append("fell back to ${commandWord(attempt.write.value)}: ${attempt.write.render()}")
            }
            // Every attempt is compared against the door-level `before`, not the previous
            // attempt's `after`, so each attempt shows the same starting reading.
            append(", ${readWord(before, attempt.after, attempt.movement)}")
        }
    }

    private fun scaleWord(choice: ScaleChoice): String {
        val scale = if (choice.scale == WindowScale.HUNDRED_IS_CLOSED) "100=closed" else "0=closed"
        val basis = when (choice.basis) {
            ScaleBasis.LEARNED -> "learned on this car"
            ScaleBasis.CLOSED_READS_0 -> "read 0 before"
            ScaleBasis.CLOSED_READS_100 -> "read 100 before"
            ScaleBasis.ASSUMED -> "assumed"
        }
        return "$scale: $basis"
    }

    /**
     * Unlisted values fall through, so 3 renders as "command 3".
     */
    private fun commandWord(value: Int): String = when (value) {
        1 -> "open"
        2 -> "close"
        4 -> "half"
        5 -> "vent"
        else -> "command $value"
    }

    /**
     * A missing `before` reading wins over everything else, so the `after` reading is hidden even
     * when it exists.
     */
    private fun readWord(before: Double?, after: Double?, movement: Movement): String = when {
        before == null -> "not read before"
        after == null -> "read ${reading(before)}, not read after"
        else -> "read ${reading(before)}->${reading(after)} ${when (movement) {
            Movement.MOVED -> "moved"
            Movement.NOT_MOVED -> "not moved"
            Movement.UNKNOWN -> "already there"
        }}"
    }

    // Whole numbers print without a fraction, others with one decimal.
    private fun reading(value: Double): String =
        if (value == Math.rint(value)) value.toLong().toString()
        else String.format(Locale.ROOT, "%.1f", value)

    companion object {
        fun of(result: WindowRunResult): List<VoiceWindowNote> = result.doors.map { run ->
            VoiceWindowNote(
                door = run.door.name,
                before = run.before,
                attempts = run.attempts.map {
                    // A `Refused` report carries no answer, so it renders as "refused".
                    Attempt(it.kind, VoiceWriteNote.of(it.report), it.after, it.movement)
                },
                scale = run.scale,
            )
        }
    }
}
