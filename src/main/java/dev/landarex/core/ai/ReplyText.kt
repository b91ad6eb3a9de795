package dev.landarex.core.ai

import java.util.Locale

/**
 * Keeps a model's reply short: at most [MAX_SENTENCES] sentences and [MAX_CHARS] characters, cut at a
 * sentence edge where it can.
 */
object ReplyText {
  const val MAX_SENTENCES = 2
  const val MAX_CHARS = 220

  /**
   * Lowercased words whose dot never ends a sentence, so "см. рис. 2" stays one sentence.
   */
  private val ABBREVIATIONS = setOf(
    "т", "е", "г", "гг", "ул", "д", "им", "др", "пр", "см", "напр", "св",
    "тыс", "млн", "млрд", "руб", "коп", "ок", "рис", "стр", "н", "э",
  )

  /** Cuts an oversized [sentence] at a word boundary and marks the cut with an ellipsis. */
  private fun wordCut(sentence: String): String {
    var head = sentence.take(MAX_CHARS)
    val space = head.lastIndexOf(' ')
    // Backs up to a space only past the middle: with 220 chars, the space must sit after index
    // 110.
    if (space > MAX_CHARS / 2) head = head.substring(0, space)
    return head.trimEnd(',', ';', ':', ' ', '-', '—') + "…"
  }

  /** [text] lowercased, with "ё" as "е", punctuation turned to spaces and whitespace collapsed. */
  fun comparable(text: String): String = text.lowercase(Locale.ROOT)
    .replace('ё', 'е')
    .replace("[^\\p{L}\\p{N} ]".toRegex(), " ")
    .replace("\\s+".toRegex(), " ")
    .trim()

  /** The leading sentences of [text] that fit the limits, or empty when there is nothing to say. */
  fun cut(text: String): String {
    val parts = sentences(text)
    if (parts.isEmpty()) return ""
    val kept = mutableListOf<String>()
    val used = StringBuilder()
    for (sentence in parts) {
      if (kept.size >= MAX_SENTENCES) break
      val candidate = if (used.isEmpty()) sentence else "$used $sentence"
      if (candidate.length > MAX_CHARS) {
        // A single oversized sentence is cut at a word boundary instead.
        if (kept.isNotEmpty()) break
        return wordCut(sentence)
      }
      kept += sentence
      used.clear()
      used.append(candidate)
    }
    return used.toString()
  }

  /** The sentences of [text], each with its trailing punctuation, in order. */
  fun sentences(text: String): List<String> {
    // Whitespace is collapsed first, so the check below sees one space after a mark; blank text
    // yields no sentences.
    val clean = text.replace("\\s+".toRegex(), " ").trim()
    if (clean.isEmpty()) return emptyList()
    val parts = mutableListOf<String>()
    var start = 0
    var index = 0
    while (index < clean.length) {
      val c = clean[index]
      if (c == '.' || c == '!' || c == '?' || c == '…' || c == '։') {
        var end = index + 1
        // Repeated marks and closing quotes or brackets stay with their sentence: "Да?!»" is one
        // piece.
        while (end < clean.length && clean[end] in ".!?…»\")") end++
        val atEnd = end >= clean.length
        val followedBySpace = !atEnd && clean[end] == ' '
        // Digits around the dot are a number, not a sentence: "1.5" and "3.14" stay whole.
        val numeric = c == '.' && index > 0 && clean[index - 1].isDigit() &&
            index + 1 < clean.length && clean[index + 1].isDigit()
        val word = clean.substring(start, index).substringAfterLast(' ').lowercase(Locale.ROOT).trim('(', '«', '"')
        val abbreviation = c == '.' && word in ABBREVIATIONS
        // A mark splits only before a space or the end, so "v2.0" stays whole.
        if ((atEnd || followedBySpace) && !numeric && !abbreviation) {
          parts += clean.substring(start, end).trim()
          start = end
        }
        index = end
        continue
      }
      index++
    }
    // Trailing text without a closing mark still counts as the last sentence.
    if (start < clean.length) clean.substring(start).trim().takeIf { it.isNotEmpty() }?.let(parts::add)
    return parts
  }
}
