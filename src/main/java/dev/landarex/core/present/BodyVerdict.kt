package dev.landarex.core.present

/**
 * What the body says the doors and closures are doing — as known, never as assumed.
 */
sealed interface BodyVerdict {
    /** Everything reported closed. */
    data object AllClosed : BodyVerdict

    /** The open items, by name. */
    data class Named(val items: List<OpenItem>) : BodyVerdict

    /** How many items are open, without naming them. */
    data class Counted(val count: Int) : BodyVerdict

    /**
     * Nothing has been reported.
     */
    data object NotReported : BodyVerdict
}
