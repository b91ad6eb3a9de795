/*
 * A no-argument function that runs one controller action chosen by classId and returns its result.
 * Ids 0 to 3 map to runActionA through runActionD, and any other id maps to runActionE.
 */
package dev.landarex.cluster

internal class ClusterControllerLambda8(
    private val controller: ClusterController,
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> controller.runActionA()
        1 -> controller.runActionB()
        2 -> controller.runActionC()
        3 -> controller.runActionD()
        else -> controller.runActionE()
    }
}
