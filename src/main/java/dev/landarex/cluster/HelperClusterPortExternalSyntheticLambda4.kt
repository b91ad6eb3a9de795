/*
 * Holds two captured values and dispatches one runtime argument to either a mirror-surface call or
 * a session listener notification, casting each value per classId.
 */
package dev.landarex.cluster

import android.view.Surface

import dev.landarex.core.cluster.MirrorPipeline
import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda4(
    val first: Any?,
    val classId: Int,
    val second: Any?,
) : (Any?) -> Any? {

    /**
     * The cast to Function1<Any?, Any?> cannot be checked at runtime because type arguments are
     * erased, which is why the warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? =
        when (classId) {
            // In this branch the argument must be a helper handle, while in the other it must be a
            // function.
            0 -> HelperClusterPort.attachMirrorSurface(
                first as MirrorPipeline, second as Surface, argument as IVehicleHelper,
            )
            else -> DashboardHost.Session.notifyListener(
                first as DashboardHost.Session, second as String, argument as Function1<Any?, Any?>,
            )
        }
}
