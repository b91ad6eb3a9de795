package dev.landarex.assistant

import dev.landarex.core.ai.HistoryTurn
import dev.landarex.core.ai.SessionTalk

/**
 * The session the brain remembers. [history] grows one turn per reply; it keeps at most six turns
 * and no more than [MAX_HISTORY_CHARS] characters in total. [injected] is extra context for the
 * next brain question.
 *
 * It **collects the utterance audio** ([append]/[endUtterance]/[forgetUtterance]) only when
 * [collectAudio] is set, capped at [MAX_SAMPLES] samples, and publishes it as [audio].
 */
class AssistantSession(
    /** False collects nothing and the accumulator never allocates. */
    val collectAudio: Boolean,
) {
    val history = ArrayDeque<HistoryTurn>()
    val talk = SessionTalk()
    @Volatile var injected: String? = null

    // Appended on one thread and published to another, hence the @Volatile handoff.
    private var buffer = ShortArray(0)
    private var size = 0
    @Volatile var endOfSpeechAt: Long = 0
    @Volatile var audio: ShortArray? = null
        private set

    /** Start accumulating a new utterance. */
    fun startUtterance() {
        // Only size resets; the buffer is kept and reused by the next utterance.
        size = 0
        audio = null
    }

    /** Add this frame — a no-op when collection is off or the [MAX_SAMPLES] cap would be exceeded. */
    fun append(frame: ShortArray, read: Int) {
        // A frame that would cross MAX_SAMPLES is dropped whole, not cut; a later, smaller frame
        // can still fit.
        if (!collectAudio || read <= 0 || size + read > MAX_SAMPLES) return
        if (buffer.size < size + read) {
            // First growth allocates 64,000 samples; later growth doubles, e.g. 64,000 to 128,000,
            // unless one frame needs more.
            buffer = buffer.copyOf((size + read).coerceAtLeast(buffer.size * 2).coerceAtLeast(INITIAL_SAMPLES))
        }
        frame.copyInto(buffer, destinationOffset = size, startIndex = 0, endIndex = read)
        size += read
    }

    /** Stamp the end of speech and publish the collected audio (null when nothing was collected). */
    fun endUtterance(eosAt: Long) {
        endOfSpeechAt = eosAt
        // copyOf gives audio its own array, so later appends into buffer don't change what was
        // published.
        audio = if (size > 0) buffer.copyOf(size) else null
    }

    /** Drop the accumulator, the published audio and the end-of-speech stamp. */
    fun forgetUtterance() {
        size = 0
        audio = null
        endOfSpeechAt = 0
    }

    /**
     * Decide whether this turn's audio is kept: only when collecting, and for an interim turn only
     * when forced. Starts a new utterance if kept, forgets the current one otherwise.
     */
    fun beginTurn(interim: Boolean, forced: Boolean): Boolean {
        // An interim turn that is not forced returns false and clears any audio and end-of-speech
        // stamp.
        val keep = collectAudio && (!interim || forced)
        if (keep) startUtterance() else forgetUtterance()
        return keep
    }

    /** Publish the given samples as the turn's audio. */
    fun debugAudio(samples: ShortArray) { audio = samples }

    /** Append a finished turn to the session, then trim back inside the [MAX_HISTORY_CHARS] budget. */
    fun remember(turn: HistoryTurn) {
        history.addLast(turn)
        while (history.size > 6) history.removeFirst()
        // Keep the newest turns whose total size fits the budget.
        while (history.sumOf { it.driver.length + it.assistant.length } > MAX_HISTORY_CHARS) history.removeFirst()
    }

    private companion object {
        const val MAX_HISTORY_CHARS = 1_000
        const val INITIAL_SAMPLES = 64_000   // first allocation — grows by doubling
        const val MAX_SAMPLES = 192_000      // cap on the collected samples
    }
}
