package dev.landarex.core.safety

import dev.landarex.core.car.WriteOutcome
import dev.landarex.core.param.Address
import dev.landarex.core.text.Say

/** What a capability write reports back. Either the request was dispatched (and what happened) or it
 * was refused before anything was sent, with the reason. */
sealed interface WriteReport {
    /**
     * Shared by both cases, so a caller can log the requested action and value without checking
     * which case it holds.
     */
    val action: String
    val value: Int

    data class Dispatched(
        override val action: String,
        override val value: Int,
        val address: Address,
        val status: Int,
        val outcome: WriteOutcome,
        val verification: Verification,
    ) : WriteReport

    /**
     * Nothing was sent, so this case carries no address, status or outcome.
     */
    data class Refused(
        override val action: String,
        override val value: Int,
        val reason: WriteRefusal,
        val detail: Say,
    ) : WriteReport
}
