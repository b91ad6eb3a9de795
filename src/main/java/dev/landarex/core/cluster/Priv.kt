package dev.landarex.core.cluster

import dev.landarex.core.helper.PrivilegedOutcome

/**
 * Outcome of one privileged cluster operation.
 *
 * [Ok] means the operation completed. [Refused] means the channel reported the
 * op did not take. [Unavailable] means the channel could not be reached.
 * [Unsupported] means the operation is not available on this deployment.
 */
sealed interface Priv<out T> {
    data class Ok<T>(val value: T) : Priv<T>

    /**
     * Typed Priv<Nothing>, so through out variance any failure is a valid Priv<T> for every T.
     */
    sealed interface Failure : Priv<Nothing> {
        val detail: String
    }

    data class Refused(
        override val detail: String,
        val outcome: PrivilegedOutcome? = null,
    ) : Failure

    data class Unavailable(override val detail: String) : Failure

    data class Unsupported(override val detail: String) : Failure
}
