package dev.landarex.core.trips

/**
 * The currently-open session that [TripSample]s are accumulated into.
 *
 * @property startMillis Epoch millis of the session's first sample. Never changed by
 *   [advancedTo].
 * @property socStartPercent First SOC percent fix, frozen once set. null until one
 *   lands; the first fix seeds it.
 * @property outsideTempStartC First ambient-temp fix, frozen once set, like
 *   [socStartPercent].
 * @property lastUpdateMillis Epoch millis of the most recent update.
 * @property socEndPercent Most recent SOC percent fix (carried to the bookmark's
 *   [SessionBookmark.socEndPercent] at promotion).
 * @property outsideTempEndC Most recent ambient-temp fix (carried to the bookmark's
 *   [SessionBookmark.outsideTempEndC] at promotion). null until one lands.
 */
data class InProgressSession(
    val startMillis: Long,
    val socStartPercent: Double? = null,
    val outsideTempStartC: Double? = null,
    val lastUpdateMillis: Long = startMillis,
    val socEndPercent: Double? = null,
    val outsideTempEndC: Double? = null,
) {
    /**
     * A null reading in the sample never erases a stored fix. The end fields keep the latest
     * non-null value, and the start fields fill only while still null. For example, SOC readings
     * 80, null, 75 give a start of 80 and an end of 75. lastUpdateMillis always takes the sample's
     * time, with no check that it is later.
     */
    fun advancedTo(sample: TripSample): InProgressSession = copy(
        lastUpdateMillis = sample.atMillis,
        socEndPercent = sample.socPercent ?: socEndPercent,
        outsideTempEndC = sample.outsideTempC ?: outsideTempEndC,
        socStartPercent = socStartPercent ?: sample.socPercent,
        outsideTempStartC = outsideTempStartC ?: sample.outsideTempC,
    )

    /** The bookmark this session leaves behind when promoted, SOC and outside-temp both
     *  carried. */
    fun promote(): SessionBookmark = SessionBookmark(
        startMillis = startMillis,
        endMillis = lastUpdateMillis,
        socStartPercent = socStartPercent,
        socEndPercent = socEndPercent,
        outsideTempStartC = outsideTempStartC,
        outsideTempEndC = outsideTempEndC,
    )
}
