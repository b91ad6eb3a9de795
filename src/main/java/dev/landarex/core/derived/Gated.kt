package dev.landarex.core.derived

import dev.landarex.core.text.Say

/**
 * A value that is either available or not yet available, in which case [NotYet.reason] says why.
 */
sealed interface Gated<out T> {
    data class Available<T>(val value: T) : Gated<T>
    data class NotYet(val reason: Say) : Gated<Nothing>

    /**
     * Null for NotYet, so the reason is lost.
     */
    fun valueOrNull(): T? = (this as? Available)?.value

    companion object {
        /**
         * A null value becomes NotYet with the given reason.
         */
        fun <T : Any> of(value: T?, reason: Say): Gated<T> =
                if (value == null) NotYet(reason) else Available(value)
    }
}
