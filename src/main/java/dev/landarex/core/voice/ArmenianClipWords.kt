package dev.landarex.core.voice

/**
 * Every Armenian word a command reply can be stitched from: number
 * words, "minus", "thousand" and the units. The words for 1..100 come
 * from the numbers.hy table handed in by the caller.
 */
object ArmenianClipWords {

    /** Wholes from zero to a hundred get their own take; everything
     *  above is at most a thousands part, a hundreds word and a 1..99 word. */
    const val WHOLE_WORDS = 100
    const val MINUS = "minus"
    const val MINUS_WORD = "մինուս"
    const val THOUSAND_WORD = "հազար"
    const val ZERO_WORD = "զրո"

    /** Largest magnitude that has a spoken form. */
    const val MAX = 9_999L

    private val DIGITS = Regex("\\d+")

    fun id(value: Int): String = "num_$value"

    /**
     * The clip sequence that reads [value] aloud, or null when it has
     * no spoken form here - past [MAX] in either direction.
     */
    fun number(value: Long): List<String>? {
        // The range is checked before negating, so Long.MIN_VALUE returns null instead of
        // overflowing in -value.
        if (value < -MAX || value > MAX) return null
        if (value < 0) return number(-value)?.let { listOf(MINUS) + it }
        if (value == 0L) return listOf(id(0))

        val clips = mutableListOf<String>()
        // Example: 2345 gives num_2, num_1000, num_300, num_45, while 1100 gives num_1000,
        // num_100.
        val thousands = (value / 1_000).toInt()
        val remainder = (value % 1_000).toInt()
        // A single thousand is said without a count in front of it.
        when {
            thousands > 1 -> {
                clips += id(thousands)
                clips += id(1_000)
            }
            thousands == 1 -> clips += id(1_000)
        }
        val hundreds = remainder / 100
        val tens = remainder % 100
        // A hundreds digit of 1 maps to num_100, the table's own word. Digits 2..9 map to the
        // composed hundreds entries.
        if (hundreds > 0) clips += id(hundreds * 100)
        if (tens > 0) clips += id(tens)
        return clips
    }

    /**
     * The clips for [value] followed by the clip of [unit], or null
     * when [value] has no spoken form.
     */
    fun counted(value: Long, unit: ArmenianUnit): List<String>? =
        number(value)?.let { it + unit.id }

    /** Each run of digits in [text] spelled out as Armenian number
     *  words; runs without a spoken form are left as they are. */
    fun spellDigits(text: String, words: Map<Int, String>): String {
        // Text without digits returns before entries runs, so a numbers table with gaps only
        // throws when there is something to spell.
        if (text.none { it.isDigit() }) return text
        val byId = entries(words).associate { it.id to it.text }
        return DIGITS.replace(text) { match ->
            val value = match.value.toLongOrNull() ?: return@replace match.value
            // Every id number can return is built by entries, so getValue always finds it.
            number(value)?.joinToString(" ") { byId.getValue(it) } ?: match.value
        }
    }

    fun entries(words: Map<Int, String>): List<ClipEntry> = buildList {
        // Throws when any of 1..100 is missing or blank. Zero uses ZERO_WORD, so the table needs
        // no entry for 0.
        fun word(value: Int) =
            words[value]?.trim()?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("numbers.hy has no word for $value")

        add(ClipEntry(id(0), ZERO_WORD))
        (1..WHOLE_WORDS).forEach { add(ClipEntry(id(it), word(it))) }
        (2..9).forEach { h -> add(ClipEntry(id(h * 100), word(h) + " " + word(100))) }
        add(ClipEntry(id(1_000), THOUSAND_WORD))
        add(ClipEntry(MINUS, MINUS_WORD))
        ArmenianUnit.entries.forEach { add(ClipEntry(it.id, it.word)) }
    }
}
