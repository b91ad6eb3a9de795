package dev.landarex.core.hud

/**
 * Turns a raw road string into the line the speedometer TextView can actually display.
 *
 * Sanitising only strips control characters and collapses whitespace; nothing that could alter a real
 * name is guessed.
 */
object RoadLine {

    /**
     * The joined line is never run through REPEATED_SPACE, so the two spaces on each side stay.
     */
    private const val SEPARATOR = "  ·  "

    private val REPEATED_SPACE = Regex(""" {2,}""")

    /**
     * Builds the single line to show on the speedometer, or `null` when there is nothing to show.
     *
     * When the manoeuvre is more than 3000 m away, the line joins the road name, the trip duration (if
     * positive) and the arrival clock time with [SEPARATOR]; otherwise it is the road name alone. The
     * result is capped at [maxLength].
     */
    fun compose(
        roadName: String?,
        distanceMetres: Int?,
        tripSeconds: Int?,
        arrivalEpochMillis: Long?,
        formatting: HudFormatting,
        maxLength: Int = 200,
    ): String? {
        val road = sanitise(roadName)
        // A null distance counts as 0, so the line shows the road name alone. Exactly 3000 m is
        // also not far away.
        val farAway = (distanceMetres ?: 0) > 3000

        if (farAway) {
            val parts = mutableListOf<String>()
            road?.let { parts.add(it) }
            if (tripSeconds != null && tripSeconds > 0) parts.add(formatting.duration(tripSeconds))
            if (arrivalEpochMillis != null) parts.add(formatting.clockTime(arrivalEpochMillis))
            // The cap applies to the joined string, so a long road name can push the duration and
            // arrival time past the cut.
            return if (parts.isEmpty()) null else parts.joinToString(SEPARATOR).take(maxLength)
        }

        // sanitise already caps the name at its default of 200, so only a maxLength below 200
        // shortens it further.
        return road?.take(maxLength)
    }

    /** Whitespace plus non-breaking, narrow no-break and figure spaces. */
    private fun isWhitespaceLike(ch: Char): Boolean =
        ch.isWhitespace() || ch == '\u00A0' || ch == '\u202F' || ch == '\u2007'

    /**
     * Replaces whitespace-like characters with plain spaces, drops the remaining control characters
     * (everything below U+0020), collapses repeated spaces, trims, and caps length. Returns `null` if
     * nothing printable survives.
     */
    fun sanitise(raw: String?, maxLength: Int = 200): String? {
        if (raw == null) return null
        val cleaned = buildString(raw.length) {
            for (ch in raw) {
                // The whitespace check runs before the control check because tab and newline are
                // below 0x20. In the other order they would be dropped and the words either side
                // would run together.
                when {
                    // Non-breaking spaces and thin/figure spaces read as real spaces.
                    isWhitespaceLike(ch) -> append(' ')
                    // Control characters — never renderable.
                    ch.code < 0x20 -> { /* drop */ }
                    else -> append(ch)
                }
            }
        }
        // Collapse before trim, so "a \t b" becomes "a b" and leading runs shrink to one space
        // before trim removes it.
        val result = cleaned.replace(REPEATED_SPACE, " ").trim()
        if (result.isEmpty()) return null
        return result.take(maxLength)
    }
}
