/*
 * Turns the pipeline's raw metres, seconds and epoch milliseconds into display text, taking every
 * pattern from string resources and the clock format from the device setting.
 */
package dev.landarex.hud

import android.content.Context
import android.text.format.DateFormat
import dev.landarex.R
import dev.landarex.core.hud.HudFormatting
import java.util.Date

/**
 * Renders the pipeline's locale-free numbers as display text.
 *
 * Every string comes from resources.
 */
class AndroidHudFormatting(private val context: Context) : HudFormatting {

    override fun distance(metres: Int): String =
        if (metres < 0) {
            // Negative distances show as 0 metres.
            context.getString(R.string.hud_distance_metres, 0)
        } else if (metres < KILOMETRE) {
            context.getString(R.string.hud_distance_metres, metres)
        } else {
            // Kilometres are passed as a Double, e.g. 1500 becomes 1.5 for the kilometre pattern.
            context.getString(R.string.hud_distance_kilometres, metres / KILOMETRE.toDouble())
        }

    override fun duration(seconds: Int): String {
        // Negative durations count as zero.
        val total = seconds.coerceAtLeast(0)
        val hours = total / SECONDS_PER_HOUR
        // Leftover seconds are dropped, e.g. 3725 gives 1 hour and 2 minutes.
        val minutes = (total % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE
        return if (hours > 0) {
            context.getString(R.string.hud_duration_hours_minutes, hours, minutes)
        } else {
            // Never "0 min".
            context.getString(R.string.hud_duration_minutes, minutes.coerceAtLeast(1))
        }
    }

    /** Locale-local and 24- or 12-hour to match the device setting. */
    override fun clockTime(epochMillis: Long): String =
        DateFormat.getTimeFormat(context).format(Date(epochMillis))

    private companion object {
        const val KILOMETRE = 1_000
        const val SECONDS_PER_MINUTE = 60
        const val SECONDS_PER_HOUR = 3_600
    }
}
