package dev.landarex.core.gmscore

/**
 * What was done about one package, kept as evidence: what was decided, when, and the
 * exact shell text when it failed.
 */
data class ExemptionRecord(
    val packageName: String,
    val installed: Boolean,
    val exemptBefore: Boolean,
    val exemptAfter: Boolean,
    val action: ExemptionAction,
    val atMillis: Long,
    /** shell output or a short annotation, else null */
    val evidence: String? = null,
    /** the window that passed without an answer, only on the late path */
    val lateAfterMillis: Long? = null,
    /** evidence is an exception message, not shell output */
    val threw: Boolean = false,
)
