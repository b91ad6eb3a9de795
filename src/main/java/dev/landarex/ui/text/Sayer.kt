/*
 * Converts core Say values into display text using the app's string and plural resources and the
 * locale of the current configuration. The of method dispatches on the Say variant, and Words
 * resolves its nested arguments recursively before filling its template. Dates and times go
 * through moment. Most of its styles choose an ICU skeleton, which getBestDateTimePattern turns
 * into a pattern for the locale before java.time formats it, while a few styles use fixed ICU
 * patterns through fixed. The locale, resources and 12/24-hour preference are read again on each
 * call, so the output follows configuration changes.
 */
package dev.landarex.ui.text

import android.content.Context
import android.content.res.Resources
import android.icu.text.DateFormat
import android.icu.text.DateIntervalFormat
import android.icu.text.SimpleDateFormat
import android.icu.util.DateInterval
import android.icu.util.TimeZone
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.core.text.CashPer
import dev.landarex.core.text.Measure
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import java.text.FieldPosition
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Turns a core [Say] into words, resolved against the app's string and plural resources in the
 * locale of the given [context].
 *
 * @property context The context whose resources and configuration are used.
 */
@Suppress("ConvertToStringTemplate")
class Sayer(private val context: Context) {
    /**
     * This is a getter rather than a stored value, so each access reads the context's current
     * resources.
     */
    private val resources: Resources get() = context.resources

    /**
     * The first locale of the current configuration, or the JVM default when that list is empty.
     */
    val locale: Locale
        get() = resources.configuration.locales.takeUnless { it.isEmpty }?.get(0) ?: Locale.getDefault()

    /**
     * Resolves [say] to its text. A [Say.Counted] goes through
     * [android.content.res.Resources.getQuantityString], and date skeletons are laid out by
     * [android.text.format.DateFormat.getBestDateTimePattern] for the current locale.
     */
    fun of(say: Say): String =
        when (say) {
            is Say.Words ->
                if (say.args.isEmpty()) resources.getString(resourceFor(say.id))
                else resources.getString(resourceFor(say.id), *say.args.map { of(it) }.toTypedArray())

            is Say.Counted ->
                resources.getQuantityString(resourceFor(say.id), say.count, *say.args.toTypedArray())

            is Say.Verbatim -> say.value

            is Say.Amount ->
                resources.getString(resourceFor(say.measure), Units.number(say.value, say.measure, locale))

            is Say.Cash ->
                when (say.per) {
                    // The per-kWh price is fixed at three decimals whatever the currency, and
                    // f_money_per_kwh places that number with the currency sign.
                    CashPer.KWH ->
                        resources.getString(R.string.f_money_per_kwh, Units.fixed(say.value, 3, locale), Units.currencySign(say.currency))
                    // A plain amount is formatted by cashNumber for the given currency, unlike the
                    // per-kWh case.
                    CashPer.NOTHING ->
                        resources.getString(R.string.f_money, Units.cashNumber(say.value, say.currency, locale), Units.currencySign(say.currency))
                }

            is Say.Span -> span(say.millis)

            is Say.Age -> age(say.millis)

            is Say.Moment -> moment(say)
        }

