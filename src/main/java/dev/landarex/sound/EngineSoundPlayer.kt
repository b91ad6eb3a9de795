/*
 * Plays synthesised engine sound on its own thread. start spawns a loop that builds a mono float
 * AudioTrack and then repeats three steps: ask input for the current CarInput, have EngineSynth
 * render 1024 samples, and write them with a blocking write, which paces the loop to playback. The
 * settings fields are volatile and are copied into the synth on every hop, so any thread may
 * change them. stop clears running and waits briefly for the loop to release the track.
 */
package dev.landarex.sound

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Process
import android.util.Log

import dev.landarex.core.engine.CarInput
import dev.landarex.core.engine.EnginePack
import dev.landarex.core.engine.EngineState
import dev.landarex.core.engine.EngineSynth

class EngineSoundPlayer(
    private val packs: Map<String, EnginePack>,
    private val outRate: Int,
    private val input: () -> CarInput,
) {
    /**
     * Defaults to the first key of packs; an empty map throws NoSuchElementException here at
     * construction.
     */
    @Volatile var packId: String = packs.keys.first()

    @Volatile var level: Float = 0.7f

    @Volatile var muted: Boolean = false

    @Volatile var pops: Boolean = false

    /** The synthesiser's last self-report; null while not playing. */
    @Volatile
    var state: EngineState? = null
        private set

    @Volatile
    private var running = false

    @Volatile
    var error: String? = null
        private set

    private var thread: Thread? = null

    val playing: Boolean get() = running

    private fun build(): AudioTrack {
        // Uses the platform minimum for this format, but never less than 8192 bytes, which is 2048
        // float samples.
        val minBytes =
            AudioTrack.getMinBufferSize(
                outRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_FLOAT,
            )
        return AudioTrack
            .Builder()
            .setAudioAttributes(
                AudioAttributes
                    .Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            ).setAudioFormat(
                AudioFormat
                    .Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                    .setSampleRate(outRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
            ).setBufferSizeInBytes(maxOf(minBytes, 8192))
            .setTransferMode(AudioTrack.MODE_STREAM)
            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
            .build()
    }

    private fun loop() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        val track =
            try {
                build()
            } catch (e: Exception) {
                error = "audio track refused: ${e.javaClass.simpleName}: ${e.message}"
                running = false
                return
            }

        var currentId = packId
        var synth = EngineSynth(packs.getValue(currentId), outRate)
        val audio = FloatArray(1024)
        try {
            track.play()
            while (running) {
                // A changed pack id takes effect only here, between hops, by building a new synth
                // for it.
                if (packId != currentId) {
                    currentId = packId
                    synth = EngineSynth(packs.getValue(currentId), outRate)
                }
                synth.level = level
                synth.muted = muted
                synth.popsEnabled = pops
                val s = input()
                state = synth.renderHop(audio, s)
                // WRITE_BLOCKING returns once the whole buffer is queued, so one pass takes about
                // 1024 / outRate seconds, for example 21.3 ms at 48000 Hz. A negative result is an
                // error code and ends the loop.
                val written = track.write(audio, 0, audio.size, AudioTrack.WRITE_BLOCKING)
                if (written < 0) {
                    error = "audio write failed: $written"
                    break
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "engine sound stopped", e)
            error = "${e.javaClass.simpleName}: ${e.message}"
        } finally {
            // Pause and flush are each guarded so that release always runs. Clearing state and
            // running afterwards makes playing read false after any exit, including an error.
            try {
                track.pause()
            } catch (_: Throwable) {
            }
            try {
                track.flush()
            } catch (_: Throwable) {
            }
            track.release()
            state = null
            running = false
        }
    }

    fun start() {
        // A call while already running is ignored. running is set before the thread starts, so the
        // loop sees it true on entry.
        if (running) return
        running = true
        val thread = Thread(::loop, "engine-sound")
        thread.start()
        this.thread = thread
    }

    fun stop() {
        running = false
        // The loop only sees running turn false after its current blocking write returns. join
        // waits at most JOIN_MS, so stop can return while the thread is still releasing the track.
        thread?.join(JOIN_MS)
        thread = null
    }

    private companion object {
        const val TAG = "LandaRex.sound"

        const val FLOAT_BYTES = 4

        const val JOIN_MS = 1000L
    }
}
