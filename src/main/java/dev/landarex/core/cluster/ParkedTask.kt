package dev.landarex.core.cluster

/**
 * A task parked at placement time: its package, the display and task id it had then, and when.
 */
data class ParkedTask(val packageName: String, val displayId: Int, val taskIdAtPlacement: Int, val atMillis: Long)
