/*
 * Plays one 16-bit PCM buffer on a fresh static-mode AudioTrack and suspends until playback ends,
 * is stopped or times out. The track is built, written once, started, and then polled until its
 * playback head reaches the last frame. While it plays, the track is kept in a volatile field so
 * that stop(), called from elsewhere, can flip it to STOPPED, which the poll loop then notices.
 * Every exit, whether normal, error or cancellation, stops and releases the track and clears that
 * field.
 */
package dev.landarex.voice

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import dev.landarex.core.ai.Pcm
import dev.landarex.core.voice.UtteranceEnd
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The device-bound half of clip playback: plays a PCM buffer and waits for it to finish.
 *
 * DONE requires the final frame to be reached, STOPPED means the track was flipped to STOPPED
 * (for example by [stop]), TIMED_OUT means the safety backstop won.
 */
class AudioTrackSink(
    private val attributes: AudioAttributes,
    private val nowMs: () -> Long = { System.nanoTime() / NANOS_PER_MILLI },
) : PcmSink {

    // Set only for the span between write and teardown; volatile so a stop() on another thread
    // sees the track playAndWait just installed.
    @Volatile private var current: AudioTrack? = null

    override suspend fun playAndWait(pcm: Pcm, timeoutMs: Long): Waited {
        // Writing and polling are blocking device calls, so they run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val started = nowMs()
            // Anything but mono is played as stereo.
            val channelMask = if (pcm.channels == 1) {
                AudioFormat.CHANNEL_OUT_MONO
            } else {
                AudioFormat.CHANNEL_OUT_STEREO
            }
            // Any builder failure, such as an unsupported rate, yields REFUSED instead of
            // throwing.
            val track = runCatching {
                AudioTrack.Builder()
                    .setAudioAttributes(attributes)
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(pcm.sampleRate)
                            .setChannelMask(channelMask)
                            .build(),
                    )
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .setBufferSizeInBytes(maxOf(pcm.samples.size, 1) * SHORT_BYTES)
                    .build()
            }.getOrNull()
                ?: return@withContext Waited(UtteranceEnd.REFUSED)

            // Each step is wrapped separately so a failing stop still lets release run, and
            // clearing current keeps stop() off a released track.
            fun teardown() {
                runCatching { track.stop() }
                runCatching { track.release() }
                current = null
            }

            current = track
            try {
                val written = track.write(pcm.samples, 0, pcm.samples.size)
                // A negative write result is the device's error code and is passed back unchanged.
                if (written < 0) return@withContext Waited(UtteranceEnd.ERROR, errorCode = written)
                track.play()
                val audibleAt = nowMs()
                // The head position counts frames, not samples: 88200 stereo samples give 44100
                // frames.
                val totalFrames = pcm.samples.size / pcm.channels

                val end = withTimeoutOrNull(timeoutMs) {
                    var outcome = UtteranceEnd.DONE
                    // Re-checked every POLL_MS, so a stop is seen within about 15 ms.
                    while (track.playbackHeadPosition < totalFrames) {
                        if (track.playState == AudioTrack.PLAYSTATE_STOPPED) {
                            outcome = UtteranceEnd.STOPPED
                            break
                        }
                        delay(POLL_MS)
                    }
                    outcome
                }
                // Both times are offsets from the call's start: the first covers setup up to
                // play(), the second the whole wait.
                Waited(end ?: UtteranceEnd.TIMED_OUT, audibleAt - started, nowMs() - started)
            } catch (cancelled: CancellationException) {
                runCatching { track.stop() }
                throw cancelled
            } finally {
                teardown()
            }
        }
    }

    /** Stops the track that is playing now, if any; the waiting call then ends as STOPPED. */
    override fun stop() {
        // Only changes play state; teardown in playAndWait still owns release.
        runCatching { current?.stop() }
    }

    private companion object {
        const val SHORT_BYTES = 2
        const val POLL_MS = 15L
        const val NANOS_PER_MILLI = 1_000_000L
    }
}
