/*
 * Turns a list of clip names into one played line. It decodes each distinct clip, checks that all
 * share the first clip's rate and channel count, joins them in list order, and plays the result
 * through the sink as a single attempt. Each failure, from decoding, format mismatch, joining or
 * playback, comes back as an ERROR or UNAVAILABLE attempt rather than an exception, while
 * cancellation is always rethrown. stop() reaches the sink directly, so a call made during speak
 * ends that line's wait.
 */
package dev.landarex.voice

import dev.landarex.core.ai.Pcm
import dev.landarex.core.voice.ClipJoin
import dev.landarex.core.voice.OutputAttempt
import dev.landarex.core.voice.OutputCandidate
import dev.landarex.core.voice.SpeechOutputKind
import dev.landarex.core.voice.SpeechTiming
import dev.landarex.core.voice.UtteranceEnd
import java.util.concurrent.CancellationException

/**
 * Decodes a clip list, joins it once, and presents the join as a single output attempt.
 *
 * A multi-clip line is one [SpeechOutputKind.BUNDLED_CLIPS] candidate, not N sequential attempts.
 * Everything decodes before anything plays, so a bad file fails the line up front instead of
 * half-speaking it.
 */
class ClipSequencer(
    private val decoder: ClipDecoder,
    private val sink: PcmSink,
    private val gapMs: Int = DEFAULT_GAP_MS,
) {

    /**
     * candidateId is carried through unchanged, and text is used only to size the timeout.
     */
    suspend fun speak(clips: List<String>, text: String, candidateId: String?): OutputAttempt {
        val candidate = OutputCandidate(SpeechOutputKind.BUNDLED_CLIPS)
        if (clips.isEmpty()) {
            return OutputAttempt(
                candidate = candidate,
                end = UtteranceEnd.UNAVAILABLE,
                candidateId = candidateId,
                detail = "no clips",
            )
        }

        // Keyed by clip name, so ["a","b","a"] decodes a and b once, and insertion order keeps
        // mismatch reports in list order.
        val decoded = LinkedHashMap<String, Pcm>()
        for (clip in clips) {
            if (clip in decoded) continue
            decoded[clip] =
                try {
                    decoder.decode(clip)
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (e: Exception) {
                    // The first clip that fails ends the loop, so the clips after it are never
                    // decoded.
                    return OutputAttempt(
                        candidate = candidate,
                        end = UtteranceEnd.ERROR,
                        candidateId = candidateId,
                        detail = "clip $clip did not decode: ${e.message ?: e.javaClass.simpleName}",
                    )
                }
        }

        // getValue cannot miss here, because every clip in the list was decoded or the method has
        // already returned.
        val first = decoded.getValue(clips.first())
        decoded.entries.firstOrNull { (_, p) -> p.sampleRate != first.sampleRate || p.channels != first.channels }?.let { (name, p) ->
            return OutputAttempt(
                candidate = candidate,
                end = UtteranceEnd.ERROR,
                candidateId = candidateId,
                detail = "clip $name is ${p.sampleRate} Hz x${p.channels}, not ${first.sampleRate} Hz x${first.channels}",
            )
        }

        return try {
            // Parts come from the list, not the map, so repeats play again in order: ["a","b","a"]
            // gives three parts.
            val joined =
                ClipJoin.join(
                    parts = clips.map { decoded.getValue(it).samples },
                    sampleRate = first.sampleRate,
                    channels = first.channels,
                    gapMs = gapMs,
                )
            // Length includes the gaps. If it is 3000 ms, the timeout is at least 5000 ms, and the
            // text-based timeout wins when it is larger.
            val totalMs = ClipJoin.durationMs(joined.size, first.sampleRate, first.channels)
            // The safety backstop is measured from the whole joined line, not from one clip.
            val timeout = maxOf(SpeechTiming.safetyTimeoutMs(text), START_TIMEOUT_MS + totalMs)

            // The joined samples take the first clip's format, which the check above made common
            // to all clips.
            val waited = sink.playAndWait(Pcm(first.sampleRate, first.channels, joined), timeout)
            OutputAttempt(
                candidate = candidate,
                end = waited.end,
                candidateId = candidateId,
                startedMonotonicMs = waited.startMs,
                completedMonotonicMs = waited.endMs,
                deviceErrorCode = waited.errorCode,
                detail = "${clips.size} clips, $totalMs ms",
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            // Exceptions from joining or from the sink are reported here instead of escaping.
            OutputAttempt(
                candidate = candidate,
                end = UtteranceEnd.ERROR,
                candidateId = candidateId,
                detail = "clip playback failed: ${describe(e)}",
            )
        }
    }

    /**
     * The wait in progress ends as STOPPED.
     */
    fun stop() = sink.stop()

    private companion object {
        // Passed to ClipJoin.join as the gap length between clips.
        const val DEFAULT_GAP_MS = 60

        // Added to the joined line's length to form the lower bound of the timeout.
        const val START_TIMEOUT_MS = 2000L
    }
}
