package dev.landarex.core.ai

import dev.landarex.core.safety.WindowSet

/**
 * The sentence the assistant asked the driver, with the optional number and windows it refers to.
 */
data class AskedSentence(
    val variant: String?,
    val number: Int? = null,
    val windows: WindowSet? = null,
)
