package dev.landarex.core.translate

import java.util.regex.Pattern

/**
 * The rules that decide whether a string is a label, a value, a piece of personal data to
 * forget, or noise. Pure, so the whole policy is unit-testable on the JVM.
 *
 * Unit-aware values are classed before the personal filter, so measurements such as speeds,
 * distances, consumptions, power and charge are not mistaken for phone numbers or licence plates.
 * Labels that look like a plate, a VIN, a phone number or coordinates are classed as personal.
 */
object HarvestFilter {
    /**
     * Only the first pattern ignores case. The other two need capital letters, so "ab 123" is not
     * caught by them.
     */
    private val PLATES = listOf(
        // Two digits, two letters, three digits, with optional spaces between.
        Regex("""(?i)\b\d{2}\s?[a-z]{2}\s?\d{3}\b"""),
        // Two capital letters, a space, then three or four digits.
        Regex("""\b[A-Z]{2}\s\d{3,4}\b"""),
        // Three or four digits, a space, then two capital letters.
        Regex("""\b\d{3,4}\s[A-Z]{2}\b"""),
    )

    /**
     * Uppercase only, and it excludes I, O and Q.
     */
    private val VIN = Regex("\\b[A-HJ-NPR-Z0-9]{17}\\b")

    // --- Numeric value expressions -----------------------------------------------------------------
    // A value is a number or a number range followed by a unit (`100 km`, `100-110 km`), or a clock
    // reading (`12:30`), optionally chained with `/` or `|` (`4000/5000 km`). A unit is required, so
    // a bare number never reads as a value. The number grammar allows a leading sign (`+`, `-`, or
    // the Unicode MINUS SIGN U+2212), `.`/`,` separators (`1.234.567,89`), and a dash placeholder
    // (`--`, `---`, `--,--`) standing in for a missing reading.
    private const val NUMBER = """[+\-\u2212]?(?:\d+(?:[.,]\d+)*|-{1,3}(?:[.,]-+)?)"""
    private const val SPACE = """[\s\u00A0\u202F]*"""

    /**
     * The unit vocabulary, matched case-insensitively (the `(?i)` on [VALUE]). [VALUE] joins them
     * longest first, so a longer unit is tried before any of its prefixes.
     */
    private val UNITS = listOf(
        // Percent, per mille, temperature, angles.
        "%", "‰", "°C", "°F", "℃", "℉", "°",
        // Speed and distance.
        "km/h", "kph", "mph", "km", "mi", "m", "cm", "mm",
        // Electric consumption and range per energy.
        "kWh/100km", "kWh/100 km", "kW·h/100km", "Wh/km", "km/kWh", "mi/kWh",
        // Energy and power; `·`, `⋅` and `•` are multiplication glyphs labels carry.
        "kW·h", "kW⋅h", "kW•h", "kWh", "kW", "Wh", "W",
        // Fuel consumption and volume.
        "L/100km", "L/100 km", "mpg", "L",
        // Mass, pressure.
        "kg", "t", "kPa", "MPa", "bar", "psi",
        // Electric charge, current, voltage.
        "mAh", "Ah", "mA", "A", "mV", "V",
        // Time.
        "h", "hr", "hrs", "min", "mins", "s", "sec", "ms",
        // Engine speed, sound level, frequency.
        "rpm", "r/min", "dB", "Hz", "kHz", "MHz", "GHz",
        // Air quality and data sizes.
        "µg/m³", "μg/m³", "ug/m3", "mg/m³", "ppm", "KB", "MB", "GB", "TB",
    )

    /**
     * The whole-value grammar: a clock reading, or a number or number range followed by a unit,
     * repeated any number of times with optional `/` or `|` separators (`150 L/100km`).
     */
    private val VALUE: Regex = run {
        // Alternation tries options left to right, so longest first lets "km/h" and "kWh/100km" be
        // tried before "km" and "kWh".
        val unit = UNITS.sortedBy { -it.length }.joinToString("|") { Pattern.quote(it) }
        // A clock reading, optionally with an AM/PM suffix.
        val time = """\d{1,2}:\d{2}(?::\d{2})?(?:$SPACE(?:[AaPp]\.?[Mm]\.?))?"""
        // A range dash may be a hyphen, en dash, em dash or tilde: "100-110 km" and "100–110 km"
        // both match.
        val single = """(?:$time|$NUMBER(?:$SPACE[–—~-]$SPACE$NUMBER)?$SPACE(?:$unit))"""
        // `matches` needs the whole trimmed string to fit, so "150 L/100km" is a value but "Range
        // 150 km" is not.
        Regex("(?i)$single(?:$SPACE[/|]?$SPACE$single)*")
    }

