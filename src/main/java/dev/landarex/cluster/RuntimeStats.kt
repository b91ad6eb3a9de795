package dev.landarex.cluster

import dev.landarex.core.cluster.PageMemory
import dev.landarex.core.cluster.PageStats

/**
 * One point-in-time sample of a running panel: the render loop's counters (frames, errors) plus the
 * current FPS, theme and, when known, memory.
 */
data class RuntimeStats(
    val fps: Int,
    val frames: Long,
    val themeId: String?,
    val errors: Int,
    val lastError: String?,
    val memory: PageMemory? = null,
) {
    /** The counters alone, as a [PageStats] — without FPS, theme or memory. */
    fun asPageStats() = PageStats(frames = frames, errors = errors, lastError = lastError)
}
