package dev.landarex.ui

import android.util.Log
import android.view.View
import dev.landarex.voice.VoicePhase
import dev.landarex.voice.VoicePressClock

/**
 * Logs how long after the last voice press the voice card was first drawn.
 *
 * Call [once] when the card for a phase is drawn, and [watchFrame] on the view
 * that holds it.
 */
internal class FirstDraw(private val where: String) {

    // Per press, keyed by the press timestamp rather than a flag.
    private var loggedFor = -1L
    /**
     * Kept apart from loggedFor, so logging the first draw does not stop the frame watch for the
     * same press.
     */
    private var watchedFor = -1L

    /**
     * Logs once per [VoicePressClock] press.
     */
    fun once(phase: VoicePhase) {
        val press = VoicePressClock.lastPress?.at ?: -1L
        if (loggedFor == press) return
        loggedFor = press
        Log.i(TAG,
            "voice card first drawn (${phase.name.lowercase()}, $where) " +
                "${VoicePressClock.sinceMs()} ms after the press")
    }

    /**
     * Logs once per press, when the next frame of [view] is committed.
     */
    fun watchFrame(view: View, phase: VoicePhase) {
        val press = VoicePressClock.lastPress?.at ?: -1L
        // Redraws within one press register no further callbacks.
        if (watchedFor == press) return
        watchedFor = press
        // The frame-commit callback runs once, for the next committed frame, so it needs no
        // unregistering.
        view.viewTreeObserver.registerFrameCommitCallback {
            // A second press may have overtaken this one: a late frame is not
            // this press's.
            if (VoicePressClock.lastPress?.at != press) return@registerFrameCommitCallback
            Log.i(TAG,
                "voice card frame handed to the display (${phase.name.lowercase()}, $where) " +
                    "${VoicePressClock.sinceMs()} ms after the press")
        }
    }

    private companion object {
        const val TAG = "LandaRex.voice.timing"
    }
}
