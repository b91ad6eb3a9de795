package dev.landarex.core.cluster

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun <T> ClusterEngine.lookingForBydMapMeanwhile(run: ClusterEngine.BydMapWatchRun, block: suspend () -> T): T =
    coroutineScope {
        val looker: Job =
            launch {
                try {
                    while (true) {
                        val observing: BydMapWatchState = bydMapState ?: break
                        val interval: Long = BydMapWatch.intervalFor(observing)
                        // Waits out only what is left of the interval since the last look. With an
                        // interval of 1000 and a look 300 ms ago, it waits 700. The clamp keeps
                        // the wait within 0..interval.
                        delay((interval - (port.monotonicMillis() - run.lastLookAt)).coerceIn(0L, interval))
                        // The look itself is not cut short when the send ends.
                        if (!withContext(NonCancellable) {
                                lookForBydMap(run)
                            }
                        ) break
                    }
                } catch (e: kotlin.Throwable) {
                    // Cancellation is rethrown so that cancelAndJoin can end the looker.
                    if (e is CancellationException) {
                        throw e
                    }
                    // A failed look ends only the looker, not the send. Errors that are not
                    // Exceptions still propagate.
                    if (e is Exception) {
                        note(JournalKind.FAILURE, ClusterOrigin.WATCHDOG, "a look for BYD's map's window during the send failed (" + e::class.java.simpleName + "); the watch's own looks carry on after the send (spec 02 R66i.2)")
                    } else {
                        throw e
                    }
                }
            }
        val result: T = try {
            block()
        } catch (t: Throwable) {
            // The looker is stopped before the failure escapes, so no look starts after the block
            // has ended.
            looker.cancelAndJoin()
            throw t
        }
        looker.cancelAndJoin()
        result
    }
