package dev.landarex.core.translate

/** The per-fit counts of a layout report. */
data class LayoutTally(
    val original: Int = 0,
    val grown: Int = 0,
    val wrapped: Int = 0,
    val shrunk: Int = 0,
    val shortForm: Int = 0,
    val beyond: Int = 0,
    val notFit: Int = 0,
) {
    /** The counts in field order. */
    fun counts(): List<Int> = listOf(original, grown, wrapped, shrunk, shortForm, beyond, notFit)

    fun render(): String =
        "fit=$original grown=$grown wrapped=$wrapped shrunk=$shrunk short-form=$shortForm " +
            "beyond-container=$beyond does-not-fit=$notFit"

    val total: Int get() = original + grown + wrapped + shrunk + shortForm + beyond + notFit

    companion object {
        private const val COUNTS = 7
        private const val OLD_COUNTS = 5

        /**
         * Builds a tally from a list of counts in either the seven-count or the older five-count
         * form; any other size gives null.
         */
        fun ofCounts(counts: List<Int>): LayoutTally? = when (counts.size) {
            // counts() yields this form, so ofCounts(t.counts()) gives back t.
            COUNTS ->
                LayoutTally(
                    counts[0],
                    counts[1],
                    counts[2],
                    counts[3],
                    counts[4],
                    counts[5],
                    counts[6],
                )
            // Index 2 holds shrunk and index 3 wrapped, so they swap into place. The three later
            // counts are absent from this form and read as zero.
            OLD_COUNTS -> // the five-count form lists shrunk before wrapped
                LayoutTally(counts[0], counts[1], counts[3], counts[2], 0, 0, 0)
            else -> null
        }

        fun of(fits: List<LayoutFit>): LayoutTally {
            // eachCount leaves out fits that never occur, so each lookup falls back to zero. An
            // empty list gives an all-zero tally.
            val byFit = fits.groupingBy { it }.eachCount()
            return LayoutTally(
                original = byFit[LayoutFit.ORIGINAL] ?: 0,
                grown = byFit[LayoutFit.GROWN] ?: 0,
                wrapped = byFit[LayoutFit.WRAPPED] ?: 0,
                shrunk = byFit[LayoutFit.SHRUNK] ?: 0,
                shortForm = byFit[LayoutFit.SHORT_FORM] ?: 0,
                beyond = byFit[LayoutFit.OVERFLOW] ?: 0,
                notFit = byFit[LayoutFit.DOES_NOT_FIT] ?: 0,
            )
        }
    }
}
