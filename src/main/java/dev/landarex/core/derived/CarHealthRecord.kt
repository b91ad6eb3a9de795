package dev.landarex.core.derived

/**
 * What this car can tell us about itself: the last battery‑health reading and the history behind it.
 */
data class CarHealthRecord(
    val latest: CarHealthReading? = null,
    val series: List<CarHealthReading> = emptyList(),
) {
    /** The stored form: `percent@at|percent@at;percent@at`. */
    fun encode(): String = buildString {
        // An absent latest leaves the text before the separator empty, which decodes back to no
        // latest reading.
        if (latest != null) append(Companion.encode(latest))
        // The separator always shows, so an empty record decodes back to EMPTY.
        append(SECTIONS)
        series.joinTo(this, ITEMS) { Companion.encode(it) }
    }

    companion object {
        private const val SECTIONS = "|"
        private const val ITEMS = ";"
        private const val PAIR = "@"

        val EMPTY = CarHealthRecord()

        /**
         * For example, 87.5 % at 1000 ms encodes as "87.5@1000".
         */
        private fun encode(reading: CarHealthReading): String = "${reading.percent}$PAIR${reading.atMillis}"

        /** Parses a stored record, dropping anything that is not a clean, readable battery‑health reading. */
        fun decode(raw: String?): CarHealthRecord =
            if (raw.isNullOrBlank()) EMPTY else {
                // Text with no "|" yields only a latest reading; sections past the second are
                // ignored.
                val sections = raw.split(SECTIONS)

                val latest = sections.getOrNull(0)?.let { reading(it) }

                // Oldest first, keeping at most the 400 newest readings.
                val series = (sections.getOrNull(1) ?: "").split(ITEMS).mapNotNull { reading(it) }
                    .sortedBy { it.atMillis }
                    .takeLast(400)

                CarHealthRecord(latest, series)
            }

        private fun reading(raw: String): CarHealthReading? {
            val pair = raw.split(PAIR)
            // Anything other than exactly one "@" is rejected, including an empty section.
            if (pair.size != 2) return null

            val (percent, at) = pair
            val value = percent.toDoubleOrNull() ?: return null

            // Keep only a plausible percentage with a positive timestamp.
            if (!CarHealthLog.isGood(value)) return null

            // A zero, negative or non-numeric timestamp drops the reading.
            val atMillis = at.toLongOrNull()?.takeIf { it > 0L } ?: return null

            return CarHealthReading(value, atMillis)
        }
    }
}
