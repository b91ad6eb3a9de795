/*
 * A no-argument function that returns createValueA for classId 0 and createValueB for any other
 * id.
 */
package dev.landarex.cluster

internal class ClusterControllerLambda6(
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> ClusterController.createValueA()
        else -> ClusterController.createValueB()
    }
}
