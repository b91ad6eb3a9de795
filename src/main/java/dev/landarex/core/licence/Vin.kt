package dev.landarex.core.licence

import java.util.Locale

/**
 * A 17-character vehicle identification number. Case and the spacing of a scanned VIN stop
 * mattering when it is [check]ed and [normalise]d.
 */
object Vin {
    const val LENGTH = 17

    /** The index of the check character, 0-based. */
    const val CHECK_POSITION = 8

    /** What to write where a VIN should be. */
    const val REDACTED = "<vin>"

    /** The letters a VIN never uses: they are too easy to misread for the digits 1 and 0. */
    private const val FORBIDDEN = "IOQ"

    /** Positional weights, ISO 3779. */
    private val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

    /** ISO 3779 transliteration. Only A-Z and 0-9 ever reach it. */
    private fun value(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'A'..'H' -> (c - 'A') + 1
        in 'J'..'N' -> (c - 'J') + 1
        'P' -> 7
        'R' -> 9
        in 'S'..'Z' -> (c - 'S') + 2
        else -> error("not a VIN character")
    }

    /** Normalise, then check. */
    fun check(raw: String): VinCheck {
        val vin = normalise(raw)
        val problem = syntaxProblem(vin)
        if (problem != null) return VinCheck.Malformed(vin, problem)
        val expected = checkDigit(vin)
        return if (expected == vin[CHECK_POSITION]) VinCheck.Valid(vin)
            else VinCheck.CheckDigitMismatch(vin, expected)
    }

    /** The character the VIN's check position would hold. */
    fun checkDigit(vin: String): Char {
        // A null syntax problem also keeps value() from reaching its error branch.
        require(vin.length == LENGTH && syntaxProblem(vin) == null) { "not a VIN" }
        // The weight at the check position is 0, so the character being checked never adds to its
        // own sum.
        val sum = vin.indices.sumOf { value(vin[it]) * WEIGHTS[it] }
        // A remainder of 10 has no digit and is written as X; a sum of 351 gives 351 % 11 = 10, so
        // X.
        return when (val r = sum % 11) {
            10 -> 'X'
            else -> '0' + r
        }
    }

    /** Drops whitespace and hyphens and upper-cases the rest. */
    fun normalise(raw: String): String =
        raw.filterNot { it.isWhitespace() || it == '-' }.uppercase(Locale.ROOT)

    /** Why text is not a 17-character VIN, or null when it is. */
    fun syntaxProblem(vin: String): VinProblem? = when {
        vin.isEmpty() -> VinProblem.EMPTY
        // Character problems are reported before length, so a short VIN holding an O comes back as
        // LETTER_I_O_OR_Q, not TOO_SHORT.
        vin.any { it in FORBIDDEN } -> VinProblem.LETTER_I_O_OR_Q
        vin.any { it !in 'A'..'Z' && it !in '0'..'9' } -> VinProblem.NOT_A_LETTER_OR_DIGIT
        vin.length < LENGTH -> VinProblem.TOO_SHORT
        vin.length > LENGTH -> VinProblem.TOO_LONG
        else -> null
    }
}
