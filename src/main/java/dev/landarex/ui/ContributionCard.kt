/*
 * Pairs a verdict message with an optional string payload.
 */
package dev.landarex.ui

import dev.landarex.core.text.Say

/**
 * payload may be null while verdict is always present.
 */
data class ContributionCard(
    val verdict: Say,
    val payload: String?,
)
