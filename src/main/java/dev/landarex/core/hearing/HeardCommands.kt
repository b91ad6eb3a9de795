package dev.landarex.core.hearing

import dev.landarex.core.ai.PlaceText
import java.util.Locale

/**
 * Finds the line of a [HeardTable] in what the Armenian model read: a fixed phrase, a row of verb
 * and object words, a number command, or a feeling. Words are compared after
 * `PremiumAsks.normalise`; a table word matches a read word that begins with it (Armenian
 * inflects) or that lies within a small edit distance of it.
 */
class HeardCommands(private val table: HeardTable) {

    /** The best line for [reading], or null when no line reaches [MIN_SCORE]. */
    fun match(reading: String): HeardMatch? {
        val words = tokens(reading)
        if (words.isEmpty()) return null
        var best: HeardMatch? = null
        // Only a strictly better score replaces a match, so on a tie a command beats a feeling and
        // an earlier line beats a later one.
        fun offer(candidate: HeardMatch?) {
            if (candidate != null && candidate.score >= MIN_SCORE && (best == null || candidate.score > best!!.score)) {
                best = candidate
            }
        }
        table.phrases.forEach { offer(written(words, it, feeling = false)) }
        table.rows.forEach { offer(row(words, it)) }
        table.numbers.forEach { offer(number(words, it)) }
        table.feelings.forEach { offer(written(words, it, feeling = true)) }
        return best
    }

    /** A fixed phrase: every one of its words must be read. */
    private fun written(words: List<String>, line: HeardTable.Written, feeling: Boolean): HeardMatch? {
        val own = tokens(line.text)
        if (own.isEmpty()) return null
        val scores = own.map { w -> best(words, listOf(w))?.second ?: return null }
        return HeardMatch(line.command, line.text, scores.average(), verb = null, feeling = feeling)
    }

    /** A row: a verb of one of its groups, its object word and its amount word when it names them. */
    private fun row(words: List<String>, row: HeardTable.Row): HeardMatch? {
        val verb = best(words, row.verbs.flatMap { table.verbs[it].orEmpty() }) ?: return null
        val parts = mutableListOf(verb)
        row.objects?.let { parts += best(words, table.objects[it].orEmpty()) ?: return null }
        row.amount?.let { parts += best(words, it) ?: return null }
        return HeardMatch(
            row.command,
            parts.joinToString(" ") { it.first },
            parts.map { it.second }.average(),
            verb = verb.first,
        )
    }

    /** A number command: one of its words, its object word when scoped, and a number in its range. */
    private fun number(words: List<String>, row: HeardTable.NumberRow): HeardMatch? {
        val word = best(words, row.words) ?: return null
        val parts = mutableListOf(word)
        row.objects?.let { parts += best(words, table.objects[it].orEmpty()) ?: return null }
        val value = words.firstNotNullOfOrNull { w -> w.toLongOrNull()?.takeIf { it in row.min..row.max } }
            ?: return null
        return HeardMatch(
            HeardCommand.Propose(row.command, mapOf(NUMBER_SLOT to value)),
            parts.joinToString(" ") { it.first } + " " + value,
            parts.map { it.second }.average(),
            verb = word.first,
        )
    }

    /**
     * The table word of [choices] that the reading comes nearest to, with its score, or null when
     * none reaches [WORD_SCORE]. A multi-word choice is scored by its words' mean, each against its
     * nearest read word.
     */
    private fun best(words: List<String>, choices: List<String>): Pair<String, Double>? {
        var found: Pair<String, Double>? = null
        for (choice in choices) {
            val parts = tokens(choice)
            if (parts.isEmpty()) continue
            val score = parts.map { part -> words.maxOf { similarity(it, part) } }.average()
            if (score >= WORD_SCORE && (found == null || score > found.second)) found = choice to score
        }
        return found
    }

    /** 1 when [read] begins with [word], else one less the share of [word] an edit would change. */
    private fun similarity(read: String, word: String): Double {
        if (read.startsWith(word)) return 1.0
        // The read word is compared at the table word's length too, so an inflected ending does
        // not count against it.
        val stem = read.take(word.length)
        val edits = minOf(distance(read, word), distance(stem, word))
        return 1.0 - edits.toDouble() / maxOf(word.length, 1)
    }

    private fun distance(a: String, b: String): Int =
        PlaceText.editDistance(a, b, maxOf(a.length, b.length))

    companion object {
        /** The signs that join words without gluing them, struck out as `PremiumAsks` does. */
        private val INSIDE_A_WORD = setOf('՞', '՛', '՜', '\'', '’', 'ʼ')

        /** Lower case, the ligature written as one letter, every other sign a word break. */
        fun tokens(text: String): List<String> = buildString {
            for (char in text.lowercase(Locale.ROOT).replace("եւ", "և")) {
                if (char in INSIDE_A_WORD) continue
                append(if (char.isLetterOrDigit()) char else ' ')
            }
        }.split(' ').filter { it.isNotEmpty() }

        /** The slot a number command's value goes to, as the brain sends it. */
        const val NUMBER_SLOT = "number"

        /** A table word counts as read from this similarity on. */
        const val WORD_SCORE = 0.75

        /** A line counts as found from this score on. */
        const val MIN_SCORE = 0.8
    }
}
