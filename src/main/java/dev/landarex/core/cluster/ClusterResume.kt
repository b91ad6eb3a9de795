package dev.landarex.core.cluster

import dev.landarex.core.poll.IgnitionReading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The auto goes back part: when the car powers back up, the projection rides the wire
 * again on its own -- without anyone choosing it.
 *
 * A start seen by [CarStartWatch] launches [ClusterResumer.resume], and the outcome or
 * the failure is handed on. A process that came up with the car switched off only
 * writes that down (spec 02 R44b).
 *
 * The resume is told the car is off from the last reading, so that it, too, asks before
 * it sends a thing.
 */
class ClusterResume(
    private val scope: CoroutineScope,
    private val conditions: ResumeConditions,
    private val send: suspend () -> ClusterReply,
    private val resumer: ClusterResumer,
    private val journal: (String) -> Unit,
    private val pollNow: (Long) -> Unit = {},
    private val onOutcome: (ResumeOutcome) -> Unit = {},
    private val onError: (Throwable) -> Unit = {},
) {
    companion object {
        /** How soon [lookNow] asks the poll to look, in ms. */
        const val LOOK_MS = 10_000L
    }

    private val watch = CarStartWatch()

    /**
     * What [resume] is told about the ignition: the LAST reading.
     * [IgnitionReading.NOT_ACTIVE] is the only thing that keeps the wire shut; a reading
     * of [IgnitionReading.UNKNOWN] is not an answer.
     */
    private val withCar = object : ResumeConditions by conditions {
        // Read on every call, not captured at launch, so a reading that arrives while the resume
        // runs is the one it sees.
        override fun carOff(): Boolean = watch.last == IgnitionReading.NOT_ACTIVE
    }

    /**
     * One look, now. Shortens the wait so a ready that is on its way catches the routine
     * before it falls asleep. Nothing happens unless the projection is wanted and the
     * switch is on.
     */
    fun lookNow(): Boolean {
        // Returns false, and asks for no look, when either condition fails.
        if (!conditions.wanted() || !conditions.switchOn()) return false
        pollNow(LOOK_MS)
        return true
    }

    /** The reading stream. */
    fun onReading(reading: IgnitionReading) {
        when (watch.onReading(reading)) {
            // Each STARTED launches its own resume; the reading stream does not wait for it.
            CarStart.STARTED -> scope.launch {
                // runCatching also catches CancellationException, so a cancelled scope reaches
                // onError rather than ending quietly.
                runCatching { resumer.resume(withCar, send) }
                    .onSuccess(onOutcome)
                    .onFailure(onError)
            }
            // Unless the projection is wanted and the switch is on, a parked start leaves no
            // journal line.
            CarStart.PARKED -> if (conditions.wanted() && conditions.switchOn()) {
                // This process came up while the car was switched off: nothing is resumed
                // now, it is only written down.
                journal(
                    "this process started with the car switched off; the projection goes " +
                        "back when the car is switched on (spec 02 R44b)",
                )
            }
            null -> {}
        }
    }
}
