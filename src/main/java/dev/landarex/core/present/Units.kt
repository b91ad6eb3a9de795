package dev.landarex.core.present

import dev.landarex.core.text.CashPer
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * The arithmetic of presentation: rounding, grouping, the currency
 * rules, and the elapsed-time bands, named in one place so each is written
 * once rather than repeated at every render site.
 *
 * Pure: nothing here reads a default locale or a default zone, so every
 * result is decided by its arguments alone.
 */
object Units {

    /** Decimals a money figure prints, when its currency has a sub-unit. */
    const val MONEY_DECIMALS: Int = 2

    /** Decimals a per-kWh tariff prints below one unit of its currency. */
    const val PRICE_DECIMALS: Int = 3

    /** From this magnitude on, a price prints one decimal. */
    private const val PRICE_TENTHS_FROM = 10.0

    /** From this magnitude on, a price prints whole. */
    private const val PRICE_WHOLE_FROM = 100.0

    /** Kiloohms in one megaohm. */
    private const val KOHM_PER_MEGAOHM = 1000.0

    /** A whole percentage as a fraction's denominator. */
    private const val FULL_PERCENT = 100.0

    /** Below this many seconds, an age reads as "Now". */
    private const val AGE_JUST_NOW_SECONDS: Long = 3L

    private const val SECONDS_PER_MINUTE: Long = 60L
    private const val SECONDS_PER_HOUR: Long = 3600L
    private const val SECONDS_PER_DAY: Long = 86400L

    /** Currencies that print without a sub-unit, by code and by sign. */
    private val WHOLE_UNIT_CURRENCIES: Set<String> =
        setOf("AMD", "\u058f", "KZT", "\u20b8", "RUB", "\u20bd", "KGS", "UZS")

    /** The sign each known currency code prints as. */
    private val CURRENCY_SIGNS: Map<String, String> =
        mapOf("AMD" to "\u058f", "KZT" to "\u20b8", "RUB" to "\u20bd")

    /** What a trailing ", unit" suffix of a description must look like to be taken as a unit. */
    private val UNIT_SHAPE = Regex("^[A-Za-z0-9%/]+\$")

    /** Thousand-ohm insulation presented in megaohms. */
    fun insulation(kohm: Double?): Say.Amount? =
        if (kohm == null) null else Say.Amount(kohm / KOHM_PER_MEGAOHM, Measure.MEGAOHM)

    /**
     * Each method below returns a [Say.Amount], the [Measure] carrying the field's
     * meaning and the precision the value is shown to, or null when there is no value.
     */

    fun kw(value: Double?): Say.Amount? = amount(value, Measure.KW)

    /** Power whose sign is meaning — see [Measure.KW_SIGNED]. */
    fun signedKw(value: Double?): Say.Amount? = amount(value, Measure.KW_SIGNED)

    fun kwh(value: Double?): Say.Amount? = amount(value, Measure.KWH)

    fun kpa(value: Double?): Say.Amount? = amount(value, Measure.KPA)

    fun volts(value: Double?): Say.Amount? = amount(value, Measure.VOLT)

    /** Voltage read as whole volts. */
    fun voltsWhole(value: Double?): Say.Amount? = amount(value, Measure.VOLT_WHOLE)

    fun amps(value: Double?): Say.Amount? = amount(value, Measure.AMP)

    fun percent(value: Double?): Say.Amount? = amount(value, Measure.PERCENT)

    /** Percent to a decimal — [percent] for a value that is not a whole number. */
    fun percentFine(value: Double?): Say.Amount? = amount(value, Measure.PERCENT_FINE)

    fun celsius(value: Double?): Say.Amount? = amount(value, Measure.CELSIUS)

    /** Whole degrees — for a band laid in whole degrees, where the decimal comes off. */
    fun celsiusWhole(value: Double?): Say.Amount? = amount(value, Measure.CELSIUS_WHOLE)

    fun km(value: Double?): Say.Amount? = amount(value, Measure.KM)

    /** An odometer figure. */
    fun odometerKm(value: Double?): Say.Amount? = amount(value, Measure.ODOMETER_KM)

