/*
 * Speaks the "one moment" line once 1.2 s of elapsed realtime have passed since startedAt.
 */
package dev.landarex.assistant

import android.os.SystemClock

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits until 1.2 s have passed since [startedAt], then speaks the "one moment" line. */
private class UtteranceWaitLine(private val startedAt: Long, private val speak: suspend (Say.Words) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(p1: CoroutineScope) {
        val heard = SystemClock.elapsedRealtime() - startedAt
        // With 500 ms already heard, the delay is 700 ms; at 1.2 s or later there is no delay.
        val pause = (1200L - heard)
        if (pause > 0L) delay(pause)
        speak(say(Wording.VOICE_AI_ONE_MOMENT))
    }
}
