package dev.landarex.core.ai

import dev.landarex.core.voice.ClipUnit
import dev.landarex.core.voice.CountForm
import dev.landarex.core.voice.RussianClipWords
import java.util.Locale

/**
 * Makes free-running text speakable in Russian.
 *
 * Unit signs ("19 °C", "%", "км/ч", "кВт·ч"), minus signs, figures and known
 * Latin names are written out in words, and everything the voice cannot say is
 * dropped.
 */
object SpeechText {

    /** The spelled-out vocabulary of [RussianClipWords], by clip id. */
    private val WORDS: Map<String, String> = RussianClipWords.entries.associate { it.id to it.text }

    /** Digit names, used when a number is read digit by digit. */
    private val DIGIT_WORDS = listOf(
        "ноль", "один", "два", "три", "четыре",
        "пять", "шесть", "семь", "восемь", "девять",
    )

    /**
     * Russian spellings of known Latin words; any other Latin word is dropped.
     */
    val LATIN: Map<String, String> = mapOf(
        "drivelab" to "ДрайвЛаб",
        "byd" to "Би-Вай-Ди",
        "yandex" to "Яндекс",
    )

    /** Per-word stress overrides, empty by default. */
    val STRESS: Map<String, String> = emptyMap()

    private val NUMBER = """((?:(?<![\p{L}\d])[-−])?\d+(?:[.,]\d+)?)"""

    /** Forms for one, few and many of the units not covered by [ClipUnit]. */
    private val KILOWATT = Forms("киловатт", "киловатта", "киловатт")
    private val KILOWATT_HOUR = Forms("киловатт-час", "киловатт-часа", "киловатт-часов")

    /** A number followed by a unit sign, and how to say both. */
    private val UNIT_RULES: List<Pair<Regex, (String) -> String>> = listOf(
        Regex("""$NUMBER\s*°\s*[CС]?(?![\p{L}])""") to { n -> counted(n, ClipUnit.DEGREE) },
        Regex("$NUMBER\\s*%") to { n -> counted(n, ClipUnit.PERCENT) },
        Regex("$NUMBER\\s*км/ч") to { n -> "${counted(n, ClipUnit.KILOMETRE)} в час" },
        Regex("$NUMBER\\s*кВт\\s*[·*⋅]?\\s*ч(?![\\p{L}])") to { n -> counted(n, KILOWATT_HOUR) },
        Regex("$NUMBER\\s*кВт(?![\\p{L}])") to { n -> counted(n, KILOWATT) },
        Regex("$NUMBER\\s*км(?![\\p{L}])") to { n -> counted(n, ClipUnit.KILOMETRE) },
    )

    /** The number [s] in words, followed by the form of [unit] that agrees with it. */
    private fun counted(s: String, unit: ClipUnit) =
        counted(s, Forms(unit.text(CountForm.ONE), unit.text(CountForm.FEW), unit.text(CountForm.MANY)), unit.feminine)

    /**
     * The number [s] in words, followed by the one of [forms] that agrees with it.
     * A fractional number always takes the "few" form.
     */
    private fun counted(s: String, forms: Forms, feminine: Boolean = false): String {
        // A fractional number takes the "few" form, so "2,5 %" is read as "два запятая пять" plus
        // the "few" form.
        val text = s.replace('−', '-')
        val measured = '.' in text || ',' in text
        val value = numberWords(text, feminine)
        val form = if (measured) forms.few else when (CountForm.of(text.toLong())) {
            CountForm.ONE -> forms.one
            CountForm.FEW -> forms.few
            CountForm.MANY -> forms.many
        }
        return "$value $form"
    }

    class Forms(val one: String, val few: String, val many: String)

    /**
     * A string of digits in words. Numbers that do not fit a Long, and numbers
     * with a leading zero, are read digit by digit.
     */
    private fun integerWords(s: String, feminine: Boolean): String {
        val words = s.toLongOrNull()?.let { RussianClipWords.number(it, feminine) }
        /**
         * A leading zero is read digit by digit, so the fraction of "2,05" becomes "два запятая
         * ноль пять" rather than losing its zero.
         */
        if (words == null || (s.length > 1 && s.startsWith("0"))) {
            return s.map { DIGIT_WORDS[it - '0'] }.joinToString(" ")
        }
        return words.joinToString(" ") { WORDS.getValue(it) }
    }

