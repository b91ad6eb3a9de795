package dev.landarex.core.translate

import dev.landarex.core.cluster.JournalEntry

/**
 * One translator failure, kept with the stage it happened in so a report says what broke where.
 * Each detail is clipped here. Pure Kotlin, no Android references.
 */
data class HomeError(
    val atSeconds: Long,
    val stage: String,
    val error: String,
) {
    /** One report line: timestamp, stage and error, e.g. "+62s worker: ValidationError: ...". */
    fun render(): String = "${JournalEntry.formatSeconds(atSeconds)} $stage: $error"

    companion object {
        /** Clip cap for the error text: enough to name the type and the reason, small enough that a
         *  pathological message cannot bloat the part. */
        private const val MAX_ERROR: Int = 160

        /** The record for a caught [thrown], with the message run through [LabelText.normalise].
         *  The type is always present; the whole detail is clipped to [MAX_ERROR]. */
        fun of(atSeconds: Long, stage: String, thrown: Throwable): HomeError {
            // An anonymous class has an empty simple name, so the fallback keeps a type in every
            // detail.
            val type = thrown.javaClass.simpleName.ifEmpty { "Throwable" }
            // A message that normalises to empty counts as none, so the detail never ends in a
            // bare ": ".
            val message = thrown.message?.let { LabelText.normalise(it) }?.takeIf { it.isNotEmpty() }
            val detail = if (message == null) type else "$type: $message"
            // The cap covers type and message together; "ValidationError: " alone takes 17 of the
            // 160 characters.
            return HomeError(atSeconds, stage, detail.take(MAX_ERROR))
        }
    }
}
