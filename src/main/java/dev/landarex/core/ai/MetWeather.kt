package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.net.ServerUrls
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Pure logic of the weather tool: MET response parse, the request for a coordinate,
 * the period→window mapping and the answer summary. No I/O.
 *
 * The weather API is MET Norway (api.met.no, `locationforecast/2.0/compact`),
 * asked only by coordinates, with a `User-Agent` identification and
 * `If-Modified-Since` conditional requests.
 */
internal object MetWeather {

    private const val EVENING_HOUR = 18

    private const val MORNING_HOUR = 6

    private const val HALF_HOUR = 30L

    /** API contact URL put in the `User-Agent` header. */
    const val CONTACT = "https://weather-client.example"

    /** The fixed forecast endpoint. */
    val ENDPOINT: String get() = ServerUrls.of("weather", "https://api.met.no") + "/weatherapi/locationforecast/2.0/compact"

    /** One forecast step of the model. */
    data class Hour(
        val time: Instant,
        val temperature: Double?,
        val windSpeed: Double?,
        val symbol: String?,
        /** Precipitation in mm for the model step; null when the response has none. */
        val precipitation: Double?,
        /** The length of the model step in hours (1, 6 or 12). */
        val periodHours: Int
    )

    /** A JSON number (Long or Double) as Double, otherwise null. */
    private fun asDouble(value: Any?): Double? = (value as? Long)?.toDouble() ?: value as? Double

    /**
     * Parses a `locationforecast/2.0/compact` body. Unparseable snapshots are skipped;
     * a malformed body gives an empty list.
     */
    fun parse(body: String): List<Hour> {
        // Any missing or mistyped level above timeseries yields an empty list.
        val timeseries = (Json.parseObject(body)?.get("properties") as? Map<*, *>)
            ?.get("timeseries") as? List<*> ?: return emptyList()
        return timeseries.mapNotNull { item ->
            val snapshot = item as? Map<*, *> ?: return@mapNotNull null
            // A non-string or non-ISO time throws inside runCatching, so that snapshot is dropped
            // rather than the whole body.
            val time = snapshot["time"]?.let { runCatching { Instant.parse(it as String) }.getOrNull() }
                ?: return@mapNotNull null
            val data = snapshot["data"] as? Map<*, *> ?: return@mapNotNull null
            // Missing instant details leave temperature and wind null instead of skipping the
            // step.
            val instant = (data["instant"] as? Map<*, *>)?.get("details") as? Map<*, *> ?: emptyMap<Any?, Any?>()
            // The compact model step: first of next_1_hours / next_6_hours / next_12_hours.
            val next1 = data["next_1_hours"] as? Map<*, *>
            val next6 = data["next_6_hours"] as? Map<*, *>
            val next12 = data["next_12_hours"] as? Map<*, *>
            // With no next_* block at all, the step still counts as 12 hours, while symbol and
            // precipitation stay null.
            val periodHours = if (next1 != null) 1 else if (next6 != null) 6 else 12
            val next = next1 ?: next6 ?: next12
            Hour(
                time = time,
                temperature = asDouble(instant["air_temperature"]),
                windSpeed = asDouble(instant["wind_speed"]),
                symbol = (next?.get("summary") as? Map<*, *>)?.get("symbol_code") as? String,
                precipitation = asDouble((next?.get("details") as? Map<*, *>)?.get("precipitation_amount")),
                periodHours = periodHours,
            )
        }
    }

    /** Parses an RFC 1123 HTTP date header, otherwise null. */
    fun parseHttpDate(header: String?): Instant? =
        header?.trim()?.let { runCatching { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant() }.getOrNull() }

    /**
     * The build of the MET request for a coordinate: a fixed endpoint, only `lat,lon`,
     * the `User-Agent` identification and — if the cache entry has `Last-Modified` —
     * `If-Modified-Since`.
     */
    fun request(at: GeoPoint, versionName: String, condition: WeatherCache.Entry? = null): HttpRequest {
        val headers = buildMap {
            put("User-Agent", userAgent(versionName))
            // The header is sent only when the cache entry has lastModified, and its value is
            // passed through unchanged.
            condition?.lastModified?.let { put("If-Modified-Since", it) }
        }
        // Locale.ROOT keeps '.' as the separator. Four fixed decimals always contain '.', so
        // trimming zeros never eats integer digits: 10.0 gives "10", 59.91234 gives "59.9123".
        return HttpRequest("$ENDPOINT?lat=${coordinate(at.lat)}&lon=${coordinate(at.lon)}", headers)
    }

    /** The User-Agent for MET: `DriveLab/<version> <contact>`. */
    fun userAgent(versionName: String): String = "DriveLab/$versionName $CONTACT"

