package dev.landarex.core.carstatus

/**
 * Persisted field by field through CarStatusSendState, with the kind stored by its enum name.
 */
data class LastSendFailure(
    val kind: SendFailure,
    val status: Int?,
    /** The platform's own error word, if any, reduced to identifier characters. */
    val word: String?,
    /** Wall-clock time of the failure. */
    val atWallMillis: Long,
)
