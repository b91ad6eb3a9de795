package dev.landarex.voice

import android.util.Log

/**
 * Restores the car's default assistant. A failure is logged and reported as `false` instead of
 * being thrown.
 */
internal suspend fun VoiceController.restoreAssistantOutcome(): Boolean =
    runCatching { restoreDefaultAssistant() }
        .onFailure { Log.w("VoiceController", "restoring the car's assistant failed", it) }
        .getOrDefault(false)
