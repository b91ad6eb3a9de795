package dev.landarex.core.ai

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The Russian text work behind [PlaceIndex] and the spoken distance: words of a phrase, their
 * stems, the genitive of a place name («до Москвы») and a bounded edit distance.
 */
object PlaceText {

    /**
     * Words that open a request without naming the place: prepositions and the question around
     * it. They are only dropped from the front, so «Ростов-на-Дону» keeps its «на».
     */
    val LEADING: Set<String> = setOf(
        "до", "в", "во", "на", "к", "ко", "из", "от", "с", "со", "около", "возле",
        "сколько", "далеко", "ли", "как", "а", "и", "город", "поселок", "село", "деревня",
    )

    /**
     * Words that say the phrase is not a place in the list but a place of the driver's own or a
     * kind of place: with one of them, nothing is matched.
     */
    val NOT_PLACES: Set<String> = setOf(
        "дом", "дома", "домой", "работа", "работу", "работы",
        "заправка", "заправку", "заправки", "зарядка", "зарядку", "зарядки", "зарядной", "зарядная",
        "ближайшая", "ближайшую", "ближайший", "ближайшей", "ближайшего",
        "магазин", "аптека", "аптеку", "парковка", "парковку", "стоянка", "стоянку",
    )

    /** Case endings, longest first, that [stem] takes off. */
    private val ENDINGS: List<String> = listOf(
        "ами", "ями", "ого", "его", "ому", "ему", "ыми", "ими",
        "ой", "ей", "ий", "ый", "ая", "яя", "ое", "ее", "ую", "юю", "ом", "ем", "ах", "ях", "ам", "ям",
        "ов", "ев", "а", "я", "о", "е", "у", "ю", "ы", "и", "ь", "й",
    )

    /** A stem keeps at least this many letters, so short names are not cut to nothing. */
    private const val MIN_STEM = 2

    private val RUSSIAN = Locale("ru")

    private val NOT_A_WORD = Regex("[^\\p{L}\\p{Nd}]+")

    /** The words of [text], lower case, `ё` read as `е`; whatever is not a letter or a digit splits. */
    fun words(text: String): List<String> =
        text.lowercase(RUSSIAN).replace('ё', 'е')
            .split(NOT_A_WORD)
            .filter { it.isNotEmpty() }

    /** The words of [phrase] from the first one that is not a [LEADING] word on. */
    fun contentWords(phrase: String): List<String> =
        words(phrase).dropWhile { it in LEADING }

    /** [word] without its case ending: «берлине», «берлин» → «берлин»; «москвы», «москва» → «москв». */
    fun stem(word: String): String {
        for (ending in ENDINGS) {
            if (word.endsWith(ending) && word.length - ending.length >= MIN_STEM) {
                return word.dropLast(ending.length)
            }
        }
        return word
    }

    /**
     * The genitive of a one-word Russian place name, as said after «до»: «Москва» → «Москвы»,
     * «Берлин» → «Берлина», «Казань» → «Казани»; names that do not decline («Митино», «Сочи»)
     * stay as they are. Null when the form is not known: several words, a hyphen, Latin letters,
     * an adjective ending.
     */
    fun genitive(name: String): String? {
        val n = name.trim()
        if (n.isEmpty() || n.any { !it.isLetter() }) return null
        if (n.any { it.lowercaseChar() !in 'а'..'я' && it.lowercaseChar() != 'ё' }) return null
        val lower = n.lowercase(RUSSIAN)
        val last = lower.last()
        val before = lower.getOrNull(lower.length - 2)
        return when {
            lower.length < 2 -> null
            lower.endsWith("ий") || lower.endsWith("ый") || lower.endsWith("ой") -> null
            last == 'а' -> n.dropLast(1) + if (before != null && before in HUSHING) "и" else "ы"
            last == 'я' -> n.dropLast(1) + "и"
            lower.endsWith("поль") -> n.dropLast(1) + "я"
            last == 'ь' -> n.dropLast(1) + "и"
            last == 'й' -> n.dropLast(1) + "я"
            last in INDECLINABLE -> n
            else -> n + "а"
        }
    }

    /** After these, «а» turns to «и», not «ы»: «Волга» → «Волги». */
    private const val HUSHING = "гкхжчшщ"

    /** Names ending in these do not decline: «Митино», «Сочи», «Баку». */
    private const val INDECLINABLE = "оеиыуюэ"

    /** A distance as said: «634 км», under ten with one decimal, «3,4 км». */
    fun km(km: Double): String {
        if (km >= 10.0) return "${km.roundToInt()} км"
        val tenths = (km * 10).roundToInt()
        val whole = tenths / 10
        val decimal = tenths % 10
        return if (decimal == 0) "$whole км" else "$whole,$decimal км"
    }

    /**
     * The Levenshtein distance between [a] and [b] when it is at most [limit]; any larger distance
     * comes back as `limit + 1`, without working it out.
     */
    fun editDistance(a: String, b: String, limit: Int): Int {
        if (abs(a.length - b.length) > limit) return limit + 1
        var previous = IntArray(b.length + 1) { it }
        var current = IntArray(b.length + 1)
        for (i in 1..a.length) {
            current[0] = i
            var rowMin = current[0]
            for (j in 1..b.length) {
                val cost = if (a[i - 1] == b[j - 1]) 0 else 1
                current[j] = minOf(previous[j] + 1, current[j - 1] + 1, previous[j - 1] + cost)
                rowMin = minOf(rowMin, current[j])
            }
            // Every later row is at least this row's smallest entry.
            if (rowMin > limit) return limit + 1
            val swap = previous
            previous = current
            current = swap
        }
        return minOf(previous[b.length], limit + 1)
    }
}
