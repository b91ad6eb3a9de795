package dev.landarex.voice

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import dev.landarex.core.voice.MicProbeResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A short direct capture that tells whether the platform would silence a microphone opened
 * without a foreground host: it opens the microphone, reads a few frames and reads back what the
 * platform reports of the recording.
 */
class MicAccessProbe(private val context: Context) {

    /** What the probe found and how long it took. */
    data class Report(val result: MicProbeResult, val millis: Long)

    suspend fun run(): Report = withContext(Dispatchers.IO) {
        val started = SystemClock.uptimeMillis()
        val result = probe()
        Report(result, SystemClock.uptimeMillis() - started)
    }

    private fun probe(): MicProbeResult {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) return MicProbeResult.NO_PERMISSION
        val capture = AndroidAudioCapture(context)
        if (!capture.open()) return MicProbeResult.OPEN_FAILED
        try {
            val buffer = ShortArray(FRAME_SAMPLES)
            repeat(FRAMES) { if (capture.read(buffer) <= 0) return MicProbeResult.OPEN_FAILED }
            val configuration = capture.recorder?.activeRecordingConfiguration ?: return MicProbeResult.NOT_LISTED
            return if (configuration.isClientSilenced) MicProbeResult.SILENCED else MicProbeResult.NOT_SILENCED
        } finally {
            capture.close()
        }
    }

    private companion object {
        const val FRAME_SAMPLES = 512

        /** About a quarter of a second at 16 kHz, long enough for the platform to list the capture. */
        const val FRAMES = 8
    }
}
