package dev.landarex.core.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select

/**
 * Shares one survey round between all callers.
 *
 *  - [start] and [await] start a round, or join the one already running.
 *  - [forReply] answers as soon as the round's partial [progress] is enough for the asked language,
 *    or with the whole round if that finishes first.
 */
class SurveyOnce(
    private val scope: CoroutineScope,
    private val run: suspend (nowSeconds: Long, onProgress: (SurveyProgress) -> Unit) -> EngineSurvey,
) {
    private val lock = Any()

    private var current: Deferred<EngineSurvey>? = null

    /**
     * How far the current round has got, or nothing if there is no round.
     */
    val progress = MutableStateFlow<SurveyProgress?>(null)

    /** Start the survey, or wait for the one already running. */
    suspend fun await(nowSeconds: Long): EngineSurvey = start(nowSeconds).await()

    /**
     * The survey as a reply can use it: whichever comes first of the whole round and a partial
     * round that is [SurveyProgress.readyFor] the language.
     */
    suspend fun forReply(nowSeconds: Long, language: SpeechLanguage): EngineSurvey {
        val whole = start(nowSeconds)
        return coroutineScope {
            val early = async { progress.filterNotNull().first { it.readyFor(language) } }

            val survey = select {
                whole.onAwait { it }
                early.onAwait { it.survey() }
            }

            // If the whole round won, the early watcher would otherwise keep coroutineScope from
            // returning.
            early.cancel()
            survey
        }
    }

    /**
     * Cancel the current round and forget it and its progress.
     */
    fun reset() {
        synchronized(lock) {
            current?.cancel()
            current = null
            progress.value = null
        }
    }

    fun start(nowSeconds: Long): Deferred<EngineSurvey> = synchronized(lock) {
        // A finished round is not cancelled, so its result is reused until reset; only a cancelled
        // round is replaced. Later callers' nowSeconds is ignored.
        current?.takeIf { !it.isCancelled }
            ?: scope.async(start = CoroutineStart.LAZY) {
                run(nowSeconds) { progress.value = it }
            }.also {
                progress.value = null
                current = it
                it.start()
            }
    }
}
