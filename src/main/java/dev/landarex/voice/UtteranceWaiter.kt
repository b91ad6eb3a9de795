package dev.landarex.voice

import dev.landarex.core.voice.UtteranceEnd
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Turns the callback-driven [UtteranceEngine] into one suspending speak, and its start and
 * end callbacks into a [UtteranceEnd].
 *
 * Each sentence is started under a fresh id, then the one callback carrying that id is
 * awaited. A [withTimeoutOrNull] bounds the wait, so an engine that never calls back can
 * not hang the caller. [timeoutMs] is asked per sentence.
 *
 * Concurrent utterances never aim at one another, and a callback for an id nobody waits
 * on is dropped.
 */
class UtteranceWaiter(
    private val engine: UtteranceEngine,
    private val timeoutMs: (String) -> Long,
    /** Monotonic clock in milliseconds, used to time an utterance's start and end. */
    private val nowMs: () -> Long = { System.nanoTime() / NANOS_PER_MILLI },
) {

    private val waiting = ConcurrentHashMap<String, Pending>()
    private val serial = AtomicLong()

    /**
     * Speaks [text] and waits for the engine to finish, stop or refuse it, or for the
     * timeout. A timed out or cancelled sentence is stopped so it can not talk over the
     * next one; cancellation is rethrown.
     */
    suspend fun speakAndWait(text: String): Waited {
        // A fresh serial per call keeps ids distinct, so concurrent sentences never share an entry
        // and a late callback from an earlier sentence finds nothing to complete.
        val id = ID_PREFIX + serial.incrementAndGet()
        val pending = Pending(nowMs())
        // Registered before speak so that a start or end callback firing before speak returns
        // still finds its entry.
        waiting[id] = pending
        try {
            if (!engine.speak(text, id)) return Waited(UtteranceEnd.REFUSED)
            val timeout = timeoutMs(text)
            val result = withTimeoutOrNull(timeout) { pending.done.await() }
            // Measured from just before speak, not from the start callback; began 1000 and now
            // 3400 gives 2400.
            val endMs = nowMs() - pending.began
            if (result != null) return Waited(result.first, pending.startMs, endMs, result.second)
            engine.stop()
            return Waited(UtteranceEnd.TIMED_OUT, pending.startMs, endMs)
        } catch (cancelled: CancellationException) {
            // The wait was cancelled: silence what it started, then let cancellation go on.
            engine.stop()
            throw cancelled
        } finally {
            // Removal on every exit (refused, timed out, cancelled, finished) makes any later
            // callback for this id a no-op; finished may already have removed it, which is
            // harmless.
            waiting.remove(id)
        }
    }

    /** Records the engine beginning one utterance, once, as an offset from its start. */
    fun started(utteranceId: String?) {
        if (utteranceId == null) return
        // Only the first start counts; a repeated start keeps the earlier offset, and a start
        // after the wait ended finds no entry.
        waiting[utteranceId]?.let { if (it.startMs == null) it.startMs = nowMs() - it.began }
    }

    /** Completes the wait for [utteranceId] with how it ended. */
    fun finished(utteranceId: String?, end: UtteranceEnd = UtteranceEnd.DONE, stoppedAtMs: Int? = null) {
        if (utteranceId == null) return
        // Removing before completing means a duplicate end callback finds nothing, so each wait
        // completes once.
        waiting.remove(utteranceId)?.done?.complete(Pair(end, stoppedAtMs))
    }

    /**
     * One sentence in flight. The end arrives on a callback thread and is handed over
     * through [done]; [startMs] is written from a callback thread too, so it is volatile.
     */
    class Pending(val began: Long) {
        @Volatile var startMs: Long? = null
        val done = CompletableDeferred<Pair<UtteranceEnd, Int?>>()
    }

    private companion object {
        /** Prefix of each utterance id. */
        const val ID_PREFIX = "landarex-voice-"

        /** Nanoseconds in a millisecond. The timing measures in milliseconds, the
         *  monotonic clock in nanoseconds. */
        const val NANOS_PER_MILLI = 1_000_000L
    }
}