    private fun looksLikeValue(trimmed: String): Boolean = VALUE.matches(trimmed)

    private fun looksLikeVin(trimmed: String): Boolean {
        val vin = VIN.find(trimmed)?.value ?: return false
        // Needs both a letter and a digit, so a 17-digit number or a 17-letter word is not taken
        // for a VIN.
        return vin.any { it.isLetter() } && vin.any { it.isDigit() }
    }

    private fun looksLikePlate(trimmed: String): Boolean = PLATES.any { it.containsMatchIn(trimmed) }

    // Digit count range of a phone number.
    private const val MIN_PHONE_DIGITS = 7
    private const val MAX_PHONE_DIGITS = 15

    // A phone number is only digits plus this punctuation (`+`, parens, `-`, spaces, dots).
    private const val PHONE_PUNCTUATION = "+()- .\u00A0"

    private fun looksLikePhone(trimmed: String): Boolean {
        // Counts digits in each run of digits and phone punctuation; any other character ends a run.
        // A run whose digits touch a letter, as in "V1.2.3.20240115" or "1080p", is part of a word
        // and never counts.
        var digits = 0
        var glued = false
        for ((i, c) in trimmed.withIndex()) {
            val prev = trimmed.getOrNull(i - 1)
            if (c.isDigit()) {
                digits++
                if (prev?.isLetter() == true) glued = true
            } else if (c !in PHONE_PUNCTUATION) {
                // Example: "555 123 4567" has 10 digits, which is within 7..15.
                if (c.isLetter() && prev?.isDigit() == true) glued = true
                if (!glued && digits in MIN_PHONE_DIGITS..MAX_PHONE_DIGITS) return true
                digits = 0
                glued = false
            }
        }
        return !glued && digits in MIN_PHONE_DIGITS..MAX_PHONE_DIGITS
    }

    // A GPS pair carries `°`, or two decimals with at least three fraction digits each, optionally
    // separated by `,` or `;`, so a dash placeholder like "--,--" never counts as a pair.
    private val COORDINATES = Regex("""-?\d{1,3}\.\d{3,}\s*[,;]?\s*-?\d{1,3}\.\d{3,}""")

    /**
     * Any '°' counts. Readings such as "20 °C" were already classed as values, so this only
     * reaches strings the value grammar rejected.
     */
    private fun looksLikeCoordinates(trimmed: String): Boolean = trimmed.contains('°') || COORDINATES.containsMatchIn(trimmed)

    private fun looksLikePersonal(trimmed: String): Boolean =
        looksLikePlate(trimmed) || looksLikeVin(trimmed) || looksLikePhone(trimmed) || looksLikeCoordinates(trimmed)

    /** Buckets [raw] into its [HarvestVerdict]. Value rules run first, [HarvestVerdict.PERSONAL] last. */
    fun classify(raw: String): HarvestVerdict {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return HarvestVerdict.NOISE
        // Values are checked before the letter check, so "12:30" is a VALUE rather than NOISE.
        if (looksLikeValue(trimmed)) return HarvestVerdict.VALUE
        // Anything left with no letter at all, such as a bare "1234" without a unit, is NOISE.
        if (trimmed.none { it.isLetter() }) return HarvestVerdict.NOISE
        if (looksLikePersonal(trimmed)) return HarvestVerdict.PERSONAL
        return HarvestVerdict.LABEL
    }

    /** True when [raw] is a label worth storing. */
    fun isLabel(raw: String): Boolean = classify(raw) == HarvestVerdict.LABEL

    /** True when [raw] is a bare reading (a quantity with no word of its own). */
    fun isValue(raw: String): Boolean = looksLikeValue(raw.trim())
}
