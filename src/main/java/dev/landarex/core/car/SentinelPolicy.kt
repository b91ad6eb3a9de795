package dev.landarex.core.car

/**
 * Which of the stub's in-band sentinels to treat as an absent value.
 *
 * Each toggle below names one sentinel pattern; [DEFAULT] enables all of them.
 *
 * @property featureLinkError `65535` (`0xFFFF`) — feature link error / unset.
 * @property notInitialised20Bit `1048575` (`0xFFFFF`) — 20-bit unset field.
 * @property wrongTransactionCode `-10013` — wrong transaction code.
 * @property wrongDirection `-10011` — wrong direction.
 * @property floatNotInitialised Float not-yet-initialised sentinel.
 */
data class SentinelPolicy(
    val featureLinkError: Boolean = true,
    val notInitialised20Bit: Boolean = true,
    val wrongTransactionCode: Boolean = true,
    val wrongDirection: Boolean = true,
    val floatNotInitialised: Boolean = true,
) {
    /** True when [value] is one of the integer sentinels this policy maps to absent. */
    fun treatsAsSentinel(value: Int): Boolean = when (value) {
        // Any int not listed maps to false, so an unlisted value is never absent whatever the
        // toggles say.
        65535 -> featureLinkError
        1048575 -> notInitialised20Bit
        -10013 -> wrongTransactionCode
        -10011 -> wrongDirection
        else -> false
    }

    /**
     * WITHOUT_TRANSACTION_SENTINELS still treats 65535 and 1048575 as absent, but lets -10013 and
     * -10011 through as ordinary values.
     */
    companion object {
        /** All sentinels treated as absent — the source default. */
        val DEFAULT = SentinelPolicy()

        /** [DEFAULT] with the two transaction-code sentinels (`-10013`, `-10011`) off. */
        val WITHOUT_TRANSACTION_SENTINELS = SentinelPolicy(
            wrongTransactionCode = false,
            wrongDirection = false,
        )
    }
}
