package dev.landarex.core.probe

/**
 * Format of an enrolment token:
 *
 * ```
 *   "BYDP" + 24 characters
 * ```
 *
 * The 24 characters are Crockford base32; the last of them is a checksum over the other 23.
 */
object TokenFormat {
    const val PREFIX = "BYDP"
    /**
     * 4 prefix characters plus the 24-character body.
     */
    const val TOTAL_LENGTH = 28
    /**
     * 23 payload characters plus 1 checksum character make up the 24-character body.
     */
    const val PAYLOAD_LENGTH = 23
    // The last of the 24 is a checksum over the first 23: the sum of their alphabet values
    // mod 32. It is a transcription check and must not be presented as proof the token is good.
    const val CHECKSUM_LENGTH = 1
    const val BODY_LENGTH = 24

    /**
     * Said whenever the checksum is reported, because the tempting reading of a green tick is
     * "accepted", and that is the wrong reading. It is a constraint, not a seal.
     */
    const val CHECKSUM_STRENGTH = "The last character is a checksum over the rest, so a single " +
            "mistyped character is caught here. It is a sum, which means swapping two characters " +
            "round can slip past it -- and passing every check on this screen still does not " +
            "prove the server knows this token, only that it is the right shape."

    // No I, L, O, U. That is 32 characters.
    const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    /** Upper-case, drop separators, and map the lookalikes a person will genuinely produce. */
    fun normalise(raw: String?): String {
        if (raw == null || raw.isBlank()) return ""
        // Separators are dropped anywhere in the text, so a token split into groups by spaces or
        // dashes joins back up.
        val t = raw.trim().uppercase().filterNot { it == ' ' || it == '-' || it == '_' || it == '\t' }
        // Without the prefix the lookalikes are left alone, so check reports the prefix problem
        // against the text as it was typed.
        if (!t.startsWith(PREFIX)) return t
        // Only the body is mapped. 'U' has no mapping, so it reaches check unchanged and gets its
        // own hint there.
        val body = t.substring(PREFIX.length).map {
            when (it) {
                'O' -> '0'
                'I', 'L' -> '1'
                else -> it
            }
        }.joinToString("")
        return PREFIX + body
    }

    /**
     * The check character: the payload characters' alphabet values, summed, modulo 32, mapped
     * back through the alphabet. Null when a character is outside the alphabet, which cannot be
     * summed.
     */
    fun checksum(payload: String): Char? {
        // The sum is at most 23 × 31 = 713, so it cannot overflow. For example, 23 '1's sum to 23,
        // which maps to 'Q'.
        var sum = 0
        for (c in payload) {
            val v = ALPHABET.indexOf(c)
            if (v < 0) return null
            sum += v
        }
        return ALPHABET[sum % 32]
    }

    /**
     * Whether the last character matches the checksum of the rest. Null when it cannot be
     * checked -- a shape failure, or a character outside the alphabet.
     */
    fun checksumVerified(normalised: String): Boolean? {
        if (!normalised.startsWith(PREFIX)) return null
        if (normalised.length != TOTAL_LENGTH) return null
        val body = normalised.substring(PREFIX.length)
        // Null when any of the 23 payload characters is outside the alphabet.
        val computed = checksum(body.dropLast(CHECKSUM_LENGTH)) ?: return null
        return computed == body.last()
    }

    /**
     * Judges the shape first, then the checksum. A checksum mismatch rejects the token, because
     * with the shape and every character already legal it means a character was mistyped.
     */
    fun check(input: String?): TokenCheck {
        // Blank or null input normalises to an empty string.
        val t = normalise(input.orEmpty())
        if (t.isEmpty()) return TokenCheck(false, t, "No token was entered.")
        if (!t.startsWith(PREFIX)) {
            return TokenCheck(
                false, t,
                "A token starts with $PREFIX; this one starts with \"${t.take(4)}\". " +
                    "Check that the whole token was copied, including the beginning.",
            )
        }
        // For example, 27 characters gives "1 character(s) too short".
        if (t.length != TOTAL_LENGTH) {
            val diff = t.length - TOTAL_LENGTH
            val by = if (diff > 0) "$diff character(s) too long" else "${-diff} character(s) too short"
            return TokenCheck(
                false, t,
                "A token is $TOTAL_LENGTH characters: $PREFIX, then $BODY_LENGTH more, the last " +
                    "of which is a checksum. This one is ${t.length}, which is $by.",
            )
        }
        // The prefix is already checked; every later character must be in the alphabet.
        t.forEachIndexed { i, c ->
            if (i < PREFIX.length) return@forEachIndexed
            // Only characters after the prefix are tested here, so i + 1 is the position counted
            // from the start of the token.
            if (c !in ALPHABET) {
                val hint = when (c) {
                    'U' -> " A U is not used; did you mean V?"
                    else -> " The alphabet is ${ALPHABET}."
                }
                return TokenCheck(
                    false, t,
                    "Character ${i + 1} is \"$c\", which is not a token character.$hint",
                )
            }
        }
        // By this point the prefix, the length and every body character are known to be good, so
        // checksumVerified returns true or false here, never null.
        return when (val verified = checksumVerified(t)) {
            false -> TokenCheck(
                false, t,
                "The last character does not match the rest -- one character is probably wrong. " +
                    "Every character is a legal one and the length is right, so this is a mistyped " +
                    "symbol rather than a truncated token. Compare it against the panel one " +
                    "character at a time.",
                false,
            )
            else -> TokenCheck(
                true, t,
                "The token is the right shape and its checksum matches. $CHECKSUM_STRENGTH",
                verified,
            )
        }
    }
}
