/*
 * Text and liveness data for one connection status card.
 */
package dev.landarex.ui

import dev.landarex.core.text.Say

/**
 * A null ageMillis means no age is known.
 */
data class ConnectionCard(
    val headline: Say,
    val detail: Say,
    val live: Boolean,
    val ageMillis: Long?,
)