    /**
     * Most styles only choose a skeleton and fall through to the shared formatting at the end. The
     * styles that return early need titlecasing, fixed patterns or a resource word instead.
     */
    private fun moment(moment: Say.Moment): String {
        // The moment's own zone is used, not the device default, so the same millis can give a
        // different day in another zone.
        val time = Instant.ofEpochMilli(moment.millis).atZone(moment.zone)
        val skeleton =
            when (moment.style) {
                MomentStyle.TIME_OF_DAY -> timeSkeleton()
                MomentStyle.WEEKDAY_AND_DAY -> WEEKDAY_AND_DATE
                MomentStyle.LONG_WEEKDAY_AND_DAY -> {
                    val pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, LONG_WEEKDAY_AND_DATE)
                    val formatter = DateTimeFormatter.ofPattern(pattern, locale)
                    // The first letter is titlecased because some locales give weekday names in
                    // lowercase.
                    return formatter.format(time).replaceFirstChar { it.titlecase(locale) }
                }
                MomentStyle.SHORT_DATE -> SHORT_DATE
                // The skeletons are joined, for example "dMMM" + "Hm" = "dMMMHm", and the pattern
                // lookup orders those fields for the locale.
                MomentStyle.DAY_AND_TIME -> SHORT_DATE + timeSkeleton()
                MomentStyle.DAY -> FULL_DATE
                MomentStyle.MONTH -> return monthAndYear(time)
                MomentStyle.SHORT_MONTH -> return shortMonth(time)
                MomentStyle.SHORT_MONTH_AND_YEAR -> SHORT_MONTH_AND_YEAR
                // The month and year are built separately and joined by a no-break space so they
                // never wrap onto separate lines.
                MomentStyle.SHORT_MONTH_THEN_YEAR -> return shortMonth(time) + NBSP + fixed(YEAR, time)
                MomentStyle.WEEKDAY -> {
                    val pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, WEEKDAY)
                    val formatter = DateTimeFormatter.ofPattern(pattern, locale)
                    return formatter.format(time).replaceFirstChar { it.titlecase(locale) }
                }

