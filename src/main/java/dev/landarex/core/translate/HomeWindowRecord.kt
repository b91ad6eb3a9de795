package dev.landarex.core.translate

import dev.landarex.core.cluster.JournalEntry

/**
 * One home-screen window as it was read: which package and window, its size, and how many
 * of the nodes read were translated.
 */
data class HomeWindowRecord(
    val atSeconds: Long,
    val packageName: String,
    val window: String,
    val width: Int,
    val height: Int,
    val nodesRead: Int,
    val translated: Int,
    /** Values put through the dictionary. Kept separate from [translated] so they are not
     * counted as English labels. */
    val values: Int = 0,
) {
    /** Nodes read that were neither translated nor values, never below zero. */
    val leftEnglish: Int
        get() {
            // Neither count is checked against nodesRead, so the difference can go negative: 10
            // read, 7 translated and 5 values gives -2, reported as 0.
            val left = nodesRead - translated - values
            return if (left < 0) 0 else left
        }

    /** A one-line summary of the record, prefixed with its formatted time. */
    fun render(): String = buildString {
        append(JournalEntry.formatSeconds(atSeconds))
        append(' ').append(packageName)
        append(" \"").append(window).append("\" ")
        append(width).append('x').append(height)
        append(" read=").append(nodesRead)
        append(" translated=").append(translated)
        append(" left-English=").append(leftEnglish)
        // The values field is left out of the line when it is zero.
        if (values > 0) append(" values=").append(values)
    }

    /**
     * Equality with the time taken out: whether [other] describes the same reading,
     * whenever it was taken.
     */
    fun sameAs(other: HomeWindowRecord): Boolean =
        copy(atSeconds = other.atSeconds) == other
    companion object {
        /** The longest window name kept in a record. */
        private const val MAX_NAME = 80

        /**
         * Builds a record with the window name normalised and cut to [MAX_NAME] and negative
         * counts raised to zero. Returns null when the name comes out empty or the package
         * is blank.
         */
        fun of(
            atSeconds: Long,
            packageName: String,
            window: String,
            width: Int,
            height: Int,
            nodesRead: Int,
            translated: Int,
            values: Int = 0,
        ): HomeWindowRecord? {
            // The name is normalised before it is cut, so the 80-character limit counts normalised
            // text. A name that normalises to nothing gives null.
            val name = LabelText.normalise(window).take(MAX_NAME)
            // The package name is only checked for blankness. It is kept as given, not normalised.
            if (name.isEmpty() || packageName.isBlank()) return null
            // Each count is clamped on its own, so translated plus values can still exceed
            // nodesRead. leftEnglish absorbs that.
            return HomeWindowRecord(atSeconds, packageName, name,
                width.coerceAtLeast(0), height.coerceAtLeast(0),
                nodesRead.coerceAtLeast(0), translated.coerceAtLeast(0),
                values.coerceAtLeast(0))
        }
    }
}
