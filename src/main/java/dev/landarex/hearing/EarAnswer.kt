package dev.landarex.hearing

/** What came back when it was asked to hear something. Never both. */
sealed interface EarAnswer {
    /**
     * ms is null by default, for a failure with no time recorded.
     */
    data class Failed(val reason: String, val ms: Long? = null) : EarAnswer

    /** What it thought it heard, and how many milliseconds that took. */
    data class Heard(val text: String, val ms: Long) : EarAnswer
}
