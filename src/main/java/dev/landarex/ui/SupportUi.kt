package dev.landarex.ui

import dev.landarex.core.support.SupportOutcome

/** The Support screen's render-ready state. */
sealed interface SupportUi {
    /** Composing / sending — [sending] is true while a note is in flight. */
    data class Composing(val sending: Boolean) : SupportUi

    /** Sent, with the reference [code]. */
    data class Sent(val code: String) : SupportUi

    /** Failed, with the [outcome] and, when one is known, the [statusCode]. */
    data class Failed(
        val outcome: SupportOutcome,
        val statusCode: Int?,
    ) : SupportUi
}
