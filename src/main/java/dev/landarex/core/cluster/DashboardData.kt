/*
 * Holds one dashboard snapshot and serialises it to a JSON object by hand. The snapshot carries
 * nullable vehicle readings plus session peaks, power history, per-key freshness ages and optional
 * car info. Missing or non-finite numbers become JSON null, and numbers are written with fixed
 * decimals under Locale.ROOT. nulls lists which of eight core readings are absent, and allStale
 * compares that count with FIELDS.
 */
package dev.landarex.core.cluster

import java.util.Locale

data class DashboardData(
    val speed: Double?,
    val powerKw: Double?,
    val soc: Double?,
    val rangeKm: Double?,
    val gear: String?,
    val driveMode: String?,
    val outsideTempC: Double?,
    val consumption: Double?,
    val tripKm: Double?,
    val clock: DashboardClock?,
    val lang: String,
    val freshMs: Map<String, Long> = emptyMap(),
    val nav: Boolean = false,
    val session: DashboardSession = DashboardSession.EMPTY,
    val powerHistory: List<Double?> = PowerHistory.EMPTY,
    val car: DashboardCar? = null,
) {
    /**
     * True only when all eight readings checked by nulls are null; driveMode, clock and the other
     * fields don't count, so a snapshot with only driveMode set is still all stale.
     */
    val allStale: Boolean get() = nulls.size == FIELDS

    /**
     * Recomputed on every read: each takeIf yields the name when its field is null, and
     * filterNotNull drops the rest, so with only soc and gear missing the result is [soc, gear].
     */
    val nulls: List<String>
        get() =
            listOf(
                "speed".takeIf { speed == null },
                "powerKw".takeIf { powerKw == null },
                "soc".takeIf { soc == null },
                "rangeKm".takeIf { rangeKm == null },
                "gear".takeIf { gear == null },
                "outsideTempC".takeIf { outsideTempC == null },
                "consumption".takeIf { consumption == null },
                "tripKm".takeIf { tripKm == null },
            ).filterNotNull()

    fun toJson(): String {
        // Hand-built JSON; non-finite numbers become null and freshMs keys are quoted.
        val sb = StringBuilder()
        sb.append('{')
        num(sb, "speed", speed, 1)
        sb.append(',')
        num(sb, "powerKw", powerKw, 1)
        sb.append(',')
        num(sb, "soc", soc, 1)
        sb.append(',')
        // Zero decimals rounds range to a whole number, so 123.6 is written as 124.
        num(sb, "rangeKm", rangeKm, 0)
        sb.append(',')
        text(sb, "gear", gear)
        sb.append(',')
        text(sb, "driveMode", driveMode)
        sb.append(',')
        num(sb, "outsideTempC", outsideTempC, 1)
        sb.append(',')
        num(sb, "consumption", consumption, 1)
        sb.append(',')
        num(sb, "tripKm", tripKm, 1)
        sb.append(',')
        text(sb, "clock", clock?.digits)
        sb.append(',')
        text(sb, "clockDigits", clock?.digits)
        sb.append(',')
        text(sb, "clockPeriod", clock?.period)
        sb.append(',')
        text(sb, "lang", lang)
        sb.append(',')
        sb.append("\"nav\":").append(nav)
        sb.append(',')
        sb
            .append("\"session\":{")
        num(sb, "peakDriveKw", session.peakDriveKw, 1)
        sb.append(',')
        num(sb, "peakRegenKw", session.peakRegenKw, 1)
        sb.append(',')
        num(sb, "topSpeed", session.topSpeed, 1)
        sb.append("},\"powerHistory\":[")
        // The array keeps the history's order and length; [5.0, NaN] is written as [5.0,null].
        powerHistory.forEachIndexed { index, sample ->
            if (index > 0) sb.append(',')
            if (sample == null || sample.isNaN() || sample.isInfinite()) {
                sb.append("null")
            } else {
                sb.append(String.format(Locale.ROOT, "%.1f", sample))
            }
        }
        // The car's own toJson output is embedded as is, and road is always null.
        sb.append("],\"car\":").append(car?.toJson() ?: "null").append(",\"road\":null")
        sb.append(',')
        sb.append("\"freshMs\":{")
        sb.append(
            freshMs.entries.joinToString(",") { (key, value) ->
                "${JsonText.quote(key)}:${value.coerceAtLeast(0L)}"
            },
        )
        sb.append('}')
        sb.append('}')
        return sb.toString()
    }

    private fun num(
        sb: StringBuilder,
        key: String,
        value: Double?,
        decimals: Int,
    ) {
        sb.append('"').append(key).append("\":")
        if (value == null || value.isNaN() || value.isInfinite()) {
            sb.append("null")
        } else {
            // Locale.ROOT keeps '.' as the decimal separator whatever the device locale; 12.34
            // with one decimal gives 12.3.
            sb.append(String.format(Locale.ROOT, "%.${decimals}f", value))
        }
    }

    private fun text(
        sb: StringBuilder,
        key: String,
        value: String?,
    ) {
        sb.append('"').append(key).append("\":")
        // A null value writes a bare null instead of a quoted string.
        sb.append(if (value == null) "null" else JsonText.quote(value))
    }

    private companion object {
        @Deprecated("Number of fields checked by [nulls].")
        const val FIELDS = 8
    }
}
