package dev.landarex.core.cluster

/**
 * Compares a page's stats between checks and says when one has gone bad: its update threw more
 * than [ERRORS_PER_CHECK] times since the last check, or its frames stopped advancing for
 * [stalledChecksToFail] checks in a row while frames are being assessed.
 */
class PageHealth(
    private val stalledChecksToFail: Int = STALLED_CHECKS,
) {
    private var last: PageStats? = null
    private var stalled = 0

    /**
     * Compare this check with the last. Returns a sentence describing the failure, or null when
     * there is none (and on the first check).
     */
    fun check(stats: PageStats, assessFrames: Boolean): String? {
        val before = last ?: return null.also { last = stats }
        last = stats

        // Counts are running totals, so the difference covers only the last interval. A drop in
        // the count never fails.
        val thrown = stats.errors - before.errors
        if (thrown > ERRORS_PER_CHECK) {
            val detail = stats.lastError?.let { ": $it" }.orEmpty()
            return "the template's update threw $thrown times in 2 s$detail"
        }

        // The reported time assumes checks 2 s apart, so the default 2 checks reads 4 s. The count
        // resets only when frames move or assessment is off.
        if (assessFrames && stats.frames == before.frames) {
            stalled++
            return if (stalled >= stalledChecksToFail) {
                "the page's frames stopped advancing at ${stats.frames} " +
                    "for ${stalled * 2000L / MS_PER_S} s"
            } else {
                null
            }
        }
        stalled = 0
        return null
    }

    companion object {
        /** More errors than this between two checks is a failure. */
        const val ERRORS_PER_CHECK = 5
        /** Checks in a row with unmoved frames before the page counts as stalled. */
        const val STALLED_CHECKS = 2
        private const val MS_PER_S = 1000L
    }
}
