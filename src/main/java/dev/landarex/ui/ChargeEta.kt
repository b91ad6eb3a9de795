package dev.landarex.ui

import dev.landarex.core.present.Figure
import dev.landarex.core.text.Say

/**
 * How the charge ETA renders: the [Figure] to show, whether the rate was [learned],
 * the remaining time in [millis], and an optional [reason].
 */
data class ChargeEta(
    val figure: Figure,
    val learned: Boolean = false,
    val millis: Long? = null,
    val reason: Say? = null,
)
