package dev.landarex.core.derived

import dev.landarex.core.car.Decoded
import dev.landarex.core.car.Envelopes
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Folds the car's own state-of-health readings into one reading per local day, and reads them back
 * as a trend.
 */
object CarHealthLog {

    /** The lowest state-of-health reading accepted as plausible; anything below is discarded. */
    const val MIN_PERCENT: Double = 50.0

    /** The highest accepted reading: the upper end of [Envelopes.SOH_PERCENT]. */
    val MAX_PERCENT: Double = Envelopes.SOH_PERCENT.endInclusive

    /** The most readings kept in a record's series; the oldest are dropped beyond this. */
    const val MAX_SERIES: Int = 400

    /**
     * Folds one decoded reading into the record. An unacceptable reading leaves the record unchanged;
     * otherwise it becomes the latest reading and replaces any reading from the same local day.
     */
    fun record(
        record: CarHealthRecord,
        decoded: Decoded?,
        atMillis: Long,
        zone: ZoneId,
    ): CarHealthRecord {
        // An unacceptable reading returns the same record instance untouched.
        val percent = accept(decoded) ?: return record
        val reading = CarHealthReading(percent = percent, atMillis = atMillis)

        val day = dayOf(atMillis, zone)
        // Days are grouped in `zone`. Calling with a different zone can merge or split readings
        // taken near midnight.
        val kept = record.series.filterNot { dayOf(it.atMillis, zone) == day }
        // After sorting, only the newest MAX_SERIES are kept. A reading older than all of them is
        // dropped from the series, yet it still becomes `latest`, because `latest` is the reading
        // just folded in, not the newest by time.
        val richer = (kept + reading).sortedBy { it.atMillis }.takeLast(MAX_SERIES)
        return CarHealthRecord(latest = reading, series = richer)
    }

    /** The decoded value if it is present and within [MIN_PERCENT]..[MAX_PERCENT], else null. */
    fun accept(decoded: Decoded?): Double? {
        val percent = decoded?.valueOrNull() ?: return null
        return percent.takeIf(::isGood)
    }

    /**
     * isFinite rejects NaN and infinities. Both range bounds are inclusive.
     */
    fun isGood(percent: Double): Boolean = percent.isFinite() && percent in MIN_PERCENT..MAX_PERCENT

    /** The local day a reading was taken on. */
    private fun dayOf(epochMillis: Long, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(epochMillis).atZone(zone).toLocalDate()

    /** The record's series as car-reported chart readings. */
    fun readings(record: CarHealthRecord): List<HealthReading> =
        record.series.map {
            // Order follows the record's series, which `record` keeps oldest first.
            HealthReading(atMillis = it.atMillis, sohPercent = it.percent, source = HealthSource.CAR_REPORTED)
        }

    /** Whether a reading was taken at or after [sinceMillis], the start of the current drive. */
    fun isFromThisDrive(reading: CarHealthReading, sinceMillis: Long): Boolean =
        reading.atMillis >= sinceMillis
}
