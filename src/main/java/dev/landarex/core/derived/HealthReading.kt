package dev.landarex.core.derived

/** A state-of-health reading. [sohPercent] is a percentage. */
data class HealthReading(val atMillis: Long, val sohPercent: Double, val source: HealthSource)
