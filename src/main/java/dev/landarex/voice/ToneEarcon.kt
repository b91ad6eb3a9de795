package dev.landarex.voice

import android.media.AudioManager
import android.media.ToneGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** The short tone that tells the driver the microphone opens for the reply. */
class ToneEarcon : Earcon {
    override suspend fun play() {
        val tone = withContext(Dispatchers.IO) {
            runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME) }.getOrNull()
        } ?: return
        try {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, TONE_MS)
            // Waited out, so the microphone does not open on the tone itself.
            delay(TONE_MS.toLong())
        } finally {
            tone.release()
        }
    }

    private companion object {
        const val VOLUME = 80
        const val TONE_MS = 150
    }
}