    fun kmh(value: Double?): Say.Amount? = amount(value, Measure.KMH)

    /** Energy consumption, kWh per 100 km. */
    fun consumption(value: Double?): Say.Amount? = amount(value, Measure.KWH_PER_100KM)

    /** A state of charge, to whole percent. */
    fun soc(value: Double?): Say.Amount? = amount(socRounded(value), Measure.PERCENT)

    /** A state of charge as a 0..1 fraction of its whole-percent rounding. */
    fun socFraction(value: Double?): Float? =
        socRounded(value)?.let { (it / FULL_PERCENT).toFloat() }

    /** A state of charge rounded to whole percent; null when it is not a finite number. */
    fun socRounded(value: Double?): Double? =
        if (value == null || value.isInfinite() || value.isNaN()) null else value.roundToLong().toDouble()

    /**
     * A range or mileage figure, to whole kilometres.
     *
     * Named apart from [km] because the rounding is the meaning, not an
     * incidental of it.
     */
    fun range(km: Double?): Say.Amount? = amount(rangeRounded(km), Measure.RANGE_KM)

    /** Money always carries its currency. */
    fun money(amount: Double?, currency: String): Say.Cash? =
        if (amount == null) null else Say.Cash(amount, currency)

    /** A per-kWh tariff. */
    fun pricePerKwh(amount: Double?, currency: String): Say.Cash? =
        if (amount == null) null else Say.Cash(amount, currency, CashPer.KWH)

    /**
     * [range]'s rounding as a bare kilometre figure, for a caller that needs
     * the same whole number without a [Say.Amount]; null when not finite.
     */
    fun rangeRounded(km: Double?): Double? =
        if (km == null || km.isInfinite() || km.isNaN()) null else km.roundToLong().toDouble()

    /**
     * Elapsed time as magnitude plus the unit that fits it, so the shell can
     * choose the language's plural from the number. [AgeBand.JUST_NOW] carries
     * no magnitude because it replaces the figure with a word.
     */
    fun age(ageMillis: Long?): AgeParts? {
        // A missing or negative age has no band, so the caller gets null rather than a figure.
        if (ageMillis == null || ageMillis < 0L) return null
        // Integer division truncates, so 2_999 ms is 2 s and still reads as JUST_NOW.
        val seconds = ageMillis / 1_000L
        return when {
            // JUST_NOW is decided before the seconds band, so ages of 0 to 2 s never print a
            // count.
            seconds < AGE_JUST_NOW_SECONDS -> AgeParts(AgeBand.JUST_NOW, 0)
            seconds < SECONDS_PER_MINUTE -> AgeParts(AgeBand.SECONDS, seconds.toInt())
            // Each band truncates rather than rounds: 3_599 s is 59 minutes, and 7_199 s is 1
            // hour.
            seconds < SECONDS_PER_HOUR -> AgeParts(AgeBand.MINUTES, (seconds / SECONDS_PER_MINUTE).toInt())
            seconds < SECONDS_PER_DAY -> AgeParts(AgeBand.HOURS, (seconds / SECONDS_PER_HOUR).toInt())
            else -> AgeParts(AgeBand.DAYS, (seconds / SECONDS_PER_DAY).toInt())
        }
    }

    /**
     * A duration as hours and minutes, hours alone, minutes alone or seconds,
     * whichever fits; null for a missing or negative duration.
     */
    fun span(spanMillis: Long?): SpanParts? {
        // Sub-second remainders are dropped, so 999 ms becomes SECONDS with 0.
        if (spanMillis == null || spanMillis < 0L) return null
        val seconds = spanMillis / 1_000L
        val hours = seconds / SECONDS_PER_HOUR
        // Minutes left over after whole hours: 3_725 s gives 1 hour, 2 minutes and 5 seconds.
        val minutes = seconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
        val restSeconds = seconds % SECONDS_PER_MINUTE
        return when {
            // Leftover seconds never show once hours or minutes do: 3_659 s prints as HOURS 1,
            // losing its 59 s.
            hours > 0L && minutes == 0L -> SpanParts(SpanShape.HOURS, hours.toInt())
            hours > 0L -> SpanParts(SpanShape.HOURS_AND_MINUTES, hours.toInt(), minutes.toInt())
            // Below an hour the seconds are dropped too: 125 s prints as MINUTES 2.
            minutes > 0L -> SpanParts(SpanShape.MINUTES, minutes.toInt())
            else -> SpanParts(SpanShape.SECONDS, restSeconds.toInt())
        }
    }

