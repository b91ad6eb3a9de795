package dev.landarex.core.translate

/**
 * How a label reads as running text: which white space it hides and where its words
 * break.
 */
object LabelText {

    private const val NO_BREAK_SPACE = '\u00A0'
    private const val FIGURE_SPACE = '\u2007'
    private const val NARROW_NO_BREAK_SPACE = '\u202F'

    /** U+0085, which isWhitespace() does not name, and the line and paragraph separators. */
    private const val NEXT_LINE = '\u0085'
    private const val LINE_SEPARATOR = '\u2028'
    private const val PARAGRAPH_SEPARATOR = '\u2029'

    /** Characters that hold no glyph and are dropped entirely. */
    private const val INVISIBLE = "\u200B\uFEFF"

    fun isNonBreaking(c: Char) = c == NO_BREAK_SPACE || c == FIGURE_SPACE || c == NARROW_NO_BREAK_SPACE

    /** NEL is U+0085, which isWhitespace() does not name. */
    fun isSpace(c: Char) = c.isWhitespace() || c == NEXT_LINE

    fun isLineBreak(c: Char) =
        c == '\n' || c == '\r' || c == NEXT_LINE || c == LINE_SEPARATOR || c == PARAGRAPH_SEPARATOR

    /**
     * Drops invisible characters and collapses each run of white space into a single
     * space; leading and trailing white space is dropped.
     */
    fun normalise(text: String) = buildString(text.length) {
        var separated = false
        for (c in text) {
            // Invisible characters are dropped before the space test, so a zero-width space
            // between two spaces leaves them one run.
            if (c in INVISIBLE) continue
            // Only a space after kept text sets this, so leading white space adds nothing. A space
            // is written only before the next kept character, so trailing white space is dropped
            // too: "  a \t b  " gives "a b".
            if (isSpace(c)) separated = isNotEmpty()
            else {
                if (separated) append(' ')
                append(c)
                separated = false
            }
        }
    }
}
