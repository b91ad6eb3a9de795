package dev.landarex.core.ai

/**
 * How many YouTube Data API searches ran on [day] (`yyyy-MM-dd`, the device's local date). A day
 * other than today counts as none, so the tally starts over at local midnight.
 */
data class YouTubeQuota(val day: String = "", val count: Int = 0) {

    /** Searches run [today]. */
    fun countToday(today: String): Int = if (day == today) count else 0

    /** Whether one more search fits into today's share of the key's quota. */
    fun allows(today: String): Boolean = countToday(today) < DAILY_SEARCHES

    /** The tally after one more search [today]. */
    fun recorded(today: String): YouTubeQuota = YouTubeQuota(today, countToday(today) + 1)

    /** The stored form, `day|count`. */
    fun encode(): String = "$day$SEPARATOR$count"

    companion object {
        /**
         * A search costs 100 of the key's 10,000 daily units, so 100 searches a day; past that the
         * search page is opened instead.
         */
        const val DAILY_SEARCHES = 100

        private const val SEPARATOR = '|'

        /** The date key of a local day, the same form as `LocalDate.toString()`. */
        fun today(year: Int, month: Int, day: Int): String =
            "%04d-%02d-%02d".format(year, month, day)

        /** The stored tally; nothing stored, or anything unreadable, is an empty tally. */
        fun decode(stored: String?): YouTubeQuota {
            val parts = stored?.split(SEPARATOR) ?: return YouTubeQuota()
            if (parts.size != 2) return YouTubeQuota()
            val count = parts[1].toIntOrNull()?.takeIf { it >= 0 } ?: return YouTubeQuota()
            return YouTubeQuota(parts[0], count)
        }
    }
}
