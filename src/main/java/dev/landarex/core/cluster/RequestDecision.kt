/*
 * Either acts with a projection choice or declines, carrying the wording that explains why.
 */
package dev.landarex.core.cluster

import dev.landarex.core.text.Wording

sealed interface RequestDecision {
    data class Act(val project: Boolean) : RequestDecision
    data class NoOp(val why: Wording) : RequestDecision
}
