package dev.landarex.core.poll

/**
 * One acting signal as a consumer saw it. [value] is the same as the acting map
 * used (a stale poll cell is missing); [pollAgeMillis] is the age of whatever we
 * last knew, fresh or not.
 */
data class ActingValue(
    val value: Double?,
    val source: ActingSource,
    val pollAgeMillis: Long?,
)
