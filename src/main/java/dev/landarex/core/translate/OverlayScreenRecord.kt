package dev.landarex.core.translate

import dev.landarex.core.cluster.JournalEntry

/**
 * What the overlay log has to say about one screen that showed text.
 *
 * Only the counts and the labels that came back untranslated are kept.
 *
 * nodesRead is everything the accessibility tree offered, labels and values
 * alike. translated counts what was translated.
 */
data class OverlayScreenRecord(
    val atSeconds: Long,
    val packageName: String,
    val nodesRead: Int,
    val translated: Int,
    val untranslated: List<String> = emptyList(),
    val draw: OverlayDraw = OverlayDraw.NOTHING_TO_DRAW,
    /** Values among the nodes read. */
    val values: Int = 0,
    /** Where the overlay reached, when it drew at all. */
    val window: OverlayWindowKind? = null,
    val coloursSampled: Int = 0,
    val coloursFallback: Int = 0,
    /** Where those labels sat in the window. */
    val layout: LayoutTally? = null,
    /** Labels left English because a window sat above them. */
    val occluded: Int = 0,
    /** What those labels were hiding behind. */
    val under: List<String> = emptyList(),
    /** Armenian labels that fell to Russian. Null = nothing taken. */
    val fellToRussian: Int? = null,
) {
    /** Label-shaped text read and left in English. Never negative. */
    val leftEnglish: Int
        get() = (nodesRead - translated - values).coerceAtLeast(0)

    /**
     * Exhaustive with no else branch, so a new OverlayDraw entry will not compile until it has
     * words here.
     */
    private fun drawWord(): String = when (draw) {
        OverlayDraw.DREW -> "overlay drew"
        OverlayDraw.AWAITING_COLOURS -> "waiting for the colour capture"
        OverlayDraw.NOTHING_TO_DRAW -> "nothing to draw"
        OverlayDraw.NO_PERMISSION -> "no overlay permission"
    }

    /**
     * The same holds for OverlayWindowKind: each kind needs its own words.
     */
    private fun windowWord(kind: OverlayWindowKind): String = when (kind) {
        OverlayWindowKind.ACCESSIBILITY -> "accessibility window"
        OverlayWindowKind.APPLICATION -> "application overlay"
    }

    /** The live-log line: a time, a line, no period. */
    fun render(): String = buildString {
        append(JournalEntry.formatSeconds(atSeconds))
        append(' ')
        append(packageName)
        append(" read=").append(nodesRead)
        append(" translated=").append(translated)
        // This is derived, not stored. With read=10, translated=7 and values=2 it gives 1, and any
        // sum past read shows 0.
        append(" left-English=").append(leftEnglish)
        // Zero values are left off rather than printed.
        if (values > 0) append(" values=").append(values)
        // Left off the line entirely when nothing was taken, rather than saying zero.
        fellToRussian?.let { append("; Armenian, ").append(it).append(" fell to Russian") }
        append("; ").append(drawWord())
        // The window kind is named only when the overlay drew; a kind set alongside any other
        // outcome is not shown.
        if (draw == OverlayDraw.DREW && window != null) {
            append(" (").append(windowWord(window)).append(')')
        }
        // A run with no colours at all says nothing about them.
        if (coloursSampled + coloursFallback > 0) {
            append("; colours sampled=").append(coloursSampled)
            append(" fallback=").append(coloursFallback)
        }
        // A layout with no points is not shown.
        layout?.takeIf { it.total > 0 }?.let {
            append("; ").append(it.render())
        }

        // A miss with its reason next to it.
        if (occluded > 0) {
            append("; ").append(occluded).append(" left English under a window above")
            // The window names go in brackets only when any were recorded.
            if (under.isNotEmpty()) append(" (").append(under.joinToString(", ")).append(')')
        }

        // Last: the labels themselves.
        if (untranslated.isNotEmpty()) {
            append("; to translate: ").append(untranslated.joinToString(", "))
        }
    }

    /** Same screen, by the fields that describe its text. */
    fun sameScreen(other: OverlayScreenRecord): Boolean =
        packageName == other.packageName &&
            nodesRead == other.nodesRead &&
            translated == other.translated &&
            values == other.values &&
            untranslated == other.untranslated &&
            fellToRussian == other.fellToRussian

    /**
     * of trims before distinct, so " Save" and "Save" count once, and caps after it, so the limit
     * counts different words; the sequence stops reading once it has them. Fields that of takes no
     * argument for keep their defaults.
     */
    companion object {
        /** At most this many distinct words are kept in [untranslated]. */
        const val MAX_UNTRANSLATED = 40

        const val MAX_UNDER = 8

        /**
         * @param untranslatedRaw every label that came back as itself, in screen
         *                        order. The same word is wanted once.
         */
        fun of(
            atSeconds: Long,
            packageName: String,
            nodesRead: Int,
            translated: Int,
            untranslatedRaw: List<String>,
            draw: OverlayDraw,
        ): OverlayScreenRecord = OverlayScreenRecord(
            atSeconds = atSeconds,
            packageName = packageName,
            nodesRead = nodesRead,
            translated = translated,
            draw = draw,
            untranslated = untranslatedRaw
                .asSequence()
                .map { it.trim() }
                // Only non-empty text that reads as a label.
                .filter { it.isNotEmpty() && HarvestFilter.isLabel(it) }
                .distinct()
                .take(MAX_UNTRANSLATED)
                .toList(),
        )
    }
}
