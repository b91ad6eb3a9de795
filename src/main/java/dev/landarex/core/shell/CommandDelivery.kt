package dev.landarex.core.shell

/**
 * How a shell command sent over ADB came back. Only [NotDelivered] proves that nothing ran; a
 * [Late] command was delivered and may still be running.
 */
sealed interface CommandDelivery {

    /** The command never reached the device's shell, for [reason]. */
    data class NotDelivered(val reason: String) : CommandDelivery

    /** The command ran to its end within its bound and printed [output]. */
    data class Answered(val output: String) : CommandDelivery

    /**
     * The command was delivered but did not finish within [boundMillis]; [partialOutput] is what
     * it had printed by then.
     */
    data class Late(val partialOutput: String, val boundMillis: Long) : CommandDelivery
}
