package dev.landarex.voice

import android.util.Log

import java.util.concurrent.CancellationException

/**
 * The held-button talk: runs the session, and a failure other than a cancel is logged and answered
 * with the not-understood line.
 */
internal suspend fun VoiceController.holdTalk(r: VoiceController.SessionRun, reply: String) {
    // runCatching also catches cancellation, so the check below keeps a cancelled talk silent
    // rather than answering it.
    runCatching { runSession(r, reply) }.onFailure { t ->
        if (t !is CancellationException) {
            Log.w("VoiceController", "voice session failed", t)
            sayNotUnderstood()
        }
    }
}
