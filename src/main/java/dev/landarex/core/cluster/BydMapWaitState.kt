/*
 * Carries BydMapWait.next's progress: firstSeenAtMs stays fixed once set, and looks counts each
 * call.
 */
package dev.landarex.core.cluster

data class BydMapWaitState(
    val firstSeenAtMs: Long? = null,
    val looks: Int = 0,
)