                // The result depends on the current clock, so the same moment changes from today
                // to yesterday to a full date as time passes.
                MomentStyle.RELATIVE_DAY ->
                    when (Units.dayLabel(moment.millis, System.currentTimeMillis(), moment.zone)) {
                        Units.DayLabel.TODAY -> return resources.getString(R.string.s_today)
                        Units.DayLabel.YESTERDAY -> return resources.getString(R.string.s_yesterday)
                        Units.DayLabel.EARLIER -> FULL_DATE
                    }
            }
        // The skeleton only lists fields; this call reorders them and adds the locale's
        // punctuation.
        val pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton)
        val formatter = DateTimeFormatter.ofPattern(pattern, locale)
        return formatter.format(time)
    }

    private fun age(millis: Long): String {
        // A null from Units.age gives an empty string instead of an error.
        val age = Units.age(millis) ?: return ""
        return when (age.band) {
            Units.AgeBand.JUST_NOW -> resources.getString(R.string.f_age_just_now)
            Units.AgeBand.SECONDS -> quantity(R.plurals.q_age_seconds_ago, age.amount)
            Units.AgeBand.MINUTES -> quantity(R.plurals.q_age_minutes_ago, age.amount)
            Units.AgeBand.HOURS -> quantity(R.plurals.q_age_hours_ago, age.amount)
            Units.AgeBand.DAYS -> quantity(R.plurals.q_age_days_ago, age.amount)
        }
    }

    /** [of] for an optional [Say]; `null` stays `null`. */
    fun ofOrNull(say: Say?): String? = say?.let(::of)

    /** [of] with the first letter titlecased when it is lowercase. */
    fun sentence(say: Say): String =
        of(say).replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }

    /**
     * This uses a literal ICU pattern, not a localized skeleton. The formatter's zone is set from
     * the ZonedDateTime so the fields match the moment's zone and not the device zone.
     */
    private fun fixed(pattern: String, time: ZonedDateTime): String {
        val format: DateFormat = SimpleDateFormat(pattern, locale)
        format.timeZone = TimeZone.getTimeZone(time.zone.id)
        return format.format(Date(time.toInstant().toEpochMilli()))
    }

    /**
     * The count both selects the plural form and fills the format argument, so "%d" shows the same
     * number.
     */
    private fun quantity(id: Int, count: Int): String = resources.getQuantityString(id, count, count)

    /**
     * The full month name, a no-break space and the year, with the first letter titlecased.
     */
    private fun monthAndYear(time: ZonedDateTime): String =
        fixed(MONTH_THEN_YEAR, time).let { it.replaceFirstChar { c -> c.titlecase(locale) } }

    /**
     * The stand-alone short month name without a trailing dot, first letter titlecased.
     */
    private fun shortMonth(time: ZonedDateTime): String =
        fixed(SHORT_MONTH_ALONE, time).trimEnd('.').replaceFirstChar { it.titlecase(locale) }

    private fun span(millis: Long): String {
        // A null from Units.span gives an empty string.
        val span = Units.span(millis) ?: return ""
        return when (span.shape) {
            Units.SpanShape.HOURS_AND_MINUTES ->
                resources.getString(R.string.f_dur_hours_minutes, span.first, span.second)

            Units.SpanShape.HOURS -> resources.getString(R.string.f_dur_hours, span.first)
            Units.SpanShape.MINUTES -> resources.getString(R.string.f_dur_minutes, span.first)
            Units.SpanShape.SECONDS -> resources.getString(R.string.f_dur_seconds, span.first)
        }
    }

    /**
     * The hour-and-minute skeleton matching the user's 12/24-hour preference.
     */
    private fun timeSkeleton(): String =
        if (android.text.format.DateFormat.is24HourFormat(context)) HOUR_24 else HOUR_12

    /**
     * The resource is returned unformatted, so any placeholders remain in the text for the caller
     * to fill.
     */
    fun template(id: Wording): String = resources.getString(resourceFor(id))

    /**
     * A start–end range of clock times. A forward range within one day is formatted as times only;
     * otherwise the end also carries its date, unless the end lies before the start.
     */
    fun clockRange(start: Long, end: Long, zone: ZoneId): String {
        val opening = Instant.ofEpochMilli(start).atZone(zone)
        val closing = Instant.ofEpochMilli(end).atZone(zone)

        // A range that crosses midnight, such as 22:00 to 01:00 the next day, gives the end a
        // date. An end before the start instead shows two plain times.
        if (end < start || opening.toLocalDate() != closing.toLocalDate()) {
            val from = moment(Say.Moment(start, zone, MomentStyle.TIME_OF_DAY))
            val to = moment(Say.Moment(end, zone, if (end < start) MomentStyle.TIME_OF_DAY else MomentStyle.DAY_AND_TIME))

            return resources.getString(R.string.s_trips_range_span, from, to)
        }

        // Same-day ranges split on the hour preference. With a 24-hour clock, the two times are
        // formatted separately and joined by the s_trips_range_span resource.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            val hours = DateFormat.getInstanceForSkeleton(HOUR_24, locale)
            hours.timeZone = TimeZone.getTimeZone(zone.id)
            return resources.getString(
                R.string.s_trips_range_span,
                hours.format(Date(start)),
                hours.format(Date(end)),
            )
        } else {
            // With a 12-hour clock, ICU's interval format builds the whole range. It can share
            // fields common to both ends, such as the day period, and its separator comes from ICU
            // rather than the resource.
            val interval = DateIntervalFormat.getInstance(timeSkeleton(), locale)
            interval.timeZone = TimeZone.getTimeZone(zone.id)
            return interval
                .format(
                    DateInterval(start, end),
                    StringBuffer(),
                    FieldPosition(0),
                ).toString()
        }
    }

    /**
     * The unit's own label, taken from the measure's resource with an empty number and trimmed.
     */
    fun unitLabel(measure: Measure): String = resources.getString(resourceFor(measure), "").trim()

    /**
     * The measure's resource filled in with an already formatted [number].
     */
    fun withUnit(number: String, measure: Measure): String = resources.getString(resourceFor(measure), number)

    /**
     * Most of these are skeletons for getBestDateTimePattern. SHORT_MONTH_ALONE, YEAR and
     * MONTH_THEN_YEAR are literal patterns used only through fixed, where L is the stand-alone
     * month form.
     */
    private companion object {
        const val FULL_DATE = "dMMMMy"
        const val SHORT_MONTH_ALONE = "LLL"
        const val SHORT_DATE = "dMMM"
        const val WEEKDAY = "EEE"
        const val WEEKDAY_AND_DATE = "EEEdMMM"
        const val LONG_WEEKDAY_AND_DATE = "EEEEdMMMM"
        const val YEAR = "y"
        // The no-break space is literal text inside the pattern.
        const val MONTH_THEN_YEAR = "LLLL\u00A0y"
        const val HOUR_24 = "Hm"

        // Lowercase h is the 12-hour field, and the locale pattern adds the day period.
        const val HOUR_12 = "hm"

        const val SHORT_MONTH_AND_YEAR = "MMMy"
        const val NBSP = '\u00A0'
    }
}
