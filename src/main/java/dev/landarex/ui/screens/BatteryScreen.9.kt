package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.SocWindow
import dev.landarex.ui.theme.LocalCarColors
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.floor

// Battery screen helpers: tick times for a chart (every 6 hours or every day), rounding a
// temperature to whole degrees, and the colour and label for a verdict or a temperature zone.

/** Tick times after [startMillis] up to [endMillis]: every 6 hours for DAY, else each midnight. */
private fun timeTicks(startMillis: Long, endMillis: Long, window: SocWindow, tz: ZoneId): List<Long> {
    if (endMillis <= startMillis) return emptyList()
    val start = Instant.ofEpochMilli(startMillis).atZone(tz).truncatedTo(ChronoUnit.HOURS)
    val ticks = ArrayList<Long>()
    // DAY starts at the 6-hour block holding the start (14:37 gives 12:00), others at that day's
    // midnight; both can fall before startMillis.
    var cursor = if (window == SocWindow.DAY) start.withHour((start.hour / 6) * 6) else start.withHour(0)
    while (cursor.toInstant().toEpochMilli() <= endMillis) {
        val ms = cursor.toInstant().toEpochMilli()
        // Ticks at or before startMillis are dropped, so a start exactly on a boundary gets no
        // tick there.
        if (ms > startMillis) ticks.add(ms)
        // plusDays keeps local midnight across DST changes; plusHours adds elapsed time, so 6-hour
        // ticks can shift off 0/6/12/18.
        cursor = if (window == SocWindow.DAY) cursor.plusHours(6) else cursor.plusDays(1)
    }
    return ticks
}

@Composable
private fun verdictColour(v: Verdict?) = when (v) {
    // No verdict yet shows muted, not a status colour.
    null -> LocalCarColors.current.textMuted
    Verdict.EXCELLENT, Verdict.GOOD -> LocalCarColors.current.success
    Verdict.WATCH -> LocalCarColors.current.warning
    Verdict.BAD -> LocalCarColors.current.danger
}

/** Round to whole degrees; null or non-finite values give null. */
private fun wholeDegrees(c: Double?): Double? = c?.takeIf { it.isFinite() }?.let { floor(it + 0.5) }

@Composable
private fun zoneWord(zone: TempZone): Pair<String, Color> = when (zone) {
    TempZone.COLD -> stringResource(R.string.s_battery_temp_cold) to LocalCarColors.current.primaryBright
    TempZone.OPTIMAL -> stringResource(R.string.s_battery_temp_optimal) to LocalCarColors.current.success
    TempZone.WARM -> stringResource(R.string.s_battery_temp_warm) to LocalCarColors.current.warning
    TempZone.HOT -> stringResource(R.string.s_battery_temp_hot) to LocalCarColors.current.danger
}
