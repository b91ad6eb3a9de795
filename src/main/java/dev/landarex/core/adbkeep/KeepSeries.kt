package dev.landarex.core.adbkeep

/**
 * A series as persisted in the [KeepFile].
 */
data class KeepSeries(
    /** Why the series is running. */
    val trigger: KeepTrigger,
    /** Wall clock the series began. */
    val startedAtWallMillis: Long,
    /** Elapsed-clock time the series began at. */
    val anchorElapsedMillis: Long,
    /** Attempts so far. */
    val attempt: Int,
    /** Whether this series has already written `adb_enabled` 1. */
    val wrote: Boolean,
    val verdict: KeepVerdict,
    /** Wall clock of the last fact. */
    val lastAtWallMillis: Long,
) {
    /** Encodes as flat file facts, so the whole keep file stays one shape. */
    fun values(): Map<String, String> = mapOf(
        K_TRIGGER to trigger.name,
        K_STARTED to startedAtWallMillis.toString(),
        K_ANCHOR to anchorElapsedMillis.toString(),
        K_ATTEMPT to attempt.toString(),
        K_WROTE to if (wrote) "1" else "0",
        K_VERDICT to verdict.name,
        K_LAST to lastAtWallMillis.toString(),
    )

    /**
     * from returns null if any field except wrote is missing or unparseable. wrote is true only
     * for exactly "1", so an absent key reads as false.
     */
    companion object {
        // Keys must match KeepFile's key pattern, or with() throws. Renaming one orphans the
        // stored value, and from then returns null.
        const val K_TRIGGER = "series.trigger"
        const val K_STARTED = "series.startedAt"
        const val K_ANCHOR = "series.anchorElapsed"
        const val K_ATTEMPT = "series.attempt"
        const val K_WROTE = "series.wrote"
        const val K_VERDICT = "series.verdict"
        const val K_LAST = "series.lastAt"

        /**
         * null: no series, or one this file cannot reconstruct faithfully.
         */
        fun from(file: KeepFile): KeepSeries? { return KeepSeries(
            trigger = KeepTrigger.entries.firstOrNull { it.name == file[K_TRIGGER] } ?: return null,
            startedAtWallMillis = file.long(K_STARTED) ?: return null,
            anchorElapsedMillis = file.long(K_ANCHOR) ?: return null,
            attempt = file.int(K_ATTEMPT) ?: return null,
            wrote = file[K_WROTE] == "1",
            verdict = KeepVerdict.of(file[K_VERDICT]) ?: return null,
            lastAtWallMillis = file.long(K_LAST) ?: return null,
        ) }
    }
}
