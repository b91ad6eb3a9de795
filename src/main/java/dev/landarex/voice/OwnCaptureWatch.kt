package dev.landarex.voice

import android.content.Context
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRecordingConfiguration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import dev.landarex.core.voice.CaptureObservation
import dev.landarex.core.voice.OwnCaptureSilence
import dev.landarex.core.voice.RecordingReport

/**
 * Watches one session's own microphone capture for the platform silencing it, through the
 * recording callbacks of [AudioManager], and tells the capture loop once it is [confirmed].
 */
class OwnCaptureWatch(context: Context) {
    private val audio: AudioManager? =
        context.applicationContext.getSystemService(AudioManager::class.java)

    private val silence = OwnCaptureSilence()

    @Volatile
    private var latched = false

    private val callback = object : AudioManager.AudioRecordingCallback() {
        override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>) {
            val reports = configs.map { RecordingReport(it.clientAudioSessionId, it.isClientSilenced) }
            val now = SystemClock.elapsedRealtime()
            synchronized(silence) { if (silence.onReports(reports, now)) latched = true }
        }
    }

    /** What was observed of the capture so far. */
    val observation: CaptureObservation get() = synchronized(silence) { silence.observation }

    /** True once the platform has silenced the capture for long enough to end it. */
    val confirmed: Boolean
        get() {
            if (latched) return true
            val due = synchronized(silence) { silence.onTick(SystemClock.elapsedRealtime()) }
            if (due) latched = true
            return latched
        }

    fun start() {
        runCatching { audio?.registerAudioRecordingCallback(callback, Handler(Looper.getMainLooper())) }
    }

    fun stop() {
        runCatching { audio?.unregisterAudioRecordingCallback(callback) }
    }

    fun captureStarted(recorder: AudioRecord) {
        val now = SystemClock.elapsedRealtime()
        synchronized(silence) {
            silence.captureStarted(recorder.audioSessionId)
            // The recorder's own configuration may already tell whether it is silenced.
            val own = runCatching { recorder.activeRecordingConfiguration?.isClientSilenced }.getOrNull()
            if (silence.onOwnConfiguration(own, now)) latched = true
        }
    }

    fun captureStopped() {
        synchronized(silence) { silence.captureStopped() }
    }
}
