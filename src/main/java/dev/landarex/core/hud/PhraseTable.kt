package dev.landarex.core.hud

import java.util.Locale

/**
 * Maps a turn instruction phrase to a manoeuvre code.
 *
 * ## Matching
 * Matching is by whole-word substring: the normalised input is padded with spaces and each rule's
 * phrase is searched for as " phrase ". A reworded lead-in or a trailing suffix therefore still resolves
 * as long as the rule's words are present.
 *
 * ## Ordering rules
 * 1. Phrases with more words are tried first, so "make a u turn" is tried before "u turn".
 * 2. Among phrases with the same number of words, the longer phrase is tried first.
 * 3. Remaining ties are broken by list order (the order of [rules]) — the earlier rule is checked first.
 *
 * ## Locales
 * Compares raw Unicode; Cyrillic and Latin both work. All seed phrases are authored lowercase and the
 * input is case-folded with [Locale.ROOT] so behaviour does not drift with the device locale.
 *
 * Punctuation is stripped to single spaces before matching, so "Turn left." and "turn left" are the same
 * input and a phrase authored without punctuation still matches a trailing stop.
 */
class PhraseTable(rules: List<PhraseRule>) {

    /** Pre-normalised, pre-ordered rules. Built once; [match] is a linear contains scan over a tiny list. */
    private val ordered: List<Pair<String, Int>> = rules
        .mapIndexed { index, rule -> Triple(normalise(rule.phrase), rule.manoeuvre, index) }
        .filter { it.first.isNotEmpty() }
        // Most words first, then longest phrase, then original position.
        .sortedWith(compareByDescending<Triple<String, Int, Int>> { it.first.count { c -> c == ' ' } }
            .thenByDescending { it.first.length }
            .thenBy { it.third })
        .map { it.first to it.second }

    /**
     * Counts only rules whose phrase survived normalisation; rules that normalise to an empty
     * phrase are dropped.
     */
    val size: Int get() = ordered.size

    /**
     * Returns the manoeuvre code for the first rule (in the order described above) whose phrase appears
     * as whole words in [warped], or `0` when the input is null or blank or nothing matches.
     */
    fun match(warped: String?): Int {
        if (warped == null) return 0
        // Padding lets a phrase match at the very start or end of the input, so "Turn left."
        // becomes " turn left " and contains " turn left ".
        val text = " " + normalise(warped) + " "
        // The padding means text is never empty, so this catches input that normalises to nothing,
        // such as "..." or "   ".
        if (text.isBlank()) return 0
        for ((phrase, manoeuvre) in ordered) {
            // Spaces on both sides stop partial-word hits, so " you turn " does not contain " u
            // turn ". The first hit in the sorted order wins, which is why longer phrases must
            // come first.
            if (text.contains(" $phrase ")) return manoeuvre
        }
        return 0
    }

    companion object {
        /** A table with no rules — every [match] returns `0`. */
        val EMPTY = PhraseTable(emptyList())

        /** Lowercases, turns every non-letter/digit into a space, trims and collapses repeated whitespace. */
        fun normalise(text: String): String {
            val sb = StringBuilder()
            // Locale.ROOT keeps case folding the same on every device locale.
            for (c in text.lowercase(Locale.ROOT)) {
                // isLetterOrDigit accepts Cyrillic as well as Latin, so both scripts pass through
                // and only separators turn into spaces.
                if (c.isLetterOrDigit()) sb.append(c) else sb.append(' ')
            }
            // After this step words are joined by exactly one space, so the sort that builds the
            // rule order can count spaces to get word count minus one.
            return sb.toString().trim().replace(REPEATED_SPACE, " ")
        }

        /**
         * After normalise's character loop, every separator is a plain space, so this only
         * collapses space runs.
         */
        private val REPEATED_SPACE = Regex("\\s{2,}")

        /** Built-in English and Russian seed rules. */
        fun starter(): PhraseTable = PhraseTable(
            listOf(
                // U-turn — always 9, reversal regardless of left/right.
                PhraseRule("make a u turn", 9),
                PhraseRule("u turn", 9),
                PhraseRule("развернитесь", 9),
                PhraseRule("разворот", 9),

                // Sharp turns (7/8), mirrored on left/right.
                PhraseRule("sharp left", 7),
                PhraseRule("sharp right", 8),
                PhraseRule("резко налево", 7),
                PhraseRule("резко направо", 8),

                // Keep / bear (3/4).
                PhraseRule("slight left", 3),
                PhraseRule("slight right", 4),
                PhraseRule("keep left", 3),
                PhraseRule("keep right", 4),
                PhraseRule("bear left", 3),
                PhraseRule("bear right", 4),
                PhraseRule("держитесь левее", 3),
                PhraseRule("держитесь правее", 4),
                PhraseRule("плавно налево", 3),
                PhraseRule("плавно направо", 4),

                // Plain turn (1/2).
                PhraseRule("turn left", 1),
                PhraseRule("turn right", 2),
                PhraseRule("поверните налево", 1),
                PhraseRule("поверните направо", 2),
                PhraseRule("налево", 1),
                PhraseRule("направо", 2),

                // Continue straight (11). Multi-word forms are tried before the bare word.
                PhraseRule("go straight", 11),
                PhraseRule("straight ahead", 11),
                PhraseRule("continue straight", 11),
                PhraseRule("прямо", 11),

                // Roundabout (13).
                PhraseRule("enter the roundabout", 13),
                PhraseRule("roundabout", 13),
                PhraseRule("круговое движение", 13),
                PhraseRule("на круг", 13),

                // Arrival (48).
                PhraseRule("you have arrived", 48),
                PhraseRule("вы прибыли", 48),

                // Toll (47), ferry (46), tunnel (49).
                PhraseRule("toll", 47),
                PhraseRule("пункт оплаты", 47),
                PhraseRule("ferry", 46),
                PhraseRule("паром", 46),
                PhraseRule("tunnel", 49),
                PhraseRule("тоннель", 49),
            ),
        )
    }
}
