package dev.landarex.core.poll

/** A stored value plus how stale it is, for diagnostics. */
data class AgedValue(val value: Double, val ageMillis: Long)
