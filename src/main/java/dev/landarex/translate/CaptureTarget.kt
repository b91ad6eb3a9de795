package dev.landarex.translate

import dev.landarex.core.translate.PxRect

/** A target to capture: its key and bounds, with optional shown and enclosing areas, what sits beside it, and areas to leave out. */
internal data class CaptureTarget<out K>(
    val key: K,
    val bounds: PxRect,
    val shown: PxRect? = null,
    val within: PxRect? = null,
    val beside: Pair<Int, Int>? = null,
    val exclusions: List<PxRect>? = null,
)