    /** Whether [atMillis] falls on the same day as [nowMillis] in [zone], the day before, or earlier. */
    fun dayLabel(atMillis: Long, nowMillis: Long, zone: ZoneId): DayLabel {
        // Both instants are placed in the same zone, so the label depends on the zone's calendar
        // day and not on 24-hour differences.
        val day: LocalDate = Instant.ofEpochMilli(atMillis).atZone(zone).toLocalDate()
        val today: LocalDate = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
        return when (day) {
            today -> DayLabel.TODAY
            // minusDays crosses month and year ends, so 1 January's yesterday is 31 December. A
            // moment on a later day than today falls to EARLIER.
            today.minusDays(1L) -> DayLabel.YESTERDAY
            else -> DayLabel.EARLIER
        }
    }

    /** Decimals of a figure printed whole. */
    private const val WHOLE: Int = 0

    /** The decimals a measure declares when it has no fixed precision. */
    private const val UNBOUNDED: Int = -1

    /**
     * Render a presented figure's number, without its unit.
     *
     * A pure function of its arguments: a measure without fixed precision
     * (`decimals == UNBOUNDED`) renders via [rawValue].
     */
    fun number(value: Double, measure: Measure, locale: Locale): String {
        // Order matters: a grouped measure takes the grouped branches before the UNBOUNDED check,
        // so a grouped measure without fixed precision prints grouped whole.
        val magnitude: String = when {
            measure.grouped && measure.decimals > 0 -> groupedFixed(value, measure.decimals, locale)

            measure.grouped -> grouped(value, locale)

            // UNBOUNDED and WHOLE are distinct values, so these two branches never compete.
            measure.decimals == UNBOUNDED -> rawValue(value, locale)

            measure.decimals == WHOLE -> whole(value, locale)

            else -> fixed(value, measure.decimals, locale)
        }
        // A signed measure shows an explicit plus only when the figure rounds above zero.
        return if (measure.signed && value.roundToLong() > 0L) "+$magnitude" else magnitude
    }

    /** A fixed-point rendering with thousands grouping. */
    fun groupedFixed(value: Double, decimals: Int, locale: Locale): String =
        String.format(locale, "%,.${decimals}f", value)

    /** A fixed-point rendering to [decimals] places, under the caller's locale. */
    fun fixed(value: Double, decimals: Int, locale: Locale): String =
        String.format(locale, "%.${decimals}f", value)

    /** A plain number to its rounded whole. */
    fun whole(value: Double, locale: Locale): String = String.format(locale, "%d", value.roundToLong())

    /** Thousand-groups a raw count or distance a person reads, not does arithmetic on. */
    fun grouped(value: Double, locale: Locale): String =
        String.format(locale, "%,d", value.roundToLong())

    /** A value without fixed precision: whole when it is integral, else to one decimal. */
    fun rawValue(value: Double, locale: Locale): String =
        if (abs(value - value.roundToLong()) < INTEGRAL_EPSILON) whole(value, locale)
        else fixed(value, 1, locale)

    /**
     * A money amount in a currency's print: two grouped decimals when the
     * currency has a sub-unit, grouped whole otherwise.
     */
    fun cashNumber(value: Double, currency: String, locale: Locale): String =
        if (hasSubunit(currency)) String.format(locale, "%,.2f", value) else grouped(value, locale)

