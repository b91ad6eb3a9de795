/*
 * Wraps one of three no-argument ClusterEngine calls as a Function0, chosen when invoked by
 * classId.
 */
package dev.landarex.core.cluster

// One of ClusterEngine's lambdas, chosen by classId.
class ClusterEngineExternalSyntheticLambda2(
    val classId: Int
) : Function0<Any?> {

    override final fun invoke(): Any? {
        // Values other than 0 and 1, such as 2 or -1, fall through to mediaControl.
        when(classId) {
            0 -> return ClusterEngine.transportStop()
            1 -> return ClusterEngine.residentStop()
            else -> return ClusterEngine.mediaControl()
        }
    }
}
