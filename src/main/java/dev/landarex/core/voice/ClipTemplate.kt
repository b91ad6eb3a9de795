package dev.landarex.core.voice

/**
 * Splits a Russian message template into its recorded clips and the values
 * spoken between them.
 *
 * When a template speaks values, each clip is named after the template with
 * its position appended (`name__1`, `name__2`, ...); a template with no values
 * is a single clip addressed by the template name on its own.
 */
object ClipTemplate {

    sealed interface Segment {
        /** The recorder speaks this clip. */
        data class Clip(val entry: ClipEntry) : Segment

        /** A value is spoken here; the assembler supplies it at runtime. */
        data class Value(val index: Int) : Segment
    }

    /**
     * Only the clips an announcement speaks, in order.
     */
    fun clips(name: String, template: String): List<ClipEntry> =
        segments(name, template).filterIsInstance<Segment.Clip>().map { it.entry }

    fun segments(name: String, template: String): List<Segment> {
        val parts = mutableListOf<Any>() // String chunk, or Int value index.
        val chunk = StringBuilder()
        var valueIndex = 0
        var cursor = 0
        // Example: name "t", template "Осталось %d минут" gives Clip t__1 "Осталось", Value(0),
        // Clip t__2 "минут".
        for (match in PLACEHOLDER.findAll(template)) {
            chunk.append(template, cursor, match.range.first)
            cursor = match.range.last + 1
            if (match.groupValues[2] == "%") {
                chunk.append('%') // %% is a literal sign, not a spoken value.
                continue
            }
            parts += chunk.toString()
            chunk.setLength(0)
            // "%2$s" becomes value index 1, since explicit positions are one-based.
            val explicit = match.groupValues[1].toIntOrNull()
            if (explicit != null) {
                // An explicit position does not advance the implicit counter.
                parts += explicit - 1
            } else {
                parts += valueIndex
                valueIndex++
            }
        }
        // The tail after the last placeholder, including any "%" already added from "%%".
        parts += chunk.append(template, cursor, template.length).toString()

        // A template whose only placeholders are "%%" stays one clip named by the bare name.
        val numbered = parts.any { it is Int }
        var number = 0
        return parts.mapNotNull { part ->
            when (part) {
                is Int -> Segment.Value(part)
                else -> {
                    // Leading separators and surrounding whitespace are not spoken;
                    // a chunk with no letters names no clip.
                    val spoken = (part as String).trimStart(*LEADING.toCharArray()).trim()
                    if (spoken.none { it.isLetter() }) {
                        null
                    } else {
                        // Only kept chunks are counted, so dropped letterless chunks leave no gap
                        // in the numbering.
                        val id = if (numbered) "${name}__${++number}" else name
                        // The lookup uses the trimmed text, so SPOKEN_FORMS keys must match it
                        // exactly.
                        Segment.Clip(ClipEntry(id, SPOKEN_FORMS[spoken] ?: spoken))
                    }
                }
            }
        }
    }

    /**
     * Template fragments whose spoken form differs from the written one.
     */
    val SPOKEN_FORMS = mapOf(
        "до 80 процентов." to "до восьмидесяти процентов.",
    )

    // Separators stripped from the start of a chunk before it is spoken.
    private const val LEADING = " \t\n.,;:!?—–-…"

    /**
     * Group 1 is the optional position digits, group 2 the conversion; "%1$%" also counts as a
     * literal sign.
     */
    private val PLACEHOLDER =
        Regex("""%(?:(\d+)\$)?([sd%])""")
}
