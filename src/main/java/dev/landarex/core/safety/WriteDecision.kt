/*
 * Outcome of a write check: an approved write, or a refusal with reason, wording, action and
 * value.
 */
package dev.landarex.core.safety

import dev.landarex.core.text.Say

sealed interface WriteDecision {
    data class Approved(val write: ApprovedWrite) : WriteDecision
    data class Refused(val reason: WriteRefusal, val detail: Say, val action: String, val value: Int) : WriteDecision
}
