package dev.landarex.core.hud

/**
 * Pure parsers for the guidance strings: distance strings, arrival
 * countdowns and speed limits.
 *
 * Distance and arrival time are strict (no number is null); the speed
 * limit degrades to null rather than ever emitting a zero.
 */
object GuidanceNumbers {

    private const val MAX_PLAUSIBLE_LIMIT = 300
    private const val MAX_PLAUSIBLE_METRES = 5E06

    private val NUMBER = Regex("\\d+(?:[.,]\\d+)?")
    // thousands grouped with spaces: "1 246 m" is 1246 metres
    private val GROUPED = Regex("\\d{1,3}(?: \\d{3})+")

    // kilometre units in the EN / RU / HY forms
    private val KILOMETRE_UNITS = listOf("km", "км", "կմ")

    // hour and minute units in the EN / RU / HY forms
    private val HOUR_UNITS = listOf(" h", "hr", "hour", "ч", "ժամ")
    private val MINUTE_UNITS = listOf("min", "мин", "րոպ")

    /** Lower-cased, with no-break and narrow spaces turned into plain spaces, trimmed. */
    private fun clean(raw: String): String =
        raw.lowercase().map {
            // Turning these into plain spaces lets GROUPED, which matches only an ASCII space,
            // read "1 246" written with a no-break space as 1246.
            if (it == '\u00a0' || it == '\u2007' || it == '\u202f') ' ' else it
        }.joinToString("").trim()

    /**
     * The first number in an already cleaned string; a space-grouped
     * number is read as one figure.
     */
    private fun firstNumber(canon: String): Double? {
        // GROUPED is tried before NUMBER, because NUMBER would stop at the first space and read "1
        // 246" as 1.
        GROUPED.find(canon)?.let {
            return it.value.replace(" ", "").toDoubleOrNull()
        }
        return NUMBER.find(canon)?.let { it.value.replace(',', '.').toDoubleOrNull() }
    }

    /**
     * Metres from a distance string phrased in metres or kilometres;
     * null when no plausible figure is there.
     *
     * [raw] is the digit-bearing line.  [unitCarrier] is an optional
     * sibling the unit may be read from as well, for a figure ("3,9")
     * whose unit ("km") arrives separately.
     */
    fun distanceMetres(raw: String?, unitCarrier: String? = null): Int? {
        raw ?: return null
        val canon = clean(raw)
        if (canon.isEmpty()) return null

        val number = firstNumber(canon) ?: return null
        var metres = number
        // a bare number stays metres, a km unit scales
        val units = clean("${unitCarrier.orEmpty()} $canon")
        if (KILOMETRE_UNITS.any { units.contains(it) }) metres *= 1000.0

        // 5E06 metres caps the figure at 5000 km.
        if (metres < 0 || metres > MAX_PLAUSIBLE_METRES) return null

        // The conversion truncates toward zero: "1,2345 km" gives 1234 m.
        return metres.toInt()
    }

    /**
     * Seconds from an arrival countdown phrased in hours and/or minutes
     * ("9 h 36 min left", "36 min"); null when nothing duration-like is
     * there.
     */
    fun durationSeconds(raw: String?): Int? {
        raw ?: return null
        val canon = clean(raw)
        if (canon.isEmpty()) return null
        // a clock stamp ("09:36") is not a countdown
        if (canon.contains(':')) return null

        val numbers = NUMBER.findAll(canon).map { it.value.replace(',', '.').toDouble() }.toList()
        if (numbers.isEmpty()) return null
        val hasHour = HOUR_UNITS.any { canon.contains(it) }
        val hasMinute = MINUTE_UNITS.any { canon.contains(it) }

        return when {
            // The first number is hours and the second minutes: "9 h 36 min" gives 9*3600 + 36*60
            // = 34560 s.
            hasHour && numbers.size >= 2 -> ((numbers[0] * 3600) + (numbers[1] * 60)).toInt()
            hasHour -> (numbers[0] * 3600).toInt()
            // With minutes alone, "36 min" gives 2160 s.
            hasMinute -> (numbers[0] * 60).toInt()
            else -> null
        }
    }

    /**
     * The speed limit in km/h: a value from 1 to 300 is kept, anything
     * else is null, so a zero is never produced.
     */
    fun speedLimitKmh(raw: String?): Int? {
        raw ?: return null
        val number = firstNumber(clean(raw)) ?: return null
        // Fractions are cut off before the range check: "60,9" gives 60, while "0" and "350" give
        // null.
        val limit = number.toInt()
        return limit.takeIf { it in 1..MAX_PLAUSIBLE_LIMIT }
    }
}
