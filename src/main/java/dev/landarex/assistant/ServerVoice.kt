package dev.landarex.assistant

import android.util.Log
import dev.landarex.core.ai.PremiumHttp
import dev.landarex.core.ai.PremiumTransport
import dev.landarex.core.ai.PremiumWire
import dev.landarex.core.ai.SpokenPieces
import dev.landarex.core.voice.OutputAttempt
import dev.landarex.core.voice.OutputCandidate
import dev.landarex.core.voice.OutputReadiness
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.SpeechOutputKind
import dev.landarex.core.voice.SpeechTiming
import dev.landarex.core.voice.UtteranceEnd
import dev.landarex.voice.AssetClipDecoder
import dev.landarex.voice.AudioTrackSink
import dev.landarex.core.ai.Pcm
import dev.landarex.voice.PcmSink
import dev.landarex.voice.SpeechAudio
import dev.landarex.voice.SpeechOutput
import dev.landarex.voice.Waited
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Speaks replies in the voice the server renders, fetched from the server and
 * played back on the handset.
 */
class ServerVoice internal constructor(
    private val transport: PremiumTransport,
    private val sink: PcmSink,
    private val decode: (ByteArray) -> Pcm,
    /** Read afresh for every reply. */
    private val voice: () -> RussianVoice,
) {

    constructor(transport: PremiumTransport, voice: () -> RussianVoice) : this(
        transport = transport,
        sink = AudioTrackSink(SpeechAudio.attributes),
        decode = { ogg -> AssetClipDecoder.decodeOgg(ogg, DECODE_CAP_NANOS) },
        voice = voice,
    )

    /** A bounded LRU of the server's audio, keyed by speaker and text. */
    private val cache = object : LinkedHashMap<String, ByteArray?>(
        CACHE_SENTENCES, LOAD_FACTOR, /* accessOrder = */ true,
    ) {
        // With access order, the entry read or written least recently is dropped once there are
        // more than 32.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray?>): Boolean =
            size > CACHE_SENTENCES
    }

    /** One server round-trip at a time. */
    private val oneAtATime = Mutex()

    /**
     * Lives for the process, so that a preparation abandoned by [prepareWithin]
     * can still finish and leave its audio in the cache.
     */
    private val behind = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun prepare(text: String, language: SpeechLanguage): SpeechOutput {
        // Captured once, so the speaker and the words stay together even if the
        // user changes the voice in the middle of the reply.
        val speaker = voice()
        val pieces = SpokenPieces.of(text)
        // Absent when the first piece, even halved, yields no audio.
        val primary = firstOf(pieces, language, speaker) ?: return Absent
        return Prepared(primary.piece, primary.pcm, primary.rest, speaker)
    }

    /**
     * [prepare], but bounded — and abandonable.
     *
     * The work continues on [behind] after the bound fires; what it finishes is
     * cached for the next reply.
     *
     * Returns `null` when the deadline passes.
     */
    suspend fun prepareWithin(budgetMs: Long, text: String, language: SpeechLanguage): SpeechOutput? {
        // The timeout below cancels only the await. The async job on [behind] runs on to
        // completion and fills the cache, but its result is dropped.
        val fetched = behind.async { prepare(text, language) }
        return withTimeoutOrNull(budgetMs) { fetched.await() }
    }

    /**
     * The first piece the server could voice, halving it once if it could not;
     * `null` when neither worked.
     */
    internal suspend fun firstOf(pieces: List<String>, language: SpeechLanguage, speaker: RussianVoice): Ready? {
        val first = pieces.firstOrNull() ?: return null

        pcmOf(first, language, speaker)?.let { return Ready(first, it, pieces.drop(1)) }

        val halved = SpokenPieces.halves(first)
        // A piece that cannot be split is given up on after a single failure.
        if (halved.size < 2) return null
        val got = halved.first()
        val pcm = pcmOf(got, language, speaker) ?: return null
        // With pieces [A, B], if A fails and halves to [A1, A2], this returns Ready(A1, pcm, [A2,
        // B]). The half that was not tried is spoken later.
        return Ready(halved.first(), pcm, halved.drop(1) + pieces.drop(1))
    }

    /** `null` for text the server could not be asked for, or could not answer with. */
    private suspend fun pcmOf(text: String, language: SpeechLanguage, speaker: RussianVoice): Pcm? {
        // Keyed by speaker as well as text, so the same sentence in another voice is a separate
        // entry.
        val key = speaker.id + "\n" + text
        // The lock covers only the map and never the fetch. Two calls missing on the same key both
        // fetch, and the later store wins.
        val ogg = synchronized(cache) { cache[key] } ?: fetch(text, language, speaker)?.also {
            synchronized(cache) { cache[key] = it }
        } ?: return null
        return try {
            withContext(Dispatchers.IO) { decode(ogg) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The handset could not read a body it was given; dropped from the
            // cache so that it is not served again.
            Log.w(TAG, "the server's audio did not decode: ${e::class.java.simpleName}")
            // Only a body that failed to decode is evicted; a body that decoded stays cached.
            synchronized(cache) { cache.remove(key) }
            null
        }
    }

    private suspend fun fetch(text: String, language: SpeechLanguage, speaker: RussianVoice): ByteArray? {
        val request = PremiumWire.speakRequest(text, language, speaker)
        // Serialised against other round-trips; a clip that has not arrived
        // within 5 s counts as none.
        val answer = try {
            oneAtATime.withLock {
                // The 5 s bound runs inside the lock, so time spent waiting behind another
                // round-trip does not count against it.
                withTimeoutOrNull(5_000) { transport.speak(request) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "speak failed: ${e::class.java.simpleName}")
            null
        }
        // null, a non-200 status or an empty body all count as no audio.
        if (answer is PremiumHttp.Answer && answer.status == HTTP_OK && answer.body.isNotEmpty()) {
            return answer.body
        }
        Log.i(TAG, "no audio: $answer")
        return null
    }

    /** Audio for the first piece in hand; the rest are fetched while it plays. */
    private inner class Prepared(
        private val firstPiece: String,
        private val firstPcm: Pcm,
        private val rest: List<String>,
        /** The speaker that renders every piece below — see [prepare]. */
        val speaker: RussianVoice,
    ) : SpeechOutput {

        override val kind = SpeechOutputKind.ONLINE_VOICE

        private fun attempt(waited: Waited) = OutputAttempt(
            OutputCandidate(kind),
            waited.end,
            speaker.id,
            waited.startMs,
            waited.endMs,
            waited.errorCode,
        )

        /**
         * The first piece's audio is already decoded, so it is always ready.
         */
        override fun readiness(text: String, language: SpeechLanguage) = OutputReadiness.READY

        @Volatile
        private var stopped = false

        /** The next piece, fetching; cancelled by [stop]. */
        @Volatile
        private var fetching: Job? = null

        /** A single piece is played as it is; more go through [inPieces]. */
        override suspend fun speakAndWait(text: String, language: SpeechLanguage): OutputAttempt {
            // The caller's text, not the piece, sets the safety margin.
            if (rest.isEmpty()) return attempt(play(firstPcm, text))
            return inPieces(language)
        }

        private suspend fun inPieces(language: SpeechLanguage): OutputAttempt = coroutineScope {
            playPieces(this, language)
        }

        /** Plays the pieces in turn, fetching each next one while the current one plays. */
        internal suspend fun playPieces(scope: CoroutineScope, language: SpeechLanguage): OutputAttempt {
            // endMs is elapsed time since playback of the pieces began, not a clock time.
            val started = System.nanoTime()
            val total = rest.size + 1
            var heard: Waited? = null

            fun ended(end: UtteranceEnd, note: String) = OutputAttempt(
                OutputCandidate(kind),
                end,
                speaker.id,
                heard?.startMs,
                (System.nanoTime() - started) / NANOS_PER_MS,
                detail = note,
            )

            var pcm = firstPcm
            var text = firstPiece
            var remaining = rest
            var played = 0

            while (true) {
                val next = remaining.takeIf { it.isNotEmpty() }?.let { pieces ->
                    scope.async { firstOf(pieces, language, speaker) }
                }
                // Published so that stop can cancel the fetch in flight.
                fetching = next

                val waited = play(pcm, text)
                played++
                heard = heard ?: waited

                // Any end other than DONE, or a stop, ends the reply. The pending fetch is
                // cancelled and nothing further plays.
                if (next == null || waited.end != UtteranceEnd.DONE || stopped) {
                    next?.cancel()
                    return when {
                        stopped || waited.end == UtteranceEnd.STOPPED ->
                            ended(UtteranceEnd.STOPPED, "piece $played of $total")
                        waited.end == UtteranceEnd.DONE -> ended(UtteranceEnd.DONE, "$total pieces")
                        // When the very first piece ends abnormally, its own attempt is reported
                        // unchanged.
                        played == 1 -> attempt(waited)
                        else -> ended(UtteranceEnd.DONE, "piece $played of $total: ${waited.end.render()}")
                    }
                }

                // After join, stop may have cancelled the job, and await on a cancelled job
                // throws. So stopped and isCancelled are checked before await.
                next.join()
                if (stopped) return ended(UtteranceEnd.STOPPED, "piece $played of $total")
                // null here means the server could voice neither the piece nor its first half.
                // Playback ends as DONE with what was heard.
                val ready = (if (next.isCancelled) null else next.await())
                    ?: return ended(UtteranceEnd.DONE, "piece ${played + 1} of $total did not come")

                pcm = ready.pcm
                text = ready.piece
                remaining = ready.rest
            }
        }

        /** Plays [pcm], giving up after its length plus the safety margin for [text]. */
        private suspend fun play(pcm: Pcm, text: String): Waited {
            // Length in ms from interleaved samples, truncated. For example, 48000 samples at 1
            // channel and 24000 Hz give 2000 ms. channels and sampleRate must be non-zero.
            val lengthMs = pcm.samples.size * MS_PER_S / (pcm.channels * pcm.sampleRate)
            return sink.playAndWait(pcm, SpeechTiming.safetyTimeoutMs(text) + lengthMs)
        }

        override fun stop() {
            // Set before the cancel, so the loop sees stopped once its join returns.
            stopped = true
            fetching?.cancel()
            sink.stop()
        }
    }

    /** What [firstOf] decided was worth playing, and what follows it. */
    internal class Ready(val piece: String, val pcm: Pcm, val rest: List<String>)

    /** Nothing to speak with. */
    internal object Absent : SpeechOutput {
        override val kind = SpeechOutputKind.ONLINE_VOICE

        override fun readiness(text: String, language: SpeechLanguage) = OutputReadiness.OFFLINE

        override suspend fun speakAndWait(text: String, language: SpeechLanguage): OutputAttempt {
            return OutputAttempt(OutputCandidate(kind), UtteranceEnd.UNAVAILABLE)
        }

        override fun stop() = Unit
    }

    private companion object {
        const val TAG = "ServerVoice"
        const val HTTP_OK = 200

        /** Distinct sentences kept between replies. */
        const val CACHE_SENTENCES = 32
        const val LOAD_FACTOR = 0.75f

        const val MS_PER_S = 1000L
        const val NANOS_PER_MS = 1_000_000L

        /** A ceiling on the decode of one clip. */
        const val DECODE_CAP_NANOS = 4 * 1_000_000_000L
    }
}
