package dev.landarex.core.voice

/**
 * Cleans Armenian phrase templates into speakable clips. The Armenian letters are left as written;
 * only what [spell] rewrites changes.
 */
object ArmenianTemplate {

    /**
     * Characters that may open a clip but carry no speech. A clip is spelled from its first
     * character outside this set.
     */
    private const val LEADING = ""

    /**
     * Cleans one clip's Armenian [text]: drops the leading [LEADING] characters, trims the rest and
     * passes it to [spell]. Returns null when the text carries no letter, so the caller can name
     * that clip when it fails.
     */
    fun clean(text: String, spell: (String) -> String = { it }): String? {
        val first = text.indexOfFirst { it !in LEADING }
        val body = if (first < 0) "" else text.substring(first).trim()
        if (body.none(Char::isLetter)) return null
        return spell(body)
    }

    /** The cleaned voice clips [ClipTemplate] yields for [name] and [template], in template order. */
    fun clips(name: String, template: String, spell: (String) -> String = { it }): List<ClipEntry> =
        ClipTemplate.clips(name, template).map { entry ->
            ClipEntry(
                id = entry.id,
                text = clean(entry.text, spell)
                    ?: error("${entry.id} says nothing"),
            )
        }

    /**
     * The cleaned fixed-phrase clips of a template. Each word run that still says something becomes
     * one clip. A slot-free template publishes exactly [name]; a template with slots publishes its
     * clips suffixed by position.
     */
    fun phraseClips(name: String, template: String, spell: (String) -> String = { it }): List<ClipEntry> {
        val pieces = pieces(template)
        val hasSlots = pieces.any { it is Piece.Slot }
        val wordRuns = pieces.filterIsInstance<Piece.Words>()
        var index = 0
        return wordRuns.mapNotNull { run ->
            clean(run.raw, spell)?.let { text ->
                val id = if (hasSlots) "${name}__${++index}" else name
                ClipEntry(id = id, text = text)
            }
        }
    }

    /** A piece of a template: a run of words or an interpolated slot. */
    sealed interface Piece {
        data class Words(val raw: String) : Piece
        data class Slot(val kind: String) : Piece
    }

    /** Splits [template] into its word runs and interpolated slots, in order. */
    fun pieces(template: String): List<Piece> {
        val pieces = mutableListOf<Piece>()
        var cursor = 0
        for (match in ArmenianPhrases.SLOT.findAll(template)) {
            if (match.range.first > cursor) {
                pieces += Piece.Words(template.substring(cursor, match.range.first))
            }
            pieces += Piece.Slot(match.groupValues[1])
            cursor = match.range.last + 1
        }
        if (cursor < template.length) pieces += Piece.Words(template.substring(cursor))
        return pieces
    }
}
