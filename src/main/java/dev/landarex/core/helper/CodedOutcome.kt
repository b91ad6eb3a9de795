package dev.landarex.core.helper

/**
 * A classified outcome together with the code it travelled under, encoded as one string.
 *
 * The code rides inside the same string as the outcome, ahead of a control character. Decoding is
 * strict: anything that is not exactly this shape is `null`.
 */
internal data class CodedOutcome(
    val code: Int,
    val outcome: PrivilegedOutcome,
) {
    /**
     * For example, code 3 encodes as "3", then GS, then the outcome's own encoding. A negative
     * code keeps its minus sign.
     */
    fun encode(): String = "$code$SEPARATOR${outcome.encode()}"

    companion object {
        // GS (group separator) control character.
        const val SEPARATOR = '\u001D'

        fun decode(encoded: String?): CodedOutcome? {
            if (encoded == null) return null
            // The first GS splits. An Int code never contains one, so any later GS belongs to the
            // outcome.
            val split = encoded.indexOf(SEPARATOR)
            if (split < 0) return null
            // An empty, non-numeric or out-of-range code gives null.
            val code = encoded.substring(0, split).toIntOrNull() ?: return null
            val outcome = PrivilegedOutcome.decode(encoded.substring(split + 1))
            return CodedOutcome(code, outcome)
        }
    }
}