    /**
     * A price across magnitudes, under the caller's locale.
     *
     * Precision falls as magnitude rises: whole from a hundred, one decimal
     * from ten, two from one, three below. The cut is chosen on the unrounded
     * value, and trailing zeros come off after rounding, so 99.95 prints "100".
     */
    fun priceNumber(value: Double, locale: Locale): String {
        // The band is picked on the absolute value, so -12.34 gets one decimal like 12.34.
        val magnitude = abs(value)
        val decimals = when {
            magnitude >= PRICE_WHOLE_FROM -> WHOLE
            magnitude >= PRICE_TENTHS_FROM -> 1
            magnitude >= 1.0 -> MONEY_DECIMALS
            else -> PRICE_DECIMALS
        }
        // valueOf goes through the double's shortest decimal text, so 2.675 rounds HALF_UP to 2.68
        // instead of following its binary value.
        val rounded = BigDecimal.valueOf(value)
            .setScale(decimals, RoundingMode.HALF_UP)
            // Trailing zeros come off, so 2.50 prints as 2.5.
            .stripTrailingZeros()
        // stripTrailingZeros can leave a negative scale, as 100 becomes 1E+2 with scale -2; it is
        // clamped to zero decimals.
        val shown = if (rounded.scale() < 0) 0 else rounded.scale()
        // The rounded BigDecimal is formatted, not the double, so 99.95 prints "100" and not
        // "100.0".
        return String.format(locale, "%,.${shown}f", rounded)
    }

    /** The sign a currency code prints as, or the given text itself when none is known. */
    fun currencySign(currency: String): String =
        CURRENCY_SIGNS[currency.trim().uppercase(Locale.ROOT)] ?: currency

    /** Whether a currency prints with decimals, i.e. is not in [WHOLE_UNIT_CURRENCIES]. */
    fun hasSubunit(currency: String): Boolean =
        currency.trim().uppercase(Locale.ROOT) !in WHOLE_UNIT_CURRENCIES

    /**
     * Splits a "label, unit" description at its last ", " when the suffix looks
     * like a unit, mapping the unit to its display form; otherwise the whole
     * description is the label and there is no unit.
     */
    fun splitDescription(description: String): LabelAndUnit {
        // The last ", " is used, so a label may hold commas itself: "Range, front, km" gives label
        // "Range, front" and unit "km".
        val comma = description.lastIndexOf(", ")
        if (comma < 0) return LabelAndUnit(description, null)
        // Skips the two characters of ", ".
        val unit = description.substring(comma + 2)
        // An empty suffix, or one with a space or other punctuation, fails the shape, and the
        // whole description stays the label.
        if (!UNIT_SHAPE.matches(unit)) return LabelAndUnit(description, null)
        return LabelAndUnit(description.substring(0, comma), displayUnit(unit))
    }

    /**
     * Units not listed here are shown as written.
     */
    private fun displayUnit(unit: String): String = when (unit) {
        "kWh/100km" -> "kWh/100 km"
        "kOhm" -> "k\u03a9"
        "C" -> "\u00b0C"
        else -> unit
    }

    /**
     * A null value yields null, never an Amount without a figure.
     */
    private fun amount(value: Double?, measure: Measure): Say.Amount? =
        value?.let { Say.Amount(it, measure) }

    /** Below this distance from its rounding, a value counts as integral. */
    private const val INTEGRAL_EPSILON: Double = 1e-9

    /** The unit an age is phrased in. */
    enum class AgeBand {
        JUST_NOW,
        SECONDS,
        MINUTES,
        HOURS,
        DAYS,
    }

    /** Which [AgeBand] an age lands in, and the amount that band carries. */
    data class AgeParts(val band: AgeBand, val amount: Int)

    /** Where a moment falls relative to today. */
    enum class DayLabel {
        TODAY,
        YESTERDAY,
        EARLIER,
    }

    /** A description split into its label and, when it had one, its display unit. */
    data class LabelAndUnit(val label: String, val unit: String?)

    /** A duration in the [SpanShape] that fits it; [second] is used only by [SpanShape.HOURS_AND_MINUTES]. */
    data class SpanParts(val shape: SpanShape, val first: Int, val second: Int = 0)

    /** The units a duration is phrased in. */
    enum class SpanShape {
        HOURS_AND_MINUTES,
        HOURS,
        MINUTES,
        SECONDS,
    }
}
