package dev.landarex.core.channel

/**
 * What one capability function has learned about which channel works. Held per [function] name.
 *
 * @property function the capability function's name.
 * @property winner the channel that has produced a REAL write on this surface, or `null` if none
 *   has yet.
 * @property probesSpent discovery writes spent on this surface, bounded by
 *   [ChannelSelector.PROBE_BUDGET].
 */
data class ChannelRecord(
    val function: String,
    val winner: Channel? = null,
    val probesSpent: Int = 0,
) {
    /** True once a channel has produced a real write on this surface. */
    val isSettled: Boolean get() = winner != null
}
