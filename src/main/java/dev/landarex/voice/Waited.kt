package dev.landarex.voice

import dev.landarex.core.voice.UtteranceEnd

/**
 * How an awaited utterance ended, with its optional start and end times
 * and the recogniser's error code, if any.
 */
data class Waited(
    val end: UtteranceEnd,
    val startMs: Long? = null,
    val endMs: Long? = null,
    val errorCode: Int? = null,
)
