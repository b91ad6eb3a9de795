package dev.landarex.core.voice

/**
 * Watches capture reports for silence that lasts long enough to count.
 */
internal class CaptureSilence(
    private val confirmMillis: Long = CONFIRM_MILLIS,
) {
    private var listed = false
    private var everSilenced = false
    private var confirmed = false
    private var silencedSince: Long? = null

    val observation: CaptureObservation
        get() =
            when {
                confirmed -> CaptureObservation.SILENCED
                everSilenced -> CaptureObservation.SILENCED_BRIEFLY
                listed -> CaptureObservation.NOT_SILENCED
                else -> CaptureObservation.NOT_LISTED
            }

    /** The listener has told us something. Returns true when that is confirmation. */
    fun onReport(
        silenced: Boolean,
        now: Long,
    ): Boolean {
        if (confirmed) return false
        listed = true
        if (!silenced) {
            silencedSince = null
            return false
        }
        everSilenced = true
        return confirmIfDue(silencedSince ?: now.also { silencedSince = it }, now)
    }

    /**
     * A clock tick. Returns true when the silence has now lasted long enough to confirm.
     */
    fun onTick(now: Long): Boolean {
        if (confirmed) return false
        val since = silencedSince ?: return false
        return confirmIfDue(since, now)
    }

    /**
     * Starts the clock again.
     */
    fun restartClock() {
        silencedSince = null
    }

    private fun confirmIfDue(
        since: Long,
        now: Long,
    ): Boolean {
        if (now - since < confirmMillis) return false
        confirmed = true
        return true
    }

    companion object {
        const val CONFIRM_MILLIS = 700L
    }
}
