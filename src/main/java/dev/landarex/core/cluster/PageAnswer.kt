package dev.landarex.core.cluster

/**
 * What an ask to a page component's script came back with.
 */
sealed interface PageAnswer {
    /** The script replied, and the reply is this JSON. */
    data class Said(val json: String) : PageAnswer

    /** No reply came before the deadline. */
    data object Silent : PageAnswer

    /** The reply came back null: the page is gone. */
    data object Gone : PageAnswer
}
