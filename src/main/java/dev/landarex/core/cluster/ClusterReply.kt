/*
 * A cluster request ends as Done with its projection state, as a worded NoOp, or as Failed with
 * detail.
 */
package dev.landarex.core.cluster

import dev.landarex.core.text.Wording

sealed interface ClusterReply {
    data class Done(val nowProjecting: Boolean) : ClusterReply
    data class NoOp(val why: Wording) : ClusterReply
    data class Failed(val failure: ClusterFailure, val detail: String) : ClusterReply
}
