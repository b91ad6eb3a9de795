package dev.landarex.core.voice

import java.text.Normalizer
import java.util.HashMap
import kotlin.math.sqrt

/**
 * Russian text helpers: normalisation, ending stripping and character
 * n-gram similarity.
 */
object RussianText {

    /** Endings stripped to reach a shared stem, tried in order; the first one
     *  that leaves at least [STEM_FLOOR] characters is removed. */
    private val ENDINGS = listOf(
        "овать", "ируй", "аешь", "уешь", "ишь", "ешь", "ете", "айте", "ейте", "ойте", "йте",
        "ами", "ями", "ах", "ях", "ов", "ев", "ами", "ую", "юю", "ого", "его", "ому", "ему",
        "ыми", "ими", "ает", "ует", "ют", "ат", "ят", "ит", "ет", "ал", "ял", "ил", "ел",
        "ый", "ий", "ой", "ая", "яя", "ое", "ее", "ые", "ие",
        "у", "ю", "а", "я", "ы", "и", "е", "о", "ь", "й",
    )
    /**
     * Stripping never leaves fewer than three characters, so "кот" stays whole.
     */
    private const val STEM_FLOOR = 3
    private const val NGRAM = 3

    /**
     * Lowercase, ё→е, keep letters and digits, collapse every run of other
     * characters to a single space.
     */
    fun normalise(raw: String): String {
        // NFC comes first so е plus a combining diaeresis becomes one ё and is then mapped to е. A
        // bare combining mark is not a letter and would split the word.
        val nfc = Normalizer.normalize(raw, Normalizer.Form.NFC)
        val sb = StringBuilder(nfc.length)
        var pendingSpace = false
        for (ch0 in nfc) {
            val ch = Character.toLowerCase(ch0).let { if (it == 'ё') 'е' else it }
            when {
                // A space is written only before the next kept character, so there is no leading
                // or trailing space: "  Ёлка,  ДА!" → "елка да".
                isWordChar(ch) -> { if (pendingSpace && sb.isNotEmpty()) sb.append(' '); pendingSpace = false; sb.append(ch) }
                sb.isNotEmpty() -> pendingSpace = true
            }
        }
        return sb.toString()
    }

    private fun isWordChar(c: Char): Boolean =
        Character.isLetterOrDigit(c)

    /** Strips the first matching ending in [ENDINGS] that leaves at least
     *  [STEM_FLOOR] characters, else returns the word unchanged. */
    fun stripEndings(word: String): String {
        for (ending in ENDINGS) {
            // The first match wins, so list order decides the result: "машины" loses "ы" →
            // "машин".
            if (word.length - ending.length >= STEM_FLOOR && word.endsWith(ending)) {
                return word.dropLast(ending.length)
            }
        }
        return word
    }

    /** Normalise + stem, joined back with single spaces. */
    fun canonical(raw: String): String =
        normalise(raw).split(' ').filter { it.isNotEmpty() }.joinToString(" ") { stripEndings(it) }

    private fun ngramCounts(s: String): Map<String, Int> {
        // Padding marks word edges: "да" gives " да" and "да ".
        val padded = ' ' + s + ' '
        // Only an empty s pads to fewer than three characters.
        if (padded.length < NGRAM) return mapOf(padded to 1)
        val counts = HashMap<String, Int>()
        for (i in 0..(padded.length - NGRAM)) {
            val g = padded.substring(i, i + NGRAM)
            counts[g] = (counts[g] ?: 0) + 1
        }
        return counts
    }

    /**
     * Cosine similarity over space-padded character 3-grams of two strings,
     * in `0..1` (1 = identical grams).
     */
    fun similarity(a: String, b: String): Double {
        if (a.isEmpty() || b.isEmpty()) return 0.0
        if (a == b) return 1.0
        val ca = ngramCounts(a)
        val cb = ngramCounts(b)
        // The dot product is symmetric, so iterating the smaller map changes only the cost.
        val (sm, lg) = if (ca.size <= cb.size) ca to cb else cb to ca
        var dot = 0.0
        for ((k, v) in sm) lg[k]?.let { dot += v.toDouble() * it }
        var na = 0.0
        for (v in ca.values) na += v.toDouble() * v
        var nb = 0.0
        for (v in cb.values) nb += v.toDouble() * v
        // "кот" vs "коты": 2 shared grams, norms √3 and √4, so 2 / 3.46 ≈ 0.58.
        val denom = sqrt(na) * sqrt(nb)
        // The clamp absorbs rounding just above 1.
        return if (denom == 0.0) 0.0 else (dot / denom).coerceIn(0.0, 1.0)
    }
}
