/*
 * Bundles a Validity with a maxSeenSeconds count as one immutable value.
 */
package dev.landarex.core.licence

data class Evaluation(
    val validity: Validity,
    val maxSeenSeconds: Long,
)
