/*
 * Counts push-state transitions: advance ignores null or blank signatures, stores the first
 * trimmed state without counting it, and adds one change only when a later state differs.
 */
package dev.landarex.core.probe

/** Pure change counting over a trimmed push-state signature. */
object PushTrace {
    fun advance(previous: PushWatch, signature: String?): PushWatch {
        val clean = signature?.trim()?.takeIf { it.isNotEmpty() } ?: return previous
        val last = previous.lastState
        return when {
            last == null -> previous.copy(lastState = clean)
            last == clean -> previous
            else -> PushWatch(lastState = clean, changes = previous.changes + 1)
        }
    }
}
