package dev.landarex.ui.screens

import dev.landarex.core.derived.HealthSource

/** Derived health percent, the source it came from, and when it was read. */
class HealthShown(
    val percent: Double,
    val source: HealthSource,
    val readOnMillis: Long?,
)
