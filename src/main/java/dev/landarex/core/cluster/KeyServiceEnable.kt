package dev.landarex.core.cluster

/** What enabling the wheel-key accessibility service came to. */
sealed interface KeyServiceEnable {
    /** The service bound. */
    data object Connected : KeyServiceEnable

    /** The setting was written but the service did not bind in time. */
    data object NotConnected : KeyServiceEnable

    /** The privileged write itself failed. */
    data class Failed(val failure: Priv.Failure) : KeyServiceEnable
}
