/*
 * Opens the microphone as a mono 16-bit PCM recorder at the configured rate, hands out samples on
 * read, and frees it on close. open returns false without throwing when permission is missing, no
 * buffer size is usable, or the recorder fails to start. Only a started recorder is stored in
 * record, so read gives -1 until open succeeds.
 */
package dev.landarex.voice

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log

import androidx.core.content.ContextCompat

import dev.landarex.core.voice.VoiceSessionConfig

/**
 * The microphone capture.
 *
 *  - source `VOICE_RECOGNITION`.
 *  - format mono PCM_16BIT at the configured sample rate.
 *  - the **buffer** is twice the platform minimum.
 */
class AndroidAudioCapture(
    private val context: Context,
    private val config: VoiceSessionConfig = VoiceSessionConfig(),
) : AudioCapture {

    private companion object {
        const val TAG = "AudioCapture"

        /** Twice the platform's minimum buffer. */
        const val BUFFER_FACTOR = 2
    }

    private var record: AudioRecord? = null

    /** The recorder itself, or null while closed. */
    val recorder: AudioRecord? get() = record

    /**
     * Each step is wrapped on its own so a failing stop still lets release run. record is cleared
     * last, so later reads return -1.
     */
    override fun close() {
        runCatching { record?.stop() }
        runCatching { record?.release() }
        record = null
    }

    override fun open(): Boolean {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        // Returns inside this inline lambda leave open itself, so the final return false is
        // reached only when something threw.
        runCatching {
            val minimum = AudioRecord.getMinBufferSize(
                config.sampleRateHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            )
            // getMinBufferSize reports an unsupported rate or format as a negative code. A minimum
            // of 1280 bytes gives a 2560-byte buffer.
            if (minimum <= 0) return false
            val recorder = AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                config.sampleRateHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minimum * BUFFER_FACTOR,
            )
            // A recorder that failed here is still released before giving up.
            if (recorder.state != AudioRecord.STATE_INITIALIZED) {
                recorder.release()
                return false
            }
            recorder.startRecording()
            if (recorder.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.release()
                return false
            }
            record = recorder
            return true
        }.onFailure { Log.w(TAG, "could not open the microphone", it) }
        return false
    }

    /**
     * Gives the count of shorts read, a negative platform code, or -1 when closed or on an
     * exception.
     */
    override fun read(buffer: ShortArray): Int = runCatching {
        record?.read(buffer, 0, buffer.size) ?: -1
    }.getOrDefault(-1)
}
