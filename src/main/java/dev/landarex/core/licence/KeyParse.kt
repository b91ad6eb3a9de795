package dev.landarex.core.licence

/**
 * Result of parsing a key: either a [NormalisedKey] or the [KeyProblem] that rejected it.
 */
sealed interface KeyParse {
    /** A canonical [NormalisedKey]. */
    data class Ok(val key: NormalisedKey) : KeyParse

    /** Rejected with the given [problem]. */
    data class Bad(val problem: KeyProblem) : KeyParse
}
