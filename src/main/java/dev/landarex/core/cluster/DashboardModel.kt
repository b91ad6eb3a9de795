package dev.landarex.core.cluster

import java.util.LinkedHashMap
import kotlin.math.roundToInt

/**
 * The display-independent dashboard: turns [DashboardReadings] (and the wall clock) into the
 * [DashboardData] every surface draws.
 *
 * Freshness is computed from each reading's own [Reading.atMillis], so two callers resolving the
 * same readings at the same instant agree.
 */
object DashboardModel {

    /** Languages the dashboard supports. */
    private val LANGUAGES = setOf("en", "ru", "hy")

    /**
     * Build the dashboard data. Each signal is kept only while its age is inside its budget (a
     * future-dated reading counts as stale), and its remaining budget is recorded in the ages map.
     * Non-finite values resolve to `null`. The wire gear maps to a letter via [gearLetter]; an
     * unmapped ordinal blanks the letter and drops the gear age.
     *
     * [speedKmh] is floored at 0.
     */
    fun build(
        readings: DashboardReadings,
        look: DriveLook,
        now: Long,
        clock: DashboardClock?,
        lang: String,
    ): DashboardData {
        // Insertion order keeps the ages map in the order signals are resolved here.
        val ages = LinkedHashMap<String, Long>()
        // A signal counts only while its age is within [0, maxAge]; its remaining budget is
        // recorded under [key].
        fun fresh(key: String, reading: Reading?, maxAge: Long): Double? {
            if (reading == null) return null
            val age = now - reading.atMillis
            // A negative age, a future-dated reading, is stale. An age exactly equal to maxAge is
            // still fresh.
            if (age !in 0..maxAge) return null
            val v = reading.value
            if (v.isNaN() || v.isInfinite()) return null
            // With maxAge 15 000 and age 4 000, 11 000 is recorded.
            ages[key] = maxAge - age // remaining budget
            return v
        }
        // Speed and power age against their source's budget.
        fun freshSpeedPower(key: String, reading: Reading?): Double? =
            fresh(key, reading, reading?.let { DashboardFreshness.speedPower(it.source) } ?: 0L)
        // Flooring happens after the freshness check, so a −2 km/h reading shows 0 and keeps its
        // age entry.
        val speedKmh = freshSpeedPower("speed", readings.speedKmh)?.let { it.coerceAtLeast(0.0) }
        val powerKw = freshSpeedPower("powerKw", readings.powerKw)
        val socPct = fresh("soc", readings.socPercent, DashboardFreshness.SLOW_MS)
        val rangeKm = fresh("rangeKm", readings.rangeKm, DashboardFreshness.SLOW_MS)
        // The wire value is rounded before mapping: 3.6 becomes 4, which is "D".
        val gear = gearLetter(fresh("gear", readings.gear, DashboardFreshness.GEAR_MS)?.roundToInt())
        // An unmapped ordinal leaves no live gear signal.
        if (gear == null) ages.remove("gear")
        val outsideTempC = fresh("outsideTempC", readings.outsideTempC, DashboardFreshness.SLOW_MS)
        val consumption = fresh("consumption", readings.consumptionKwhPer100, DashboardFreshness.SLOW_MS)
        val tripKm = fresh("tripKm", readings.tripKm, DashboardFreshness.SLOW_MS)
        // The clock carries no timestamp, so a fixed budget is recorded whenever one is given.
        if (clock != null) ages["clock"] = DashboardFreshness.CLOCK_MS
        // Runs after gear so decode receives the resolved letter.
        val car = car(readings.car, gear, now, ages)

        return DashboardData(
            speed = speedKmh,
            powerKw = powerKw,
            soc = socPct,
            rangeKm = rangeKm,
            gear = gear,
            driveMode = look.key,
            outsideTempC = outsideTempC,
            consumption = consumption,
            tripKm = tripKm,
            clock = clock,
            lang = lang,
            freshMs = ages,
            car = car,
        )
    }

    /** The drive-state bundle: each cell counts only while its age is within
     *  [DashboardFreshness.CAR_MS]; when [DashboardCar.decode] yields a bundle, the least remaining
     *  budget is recorded under `car`. */
    private fun car(
        readings: Map<String, Reading>,
        gear: String?,
        now: Long,
        ages: MutableMap<String, Long>,
    ): DashboardCar? {
        val cells = LinkedHashMap<String, Double>()
        // If no cell is fresh but decode still yields a bundle, Long.MAX_VALUE is recorded.
        var minRemaining = Long.MAX_VALUE
        for ((key, reading) in readings) {
            val age = now - reading.atMillis
            if (age !in 0..DashboardFreshness.CAR_MS) continue
            cells[key] = reading.value
            minRemaining = minOf(minRemaining, DashboardFreshness.CAR_MS - age)
        }
        // When decode gives null, no car age is recorded.
        val bundle = DashboardCar.decode(cells, gear) ?: return null
        ages["car"] = minRemaining
        return bundle
    }

    /**
     * Map the wire gear ordinal to its indicator letter: 1 → P, 2 → R, 3 → N, 4 → D; any other
     * code (or null) gives null.
     */
    fun gearLetter(code: Int?): String? = when (code) {
        1 -> "P"
        2 -> "R"
        3 -> "N"
        4 -> "D"
        else -> null
    }

    /**
     * Resolve a language tag ("en", "ru-RU", "hy_AM", …) to one of the supported language keys,
     * English by default.
     */
    fun lang(tag: String?): String {
        // "ru-RU" becomes "ru", "hy_AM" becomes "hy" and "EN" becomes "en". Null or any
        // unsupported base falls back to "en".
        val base = tag?.substringBefore('-')?.substringBefore('_')?.lowercase()
        return if (base != null && base in LANGUAGES) base else "en"
    }

    /** The language the rendered page offers: `ru` when requested, otherwise English. */
    fun pageLang(tag: String?): String = if (lang(tag) == "ru") "ru" else "en"

    /**
     * The speed reading's age in wall ms at [now], or null when there is no speed reading. A
     * future-dated reading reads 0.
     */
    fun speedAgeMillis(readings: DashboardReadings, now: Long): Long? = readings.speedKmh?.let { (now - it.atMillis).coerceAtLeast(0L) }
}
