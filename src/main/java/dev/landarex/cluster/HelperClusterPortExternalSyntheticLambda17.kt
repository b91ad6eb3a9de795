/*
 * Holds one captured object and a classId, then dispatches a single argument to one of three
 * static calls, casting both values to the types that call needs.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.MirrorPipeline
import dev.landarex.core.cluster.PanelRegister
import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda17(
    val classId: Int,
    val captured: Any?,
) : (Any?) -> Any? {

    /**
     * Neither cast is checked ahead of time, so a captured value or argument of the wrong type
     * throws at the cast rather than reaching the call.
     */
    override fun invoke(argument: Any?): Any? =
        when (classId) {
            0 -> HelperClusterPort.readPanelRegister(captured as PanelRegister, argument as IVehicleHelper)
            1 -> DashboardHost.Session.onOpened(captured as DashboardHost.Session, argument as DashboardHost.Opened)
            else -> HelperClusterPort.closeMirrorPipeline(captured as MirrorPipeline, argument as IVehicleHelper)
        }
}
