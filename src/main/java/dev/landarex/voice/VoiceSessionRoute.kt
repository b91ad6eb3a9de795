package dev.landarex.voice

import dev.landarex.core.voice.VoiceMicPath
import dev.landarex.core.voice.VoiceRoute
import kotlinx.coroutines.CompletableDeferred

/**
 * What the router tells one session about its microphone path: [micReady] completes true once the
 * chosen path may open the microphone and false when it never will; [note] is the path as last
 * published, for the session's journal record.
 */
class VoiceSessionRoute {
    val micReady = CompletableDeferred<Boolean>()

    @Volatile
    var note: VoiceRoute = VoiceRoute(VoiceMicPath.APP_OPEN)
}
