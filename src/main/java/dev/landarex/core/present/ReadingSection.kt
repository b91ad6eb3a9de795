package dev.landarex.core.present

import dev.landarex.core.text.Say

/**
 * A titled group of readings, listed by parameter name, with an optional note.
 */
data class ReadingSection(
    val title: Say,
    val note: Say? = null,
    val parameterNames: List<String>,
    val onRequest: Boolean = false,
)
