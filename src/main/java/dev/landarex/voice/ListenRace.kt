package dev.landarex.voice

import android.util.Log

import dev.landarex.core.voice.ListenTurn
import dev.landarex.core.voice.VoiceEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.selects.select

/**
 * Races a live capture against a reply injected through [VoiceController.debugReplies]. Whichever
 * answer lands first is returned, and the other side is cancelled.
 */
internal suspend fun CoroutineScope.listenRace(
    controller: VoiceController,
    run: VoiceController.SessionRun,
    model: VoskModelHandle,
    turn: ListenTurn,
): VoiceEvent {
    val heard = async { controller.capture(run, model, turn) }
    val injected = async { controller.debugReplies.receive() }
    // When both sides are ready at once, select takes the first clause, so a live capture wins the
    // tie.
    return select {
        heard.onAwait { event ->
            injected.cancel()
            event
        }
        // The capture is cancelled here, so the injected text stands in for speech.
        injected.onAwait { reply ->
            heard.cancel()
            Log.i("VoiceController", "debug reply taken: $reply")
            VoiceEvent.Heard(reply)
        }
    }
}
