package dev.landarex.core.hud

/**
 * Reads the exit number off a roundabout instruction ("take the 2nd exit" / "exit 5")
 * so the manoeuvre can carry it in codes 25–34 (clockwise) or 35–44 (counter-clockwise).
 *
 * ## Layout
 * Code 25 is the 1st exit … code 34 is the 10th. The counter-clockwise block 35–44 has the same shape.
 * Without a usable exit number the plain roundabout code 13 is used.
 *
 * ## Text forms handled
 * - digits: "3rd exit", "exit 5", "2. çıkış"
 * - English ordinal words: first / second / third … tenth
 * - Russian ordinal stems (первого, второго, третьего … десятого), matched by stem so inflection does
 *   not defeat the parser.
 */
object RoundaboutExit {

    /** A run of one or two digits — "2nd", "10th", "exit 5". Only 1..10 is accepted. */
    private val DIGIT_RUN = Regex("""\d{1,2}""")

    /** Ordinal word → exit number. */
    private val ORDINALS: List<Pair<String, Int>> = listOf(
        "first" to 1, "second" to 2, "third" to 3, "fourth" to 4, "fifth" to 5,
        "sixth" to 6, "seventh" to 7, "eighth" to 8, "ninth" to 9, "tenth" to 10,
        // Russian ordinal stems — declension-proof.
        "перв" to 1, "втор" to 2, "трет" to 3, "четверт" to 4, "пят" to 5,
        "шест" to 6, "седьм" to 7, "восьм" to 8, "девят" to 9, "десят" to 10,
    )

    /** The roundabout manoeuvre for [exit] (1..10) on the given side, or the plain 13 if unknown. */
    fun manoeuvreFor(exit: Int?, counterClockwise: Boolean = false): Int {
        // Exit 0, negatives and anything above 10 all fall back to the plain roundabout code.
        if (exit == null || exit !in 1..10) return 13
        val base = if (counterClockwise) 35 else 25
        // Exit 3 gives 25 + 3 - 1 = 27 clockwise and 37 counter-clockwise.
        return base + exit - 1
    }

    /**
     * Pulls the exit number out of [warped], or `null` when no exit in 1..10 is named.
     */
    fun parse(warped: String?): Int? {
        if (warped == null) return null
        // Normalising lowercases the text, so "Second" matches, and turns "2." into "2".
        val text = PhraseTable.normalise(warped)
        // Ordinal words first.
        for ((stem, n) in ORDINALS) {
            // This is a plain substring test, not a whole-word one. Words win over digits, and
            // within ORDINALS the first stem found in list order wins.
            if (text.contains(stem)) return n
        }
        // Otherwise the first short digit run ("2. çıkış" normalises to "2 çıkış", English to "2nd").
        DIGIT_RUN.find(text)?.value?.toIntOrNull()?.let { n -> if (n in 1..10) return n }
        return null
    }
}
