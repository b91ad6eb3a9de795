package dev.landarex.core.cluster

/** What the dispatcher decided. */
sealed interface TransportChoice {
    /** A usable transport was picked. */
    data class Use(
        val transport: ClusterTransport,
        val why: String,
        val alsoArmGate: Boolean = false,
        val askForRestart: Boolean = false,
    ) : TransportChoice

    /** No transport can be brought up. */
    data class Unavailable(val why: String) : TransportChoice
}
