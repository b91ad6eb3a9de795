package dev.landarex.core.car

/**
 * The meaning of a stub write's return int, spelled out once.
 *
 * A positive value is [REAL], `0` is an accepted no-op ([NO_OP]), `-10011` is a
 * definitive denial ([PERMANENTLY_DENIED]); anything else is [TRANSIENT].
 */
enum class WriteOutcome {
    REAL,
    NO_OP,
    PERMANENTLY_DENIED,
    TRANSIENT;

    /** Every outcome except [TRANSIENT] is final. */
    val isDefinitive: Boolean get() = this != TRANSIENT

    companion object {
        /** Classify a raw write status int. */
        fun classify(status: Int): WriteOutcome = when {
            // -10013 gets no special case, so like every negative other than -10011 it is
            // TRANSIENT and not definitive.
            status >= 1 -> REAL
            status == 0 -> NO_OP
            status == -10011 -> PERMANENTLY_DENIED
            else -> TRANSIENT
        }
    }
}
