/*
 * An Android activity, injected through Hilt, that serves as the assistant entry to the voice
 * screen. It refuses debug injection for every intent and fixes its entry to ASSIST. Its companion
 * holds the intent extra names used for debug injection.
 */
package dev.landarex.voice

import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import dev.landarex.core.voice.VoiceEntry

/**
 * The voice screen entered as the assistant ([VoiceEntry.ASSIST]). Debug injection is
 * disabled here.
 */
@AndroidEntryPoint
class VoiceAssistActivity : Hilt_VoiceAssistActivity() {

    /**
     * Answers false for every intent, including null, so nothing in the intent is looked at here.
     */
    override fun debugInjection(intent: Intent?): Boolean = false

    /**
     * A getter with a fixed value, so every read reports the assistant entry.
     */
    override val entry: VoiceEntry get() = VoiceEntry.ASSIST

    /**
     * The constants are public, so other classes can use these keys by name.
     */
    companion object {
        /** Intent extra names for debug injection. */
        const val EXTRA_DEBUG_AUDIO = "debug_audio"
        const val EXTRA_DEBUG_SETUP_PARKED = "debug_setup_parked"
        const val EXTRA_DEBUG_ASSUME_APPS = "debug_assume_apps"
        const val EXTRA_DEBUG_DEADLINE_SCALE = "debug_deadline_scale"
        const val EXTRA_DEBUG_TRANSCRIPT = "debug_transcript"
        const val EXTRA_DEBUG_REPLY = "debug_reply"
        const val EXTRA_DEBUG_CAR_SUMMARY = "debug_car_summary"
        const val EXTRA_DEBUG_PREMIUM_URL = "debug_premium_url"
        const val EXTRA_DEBUG_ASSISTANT = "debug_assistant"
    }
}
