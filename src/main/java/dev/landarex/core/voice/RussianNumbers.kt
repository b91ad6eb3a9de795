package dev.landarex.core.voice

/**
 * Word → digit handling for Russian speech: spoken numerals made of hundreds,
 * tens, units and a single thousands word are read as one value.
 */
object RussianNumbers {

    private const val HUNDRED = 100
    private const val THOUSAND = 1000L

    private val UNITS = mapOf(
        "ноль" to 0, "один" to 1, "одна" to 1, "одну" to 1, "два" to 2, "две" to 2,
        "три" to 3, "четыре" to 4, "пять" to 5, "шесть" to 6, "семь" to 7,
        "восемь" to 8, "девять" to 9, "десять" to 10, "одиннадцать" to 11,
        "двенадцать" to 12, "тринадцать" to 13, "четырнадцать" to 14,
        "пятнадцать" to 15, "шестнадцать" to 16, "семнадцать" to 17,
        "восемнадцать" to 18, "девятнадцать" to 19,
    )
    private val TENS = mapOf(
        "двадцать" to 20, "тридцать" to 30, "сорок" to 40, "пятьдесят" to 50,
        "шестьдесят" to 60, "семьдесят" to 70, "восемьдесят" to 80, "девяносто" to 90,
        // Read as a single value; never combined with a following unit.
        "сто" to 100,
    )
    private val HUNDREDS = mapOf(
        "сто" to 100, "двести" to 200, "триста" to 300, "четыреста" to 400,
        "пятьсот" to 500, "шестьсот" to 600, "семьсот" to 700, "восемьсот" to 800,
        "девятьсот" to 900,
    )
    private val THOUSANDS = setOf("тысяча", "тысячи", "тысяч", "тысячу")

    /** Inflected forms of small units, accepted inside number runs. */
    private val UNIT_FORMS = mapOf(
        "одного" to 1, "одной" to 1, "двух" to 2,
        "трех" to 3, "трёх" to 3, "четырех" to 4, "четырёх" to 4,
    )

    /** Lowercased token with leading and trailing non-alphanumerics removed. */
    private fun bare(token: String): String =
        token.lowercase().trim { !it.isLetterOrDigit() }

    /** Three precedence ranks; a number reads hundreds, then tens/teens, then units. */
    enum class Rank { UNITS, TENS, HUNDREDS }

    /**
     * Longest number run starting at [start], as (value, end index). A second
     * thousands word ends the run. A leading thousands word reads as one thousand.
     */
    private fun numberRun(tokens: List<String>, start: Int): Pair<Long, Int>? {
        var i = start
        var rank: Rank? = null
        var group = 0L
        var total = 0L
        var sawThousands = false
        while (i < tokens.size) {
            val w = bare(tokens[i])
            val h = HUNDREDS[w]
            // "сто" is also in TENS; without this filter "двести сто" would add up to 300. Here
            // the run ends after "двести".
            val t = TENS[w]?.takeIf { it < HUNDRED }
            val u = UNITS[w] ?: UNIT_FORMS[w]
            when {
                // A hundreds word is accepted only as the first word of a group.
                h != null && rank == null -> { group += h; rank = Rank.HUNDREDS }
                t != null && (rank == null || rank == Rank.HUNDREDS) -> { group += t; rank = Rank.TENS }
                // After a tens word only 1..9 may follow, so "двадцать одиннадцать" yields two
                // runs, 20 and 11.
                u != null && (rank == null || rank == Rank.HUNDREDS ||
                    (rank == Rank.TENS && u in 1..9)) -> { group += u; rank = Rank.UNITS }
                // Only the first thousands word is accepted. The group read so far is multiplied
                // by 1000 and a fresh group starts: "двести тысяч пять" gives 200 * 1000 + 5 =
                // 200005.
                w in THOUSANDS && !sawThousands -> {
                    // A leading thousands word counts as one thousand.
                    if (i == start) group = 1
                    total += group * THOUSAND; sawThousands = true; group = 0; rank = null
                }
                else -> break
            }
            i++
            // A units word ends the run unless the first thousands word follows it.
            if (rank == Rank.UNITS) {
                // After the thousands word, a unit is always the last word of the run.
                if (sawThousands) break
                // "два тысячи" keeps going so the thousands word can scale the unit to 2000.
                if (bare(tokens.getOrNull(i) ?: "") in THOUSANDS) continue
                break
            }
        }
        // Returns null when the first token is no number word. The end index is exclusive.
        return if (i == start) null else (total + group) to i
    }

    /**
     * First whole number in [normalised] (already lowercased + ё→е), numeric or
     * spoken.
     */
    fun firstIn(normalised: String): Int? {
        // Tokens keep any punctuation, so "пять," matches nothing; input is expected to be
        // normalised.
        val tokens = normalised.split(' ').filter { it.isNotEmpty() }
        for (i in tokens.indices) {
            // A digit string too large for Int yields null and falls through to word lookups that
            // cannot match it.
            tokens[i].toIntOrNull()?.let { return it }
            // tens + an adjacent unit ("двадцать два" → 22)
            TENS[tokens[i]]?.let { tens ->
                val unit = tokens.getOrNull(i + 1)?.let { UNITS[it] }
                // "сто" maps to 100 in TENS and is returned alone, never joined with a following
                // unit.
                return if (tens < HUNDRED && unit != null && unit in 1..9) tens + unit else tens
            }
            UNITS[tokens[i]]?.let { return it }
        }
        return null
    }

    /**
     * Number spans as token index ranges into [tokens]: a numeric token, a
     * units word, or a tens word optionally followed by one unit below ten.
     */
    fun runs(tokens: List<String>): List<IntRange> {
        val out = mutableListOf<IntRange>()
        var i = 0
        while (i < tokens.size) {
            val w = tokens[i]
            val len = when {
                w.toIntOrNull() != null -> 1
                UNITS.containsKey(w) -> 1
                // A length of 0 marks a non-number token; the step below still advances by one.
                TENS[w] == null -> 0
                else -> {
                    val unit = tokens.getOrNull(i + 1)?.let { UNITS[it] }
                    // The non-null assertion holds because the branch above handled a missing key.
                    if (TENS[w]!! < HUNDRED && unit != null && unit < 10) 2 else 1
                }
            }
            if (len > 0) out.add(i until i + len)
            i += maxOf(len, 1)
        }
        return out
    }

    /**
     * Rewrites every spoken-number run to digits, keeping trailing punctuation
     * (`"восемь!"` → `"8!"`). Non-number words pass through untouched.
     */
    fun toDigits(text: String): String {
        // Splitting on single spaces keeps empty tokens from repeated spaces. They pass through
        // unchanged and the join restores the spacing.
        val tokens = text.split(' ')
        val out = ArrayList<String>(tokens.size)
        var i = 0
        while (i < tokens.size) {
            val run = numberRun(tokens, i)
            if (run == null) {
                out.add(tokens[i]); i++
            } else {
                val (value, end) = run
                // Only the last consumed token's trailing punctuation survives; punctuation inside
                // the run is dropped.
                val trailing = tokens[end - 1].takeLastWhile { !it.isLetterOrDigit() }
                out.add("$value$trailing")
                i = end
            }
        }
        return out.joinToString(" ")
    }

    /** Number words from the units and tens tables. */
    fun vocabulary(): Set<String> = UNITS.keys + TENS.keys
}
