package dev.landarex.core.cluster

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

/**
 * Looks for BYD's map's window on the watch's interval, the first look one
 * interval after the start. A look is skipped when another one happened in the
 * meantime. The looks end once the run is no longer current, the watch is gone
 * or finished, or a look says to stop.
 */
internal suspend fun ClusterEngine.startBydMapWatch(first: BydMapWatchState, run: ClusterEngine.BydMapWatchRun) {
    var lastLooks: Int = first.looks
    var interval: Long = BydMapWatch.intervalFor(first)
    while (true) {
        delay(interval)
        val keepGoing: Boolean = gate.withLock {
                val watch: BydMapWatchState? = bydMapState
                val doneHere: Boolean
                if (bydMapRun == run && watch != null && !watch.finished) {
                    // A changed look count means another look happened meanwhile. This one is
                    // skipped, but the loop keeps going.
                    if (watch.looks == lastLooks) {
                        doneHere = lookForBydMap(run)
                    } else {
                        doneHere = true
                    }
                } else {
                    // A stale run or a gone or finished watch ends the loop.
                    doneHere = false
                }
                // The state is read again after the look, so the count and interval follow any
                // change the look made.
                val localWatch: BydMapWatchState? = bydMapState
                lastLooks = if (localWatch != null) 
                    localWatch.looks
                else 
                    lastLooks
                interval = if (localWatch != null) 
                    BydMapWatch.intervalFor(localWatch)
                else 
                    1000L
                doneHere
            }
        if (keepGoing == false) return
    }
}
