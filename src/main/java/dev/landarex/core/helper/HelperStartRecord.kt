package dev.landarex.core.helper

/**
 * A recorded failure to start the helper: when it happened, how it failed,
 * and a sentence of detail.
 */
data class HelperStartRecord(
    val atMillis: Long,
    val failure: HelperStartFailure,
    val detail: String,
)
