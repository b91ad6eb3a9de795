package dev.landarex.core.probe

/** Sample every [intervalMillis] until [untilMillis]. */
data class ProbeStage(val untilMillis: Long, val intervalMillis: Long)
