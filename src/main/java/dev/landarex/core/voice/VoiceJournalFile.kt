/*
 * Converts between a list of phrases and a newline-separated text file. Both directions pass each
 * phrase through clean, drop empty results and keep only the last limit entries, so with equal
 * limits the output of encode decodes back to the same list.
 */
package dev.landarex.core.voice

object VoiceJournalFile {

    /**
     * Разбирает текст файла в строки. Пустые строки пропускаются.
     */
    fun decode(text: String, limit: Int = 50): List<String> =
        text.lines()
            .map(::clean)
            .filter { it.isNotEmpty() }
            .takeLast(limit)

    /**
     * Кодирует строки в текст файла. Ограничивает число строк и заменяет разрывы строк,
     * которые могли бы разорвать построчный формат.
     */
    fun encode(lines: List<String>, limit: Int = 50): String =
        lines.map(::clean)
            .filter { it.isNotEmpty() }
            .takeLast(limit)
            .joinToString(separator = "", transform = { "$it\n" })
}
