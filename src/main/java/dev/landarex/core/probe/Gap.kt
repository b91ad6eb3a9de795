package dev.landarex.core.probe

import kotlin.ranges.coerceAtLeast

/**
 * A gap in the event trace, with how much of it the unit was awake and what kind of gap it is.
 */
data class Gap(
    val fromMillis: Long,
    val toMillis: Long,
    val totalMillis: Long,
    val awakeMillis: Long,
    val kind: GapKind,
) {
    /** Time within the gap not spent awake, never negative. */
    val suspendedMillis: Long get() = (totalMillis - awakeMillis).coerceAtLeast(0L)
}