    /**
     * A weather condition by the MET symbol code ("clearsky_day", "lightrainshowers_night", …):
     * the day/night suffix is dropped; unknown codes fall back to "облачно".
     */
    fun conditionWord(symbol: String): String {
        // A code without '_' is used whole.
        val code = symbol.substringBefore('_')
        return when {
            "thunder" in code -> "гроза"
            code == "clearsky" -> "ясно"
            code == "fair" -> "малооблачно"
            code == "partlycloudy" -> "переменная облачность"
            code == "cloudy" -> "облачно"
            code == "fog" -> "туман"
            "heavyrain" in code -> "сильный дождь"
            "rainshowers" in code -> "ливни"
            "lightrain" in code || "drizzle" in code -> "небольшой дождь"
            "rain" in code -> "дождь"
            "sleet" in code -> "мокрый снег"
            "heavysnow" in code -> "снегопад"
            "lightsnow" in code -> "небольшой снег"
            "snow" in code -> "снег"
            else -> "облачно"
        }
    }

    /** A coordinate with four decimal places and without trailing zeros, as used in the URL. */
    fun coordinate(value: Double): String =
        String.format(Locale.ROOT, "%.4f", GeoPoint.round(value, 4)).trimEnd('0').trimEnd('.')

    /**
     * Summary of the forecast for the period in the machine's time zone. [plate] names the
     * car ("у машины" by default); for [WeatherWhen.NOW] only the snapshot closest to [now]
     * is used. No data in the window ⇒ not found.
     */
    fun summary(hours: List<Hour>, period: WeatherWhen, now: ZonedDateTime, plate: String?): ToolResult {
        val (from, to) = window(period, now)
        // The window is half-open: from is included, to is excluded.
        var forecast = hours.filter { !it.time.isBefore(from.toInstant()) && it.time.isBefore(to.toInstant()) }
        // For NOW: the single snapshot closest to the current time.
        if (period == WeatherWhen.NOW) {
            // For NOW the closest snapshot is taken from all of hours, not just the half-hour
            // window, so it may lie hours away, and NOT_FOUND comes only when hours is empty. On a
            // tie, the earlier entry in the list wins.
            forecast = hours.minByOrNull { abs(it.time.epochSecond - now.toEpochSecond()) }?.let(::listOf).orEmpty()
        }
        if (forecast.isEmpty()) return ToolResult.failed(ToolFailure.NOT_FOUND, "прогноза на это время нет")
        // A null plate falls back to "у машины, ".
        val front = plate?.let { "$it, " } ?: "у машины, "
        val whenWord = whenWord(period, from)
        val lines = buildList {
            val temperatures = forecast.mapNotNull { it.temperature }
            if (temperatures.isNotEmpty()) add(
                if (period == WeatherWhen.NOW || temperatures.min().roundToInt() == temperatures.max().roundToInt())
                    "${temperatures.first().signed()} °C"
                else "от ${temperatures.min().signed()} до ${temperatures.max().signed()} °C"
            )
            val symbols = forecast.mapNotNull { it.symbol }
            conditionOf(symbols)?.let(::add)
            // Amount: the current step for NOW, otherwise the sum over the window.
            val total = if (period == WeatherWhen.NOW) forecast.first().precipitation ?: 0.0
            else forecast.mapNotNull { it.precipitation }.sum()
            add(
                when {
                    // A precipitation symbol alone reports an amount, even when the steps sum to
                    // 0.0.
                    symbols.any(::isPrecipitation) -> "осадки ${CalcTool.number(total)} мм"
                    total >= MIN_PRECIPITATION_MM -> "осадки ${CalcTool.number(total)} мм"
                    else -> "без осадков"
                }
            )
            // The strongest wind over the window.
            forecast.mapNotNull { it.windSpeed }.maxOrNull()?.let { gust -> add("ветер до ${gust.roundToInt()} м/с") }
        }
        // Example result: "у машины, завтра: от -1 до +4 °C, снег, осадки 3 мм, ветер до 7 м/с.
        // Данные MET Norway."
        return ToolResult.ok("$front$whenWord: ${lines.joinToString(", ")}. Данные MET Norway.")
    }

    /** The amount from which precipitation is reported even without a precipitation symbol. */
    private const val MIN_PRECIPITATION_MM = 0.5

    /**
     * The most frequent condition over the period's symbols; severe conditions take
     * precedence over the rest. Tie-break: the first one met.
     */
    fun conditionOf(symbols: List<String>): String? {
        if (symbols.isEmpty()) return null
        val words = symbols.map(::conditionWord)
        // Severe conditions win over more frequent mild ones.
        val sacred = words.filter { it in SEVERE }
        // Any severe word drops all mild ones from the count, e.g. ["ясно", "ясно", "туман"] gives
        // "туман".
        val tally = (sacred.ifEmpty { words }).groupingBy { it }.eachCount()
        return tally.entries.maxBy { it.value }.key
    }

