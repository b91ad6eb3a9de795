package dev.landarex.core.carstatus

/**
 * What the caller does after an upload attempt: whether the sent batch is
 * dropped ([removeBatch]) and whether the outcome is written to the journal
 * ([journal]).
 */
data class SendStep(
    val removeBatch: Boolean,
    val journal: Boolean,
)
