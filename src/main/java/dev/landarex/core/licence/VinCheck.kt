package dev.landarex.core.licence

/** The result of checking a VIN. Carries the normalised VIN. */
sealed interface VinCheck {
    /**
     * From Vin.check this is the normalised text, even for Malformed, so it may differ from what
     * was typed.
     */
    val vin: String

    /** Whether a VIN read this way may be taken: only a valid one. */
    val acceptsRead: Boolean get() = this is Valid

    /**
     * Whether a typed VIN may be bound. A check-digit mismatch is accepted only when [allow] is
     * true; a malformed VIN never is.
     */
    fun acceptsTyped(allow: Boolean): Boolean = when (this) {
        is Valid -> true
        is CheckDigitMismatch -> allow
        is Malformed -> false
    }

    /** The check digit matches. */
    data class Valid(override val vin: String) : VinCheck {
        override fun toString() = "Valid(${Vin.REDACTED})"
    }

    /** A well-formed VIN whose check digit disagrees. */
    data class CheckDigitMismatch(override val vin: String, val expected: Char) : VinCheck {
        override fun toString() = "CheckDigitMismatch(${Vin.REDACTED})"
    }

    /** Not a VIN. */
    data class Malformed(override val vin: String, val problem: VinProblem) : VinCheck {
        /**
         * Malformed prints its VinProblem, which holds no part of the VIN.
         */
        override fun toString() = "Malformed($problem)"
    }
}
