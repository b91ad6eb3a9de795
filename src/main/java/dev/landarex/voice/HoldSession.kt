package dev.landarex.voice

import android.os.SystemClock

import dev.landarex.core.text.say
import dev.landarex.core.text.Wording

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs the held-button session; however it ends, the run's records are finished and the session
 * state released.
 */
private suspend fun VoiceController.holdSession(r: VoiceController.SessionRun, inject: String) {
    coroutineScope {
        // A lazy start lets r.talk be set before the body runs, so a cancel can always reach the
        // job.
        val job = launch(start = CoroutineStart.LAZY) { holdTalk(r, inject) }
        r.talk = job
        // A run cancelled before this point never starts talking.
        if (r.cancelled) job.cancel() else job.start()
        try {
            job.join()
            // finishRecords also runs in finally, so it is reached even if the wait below is
            // cancelled.
            finishRecords(r)
            if (r.cancelled) {
                show(VoicePhase.CANCELLED)
                // A cancel speaks its line and stays on screen for at least 1.5 s in all.
                val start = SystemClock.uptimeMillis()
                val line = say(Wording.VOICE_CANCELLED)
                runCatching { speak(line, rendered(line), false) }
                // If speaking took 900 ms, this waits 600 ms; past 1500 ms it does not wait.
                delay((1500L - (SystemClock.uptimeMillis() - start)).coerceAtLeast(0L))
            } else {
                // Otherwise the session stays open for 4 s.
                delay(4000L)
            }
        } finally {
            finishRecords(r)
            // Shared state is cleared only while this run still owns it, since a newer session may
            // have replaced it.
            if (dialogue === r.dialogue) dialogue = null
            if (current === r) {
                current = null
                dismiss()
            }
            wake.onSessionEnd()
            assistant.sessionEnded(r.ai)
        }
    }
}
