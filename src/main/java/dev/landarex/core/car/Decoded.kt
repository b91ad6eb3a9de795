package dev.landarex.core.car

/**
 * The result of decoding a reading. A [Value] keeps the raw word it was decoded from.
 */
sealed interface Decoded {

    /** A reading cleared the gates and was decoded. */
    data class Value(val value: Double, val word: Int) : Decoded

    /** A reading was rejected, and why. */
    data class Rejected(val reason: RejectReason, val word: Int?, val status: Int?) : Decoded

    /**
     * Any Rejected gives null and drops its reason; match on the type to keep it.
     */
    fun valueOrNull(): Double? = (this as? Value)?.value
}
