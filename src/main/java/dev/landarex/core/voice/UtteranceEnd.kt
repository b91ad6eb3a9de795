package dev.landarex.core.voice

/**
 * HOW an output attempt ended.
 *
 * [carried] is the question the output chain asks: a string whose end is [DONE] has been
 * SPOKEN and hands over cleanly, one whose end is [REFUSED] was not. [UNAVAILABLE] means the
 * engine could not be tried at all, which is a different truth from "tried and declined".
 */
enum class UtteranceEnd {
    DONE,
    ERROR,
    STOPPED,
    TIMED_OUT,
    REFUSED,
    UNAVAILABLE;

    /** A string that took this end has been heard by the user. */
    val carried: Boolean get() = this == DONE || this == TIMED_OUT || this == STOPPED

    /**
     * Lowercases the name and turns underscores into spaces, so TIMED_OUT renders as "timed out".
     */
    fun render(): String = name.lowercase().replace('_', ' ')
}