    /**
     * Makes [text] speakable. Only Cyrillic letters, double quotes, the
     * characters in [symbols] and whitespace are kept.
     */
    fun normalise(
        text: String,
        symbols: Set<Char> = DEFAULT_SYMBOLS,
    ): String {
        // Unifying quotes, dashes and no-break spaces lets the later patterns match them. Without
        // the space change, \s would not match U+00A0 in "19 °C".
        var out = text.replace('«', '"').replace('»', '"')
            .replace('“', '"').replace('”', '"')
            .replace("…", "...")
            .replace('—', '-').replace('–', '-').replace('‒', '-')
            .replace('\u00A0', ' ')

        // The rules run in list order, so "км/ч" and "кВт·ч" must stay ahead of "км" and "кВт".
        // Otherwise the shorter sign would take the number first and leave "/ч" or "·ч" behind.
        for ((pattern, toWords) in UNIT_RULES) {
            out = pattern.replace(out) { " ${toWords(it.groupValues[1])} " }
        }

        // A minus before a number is read as "минус" unless it follows a
        // letter or digit, where it stays a dash.
        out = Regex("""[-−]\s*(?=\d)""").replace(out) { m ->
            val before = out.substring(0, m.range.first).trimEnd()
            // The test looks at the text as it was before this pass, because out is reassigned
            // only after the replacement ends. So "до -5" gives "минус", while "10-15" keeps a
            // dash.
            if (before.isEmpty() || !before.last().isLetterOrDigit()) " минус " else " - "
        }

        // This runs after the minus pass, so any sign is already in words and only the magnitude
        // remains.
        out = Regex("""\d+(?:[.,]\d+)?""").replace(out) { " ${numberWords(it.value)} " }

        // Known Latin words are spelled in Russian, the rest are dropped.
        out = Regex("""[A-Za-z][A-Za-z'’]*""").replace(out) { m ->
            LATIN[m.value.lowercase(Locale.ROOT)]?.let { " $it " } ?: " "
        }

        out = buildString(out.length) {
            for (ch in out) when {
                // The range 'а'..'я' leaves out ё, so it is listed separately.
                ch in 'а'..'я' || ch in 'А'..'Я' || ch == 'ё' || ch == 'Ё' -> append(ch)
                ch == '"' || ch in symbols -> append(ch)
                ch.isWhitespace() -> append(' ')
            }
        }
        // This removes the padding spaces left before punctuation by earlier replacements, so
        // "градусов ," becomes "градусов,".
        out = out.replace(Regex("""\s+"""), " ").trim().replace(Regex(""" ([,.?!;:)])"""), "$1")

        if (STRESS.isNotEmpty()) {
            // The lookup ignores case, but the override text replaces the word as it is, so the
            // original capitals are lost.
            out = out.replace(Regex("""\p{L}+""")) { m ->
                val word = m.value.lowercase(Locale.ROOT)
                STRESS[word] ?: m.value
            }
        }
        return out
    }

    /** The spelled-out form of one number, with its sign and fractional part. */
    fun numberWords(number: String, feminine: Boolean = false): String {
        val value = number.replace('−', '-').trim()
        val negative = value.startsWith("-")
        val magnitude = value.removePrefix("-")
        val parts = magnitude.split('.', ',')
        val words = buildString {
            // The feminine form applies only to a whole number. The fractional part is always read
            // as masculine.
            append(integerWords(parts[0], feminine && parts.size == 1))
            if (parts.size > 1 && parts[1].isNotEmpty()) {
                append(" запятая ")
                append(integerWords(parts[1], false))
            }
        }
        return if (negative) "минус $words" else words
    }

    val DEFAULT_SYMBOLS: Set<Char> = setOf(' ', '!', '\'', '(', ')', ',', '-', '.', ':', ';', '?')

    /**
     * The punctuation a voice knows: its single-character tokens that are
     * neither letters, digits nor structural markers.
     */
    fun voiceSymbols(phonemeIds: Map<String, Int>): Set<Char> =
        phonemeIds.keys
            .filter { it.length == 1 && !it[0].isLetterOrDigit() && it[0] !in STRUCTURAL }
            .map { it[0] }
            .toHashSet()

    /** Token markers that are not sounds. */
    private val STRUCTURAL = setOf('_', '^', '$')
}
