/*
 * Sends one argument to a controller handler chosen by classId and returns that handler's result.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.DriveLook

internal class ClusterControllerLambda2(
    private val controller: ClusterController,
    private val classId: Int,
) : (Any?) -> Any? {
    /**
     * Id 0 casts to DriveLook, ids 1 to 7 go to the numbered string handlers, and every other id
     * goes to onEvent8. An argument of the wrong type makes the cast throw.
     */
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> controller.onDriveLook(p1 as DriveLook)
        1 -> controller.onEvent1(p1 as String)
        2 -> controller.onEvent2(p1 as String)
        3 -> controller.onEvent3(p1 as String)
        4 -> controller.onEvent4(p1 as String)
        5 -> controller.onEvent5(p1 as String)
        6 -> controller.onEvent6(p1 as String)
        7 -> controller.onEvent7(p1 as String)
        else -> controller.onEvent8(p1 as String)
    }
}
