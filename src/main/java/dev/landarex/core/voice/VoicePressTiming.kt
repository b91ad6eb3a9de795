package dev.landarex.core.voice

/**
 * Stamps a press with the first plausible time among the key event, the assist launch and the
 * host creation, in that order. A time in the future or older than [MAX_AGE_MS] is skipped;
 * when none is left the handler's own time is used.
 */
object VoicePressTiming {
    const val MAX_AGE_MS = 60_000L

    /**
     * Zero or negative means unset. An age of exactly 60_000 ms is still accepted; with now at
     * 100_000, 30_000 is rejected (70_000 old) but 40_000 is taken.
     */
    private fun plausible(at: Long, now: Long): Boolean = at > 0L && now >= at && now - at <= MAX_AGE_MS

    fun stamp(
        fallbackIn: Long,
        times: PressTimes = PressTimes.NONE,
    ): PressStamp {
        val candidates = listOf(
            times.keyEventAt to PressOrigin.KEY_EVENT,
            times.launchAt to PressOrigin.ASSIST_LAUNCH,
            times.hostCreatedAt to PressOrigin.HOST_CREATED,
        )
        // The first plausible candidate wins, even when a later one is newer.
        for ((at, origin) in candidates) {
            if (at != null && plausible(at, fallbackIn)) return PressStamp(at, origin, fallbackIn)
        }
        return PressStamp(fallbackIn, PressOrigin.HANDLER, fallbackIn)
    }
}
