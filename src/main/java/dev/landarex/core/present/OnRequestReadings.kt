package dev.landarex.core.present

import dev.landarex.core.car.Decoded

/**
 * The one-shot (on-request) readings the user fetched on purpose, when they were read, and
 * whether a read is in progress.
 */
data class OnRequestReadings(
    val values: Map<String, Decoded> = emptyMap(),
    val readAtMillis: Long? = null,
    val reading: Boolean = false,
) {
    companion object {
        /**
         * No values, no read time and no read in progress, the state before anything is fetched.
         */
        val NONE = OnRequestReadings()
    }
}
