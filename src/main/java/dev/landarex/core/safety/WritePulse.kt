/*
 * Holds a release value plus two millisecond timings, afterMs and settleMs.
 */
package dev.landarex.core.safety

data class WritePulse(val release: Int, val afterMs: Long, val settleMs: Long)
