package dev.landarex.core.licence

/**
 * The licence key as the user types it.
 *
 * A key is `DLAB` followed by sixteen symbols grouped in fours — `DLAB-XXXX-XXXX-
 * XXXX-XXXX` — drawn from Crockford base32. The sixteenth symbol is chosen so the
 * whole key follows from the fifteen before it; that makes one typo findable
 * instead of silently producing a different, valid-looking key. The older `BYDU`
 * prefix is still accepted.
 */
object LicenceKey {

    /** The alphabet: Crockford base32, without I, L, O and U. */
    const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    /** What every key starts with now. */
    const val PREFIX = "DLAB"

    /** The older prefix, still accepted. */
    const val LEGACY_PREFIX = "BYDU"

    /** Symbols after the prefix: fifteen carry the key, the sixteenth is the checksum. */
    const val SYMBOLS = 16

    /** Number of key symbols used as a hint. */
    const val HINT_SYMBOLS = 4

    private const val PREFIX_LENGTH = 4
    private const val GROUP = 4

    /**
     * Separators dropped from typed input besides whitespace: hyphens and the dashes
     * autocorrect may turn a hyphen into, as well as `_` and `.`.
     */
    private val SEPARATORS = setOf('-', '_', '.', '‐', '‑', '‒', '–', '—', '−')

    /**
     * The symbol that follows the fifteen before it: the sum of their values, modulo the
     * length of the alphabet. A single mistyped symbol changes this sum, which is what
     * makes a typo detectable.
     */
    fun checkSymbol(first15: String): Char {
        // Both the length and the alphabet are enforced, so a caller passing unchecked text gets
        // an IllegalArgumentException rather than a wrong symbol. parse only reaches this with
        // sixteen cleaned symbols, so it never throws there.
        require(first15.length == SYMBOLS - 1 && first15.all { it in ALPHABET }) { "fifteen key symbols" }
        // Example: fifteen 'Z' (value 31) sum to 465, and 465 % 32 = 17, which is 'H'.
        val sum = first15.sumOf { ALPHABET.indexOf(it) }
        return ALPHABET[sum % ALPHABET.length]
    }

    /** The symbols in groups of [GROUP], joined by hyphens. */
    internal fun grouped(symbols: String): String {
        return symbols.chunked(GROUP).joinToString("-")
    }

    /**
     * Read what was typed into a key.
     *
     * Whitespace and separators are dropped and case is ignored; I and L are read as 1,
     * O as 0. The prefix may be left out.
     */
    fun parse(input: String): KeyParse {
        // Separators are stripped before the length is measured, so "DLAB-XXXX-XXXX-XXXX-XXXX"
        // counts as 20 characters.
        val compact = input
            .filterNot { it.isWhitespace() || it in SEPARATORS }
            .uppercase()
        if (compact.isEmpty()) return KeyParse.Bad(KeyProblem.EMPTY)

        val prefix: String
        val symbols: String
        when (compact.length) {
            // Prefix plus sixteen symbols. The prefix is compared before the I/L/O mapping, which
            // would otherwise turn the L in DLAB into 1.
            PREFIX_LENGTH + SYMBOLS -> {
                val found = compact.take(PREFIX_LENGTH)
                if (found != PREFIX && found != LEGACY_PREFIX) {
                    return KeyParse.Bad(KeyProblem.UNKNOWN_PREFIX)
                }
                prefix = found
                symbols = compact.drop(PREFIX_LENGTH)
            }
            // Without a prefix, the current one is assumed.
            SYMBOLS -> {
                prefix = PREFIX
                symbols = compact
            }
            else -> return KeyParse.Bad(KeyProblem.WRONG_LENGTH)
        }

        // U is not mapped, so it fails as NOT_A_KEY_SYMBOL. The mapping runs before the alphabet
        // test so that I, L and O pass.
        val cleaned = buildString {
            for (ch in symbols) {
                val c = when (ch) {
                    'I', 'L' -> '1'
                    'O' -> '0'
                    else -> ch
                }
                if (c !in ALPHABET) return KeyParse.Bad(KeyProblem.NOT_A_KEY_SYMBOL)
                append(c)
            }
        }

        // Every symbol is in the alphabet by now and there are exactly sixteen, so the first
        // fifteen satisfy checkSymbol's precondition.
        if (cleaned.last() != checkSymbol(cleaned.take(SYMBOLS - 1))) {
            return KeyParse.Bad(KeyProblem.CHECKSUM_MISMATCH)
        }
        return KeyParse.Ok(NormalisedKey(prefix, cleaned))
    }

}
