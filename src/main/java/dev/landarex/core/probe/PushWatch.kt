/*
 * Holds the last push-state signature and change count; NONE starts empty.
 */
package dev.landarex.core.probe

data class PushWatch(val lastState: String?, val changes: Int) {
    companion object {
        val NONE = PushWatch(lastState = null, changes = 0)
    }
}
