package dev.landarex.core.present

import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say

/**
 * One presented reading row, keyed by its `name`.
 */
data class ReadingRow(
    val name: String,
    val label: Say,
    val unit: Measure?,
    val shown: Shown,
)