    /** Whether a MET symbol code means precipitation. */
    private fun isPrecipitation(symbol: String): Boolean =
        sequenceOf("rain", "snow", "sleet", "drizzle").any { it in symbol }

    /** Conditions that take precedence in [conditionOf]. */
    private val SEVERE: Set<String> = setOf(
        "гроза", "сильный дождь", "дождь", "ливни", "снег", "снегопад",
        "мокрый снег", "небольшой дождь", "небольшой снег", "туман"
    )

    /** Rounded temperature with an explicit plus for positive values. */
    private fun Double.signed(): String {
        // Zero and negatives get no plus: 0.4 gives "0", -2.3 gives "-2".
        val rounded = roundToInt()
        return if (rounded > 0) "+$rounded" else "$rounded"
    }

    /** The day of week for a weekday period. */
    private fun weekday(period: WeatherWhen): DayOfWeek = when (period) {
        WeatherWhen.MONDAY -> DayOfWeek.MONDAY
        WeatherWhen.TUESDAY -> DayOfWeek.TUESDAY
        WeatherWhen.WEDNESDAY -> DayOfWeek.WEDNESDAY
        WeatherWhen.THURSDAY -> DayOfWeek.THURSDAY
        WeatherWhen.FRIDAY -> DayOfWeek.FRIDAY
        WeatherWhen.SATURDAY -> DayOfWeek.SATURDAY
        WeatherWhen.SUNDAY -> DayOfWeek.SUNDAY
        else -> error("not a weekday: $period")
    }

    /** Weekday names in the accusative ("в понедельник"). */
    private val WEEKDAY_ACCUSATIVE = listOf("понедельник", "вторник", "среду", "четверг", "пятницу", "субботу", "воскресенье")

    /** The spoken word for the period («сейчас»/«в понедельник»). */
    private fun whenWord(period: WeatherWhen, from: ZonedDateTime): String =
        when (period) {
            WeatherWhen.NOW -> "сейчас"
            WeatherWhen.TODAY -> "сегодня"
            WeatherWhen.TONIGHT -> "вечером и ночью"
            WeatherWhen.TOMORROW -> "завтра"
            else -> "в ${WEEKDAY_ACCUSATIVE[from.dayOfWeek.value - 1]}"
        }

    /** The window of a whole day, from midnight to midnight. */
    private fun windowDayOf(now: ZonedDateTime, date: LocalDate): Pair<ZonedDateTime, ZonedDateTime> {
        // atStartOfDay(zone) gives the first valid instant of the day, so across a DST change the
        // window can last 23 or 25 hours.
        val from = date.atStartOfDay(now.zone)
        return from to date.plusDays(1).atStartOfDay(now.zone)
    }

    /**
     * Window of the period relative to [now].
     *
     * [WeatherWhen.NOW] is half an hour each way. [WeatherWhen.TODAY] runs from now to
     * the end of the day. [WeatherWhen.TONIGHT] runs from the evening (or now, if later)
     * to the next morning. A weekday name means the coming one; if it is today, the
     * window runs from now to the end of the day.
     */
    fun window(period: WeatherWhen, now: ZonedDateTime): Pair<ZonedDateTime, ZonedDateTime> {
        val today = now.toLocalDate()
        return when (period) {
            WeatherWhen.NOW -> now.minusMinutes(HALF_HOUR) to now.plusMinutes(HALF_HOUR)
            // The window starts at now, so steps earlier today are left out.
            WeatherWhen.TODAY -> now to today.plusDays(1).atStartOfDay(now.zone)
            WeatherWhen.TONIGHT -> {
                val evening = today.atTime(LocalTime.of(EVENING_HOUR, 0)).atZone(now.zone)
                // After 18:00 the window starts at now. Before 18:00, even at 02:00, it is this
                // evening to tomorrow 06:00, not the night in progress.
                val from = if (now.isAfter(evening)) now else evening
                from to today.plusDays(1).atTime(LocalTime.of(MORNING_HOUR, 0)).atZone(now.zone)
            }
            WeatherWhen.TOMORROW -> windowDayOf(now, today.plusDays(1))
            else -> {
                // The sequence starts at today, so the target is at most six days ahead. weekday()
                // throws for a period that is not a day name.
                val target = generateSequence(today) { it.plusDays(1) }
                    .first { it.dayOfWeek == weekday(period) }
                if (target == today) now to today.plusDays(1).atStartOfDay(now.zone) else windowDayOf(now, target)
            }
        }
    }

    /** The instant in the given time zone. */
    fun zoned(now: Instant, zone: ZoneId): ZonedDateTime = now.atZone(zone)
}
