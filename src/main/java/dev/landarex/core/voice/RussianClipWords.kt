package dev.landarex.core.voice

/**
 * Every Russian word a reply can be stitched from out of recorded clips: the number words,
 * "минус", the thousands in their count forms and the measure words of [ClipUnit].
 */
object RussianClipWords {

    /** Largest magnitude that has a spoken form. */
    const val MAX = 9_999L

    const val MINUS = "minus"
    private const val MINUS_WORD = "минус"

    /** Per-hour clip spoken after the kilometre words of a speed. */
    const val PER_HOUR = "unit_per_hour"
    private const val PER_HOUR_WORD = "в час"

    private val SMALL = listOf(
        "ноль", "один", "два", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять",
        "десять", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать", "пятнадцать",
        "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать",
    )
    private val TENS = listOf(
        "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят", "семьдесят", "восемьдесят", "девяносто",
    )
    private val HUNDREDS = listOf(
        "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот", "семьсот", "восемьсот", "девятьсот",
    )
    /** одна and две, for feminine nouns and before тысяча. */
    private val FEMININE = mapOf(1 to "одна", 2 to "две")
    private val THOUSAND_FORMS = mapOf(CountForm.ONE to "тысяча", CountForm.FEW to "тысячи", CountForm.MANY to "тысяч")

    fun id(value: Int): String = "num_$value"

    private fun femId(value: Int): String = "num_${value}_f"

    private fun thousandId(form: CountForm): String = "num_1000_${form.suffix}"

    /**
     * The clip ids that read [value] aloud, or null when it has no spoken form here - past [MAX]
     * in either direction. [feminine] gives одна and две for a last 1 or 2 (not in 11 and 12).
     */
    fun number(value: Long, feminine: Boolean = false): List<String>? {
        // The range is checked before negating, so Long.MIN_VALUE returns null.
        if (value < -MAX || value > MAX) return null
        if (value < 0) return number(-value, feminine)?.let { listOf(MINUS) + it }
        if (value == 0L) return listOf(id(0))

        val clips = mutableListOf<String>()
        val thousands = (value / 1_000).toInt()
        // A single thousand is said without a count in front of it; 2 000 is "две тысячи".
        if (thousands > 0) {
            if (thousands > 1) clips += below1000(thousands, feminine = true)
            clips += thousandId(CountForm.of(thousands.toLong()))
        }
        val rest = (value % 1_000).toInt()
        if (rest > 0) clips += below1000(rest, feminine)
        return clips
    }

    /** The clips of 1..999. */
    private fun below1000(value: Int, feminine: Boolean): List<String> = buildList {
        val hundreds = value / 100
        val tail = value % 100
        if (hundreds > 0) add(id(hundreds * 100))
        val units = if (tail < 20) tail else tail % 10
        if (tail >= 20) add(id(tail - units))
        if (units > 0) add(if (feminine && units in FEMININE) femId(units) else id(units))
    }

    /**
     * The clips for [value] followed by the measure word of [unit] in the count form [value]
     * takes, or null when [value] has no spoken form.
     */
    fun counted(value: Long, unit: ClipUnit): List<String>? =
        number(value, unit.feminine)?.let { it + unit.id(CountForm.of(value)) }

    /** [counted] for the parts of a time span. */
    fun counted(value: Int, unit: ClipUnit): List<String>? = counted(value.toLong(), unit)

    /** Every clip this vocabulary speaks, with its printed words. */
    val entries: List<ClipEntry> = buildList {
        SMALL.forEachIndexed { i, word -> add(ClipEntry(id(i), word)) }
        TENS.forEachIndexed { i, word -> add(ClipEntry(id((i + 2) * 10), word)) }
        HUNDREDS.forEachIndexed { i, word -> add(ClipEntry(id((i + 1) * 100), word)) }
        FEMININE.forEach { (value, word) -> add(ClipEntry(femId(value), word)) }
        THOUSAND_FORMS.forEach { (form, word) -> add(ClipEntry(thousandId(form), word)) }
        add(ClipEntry(MINUS, MINUS_WORD))
        ClipUnit.entries.forEach { unit ->
            CountForm.entries.forEach { form -> add(ClipEntry(unit.id(form), unit.text(form))) }
        }
        add(ClipEntry(PER_HOUR, PER_HOUR_WORD))
    }
}
