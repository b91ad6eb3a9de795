/*
 * Wraps one of two HelperClusterPort calls as a function of a helper handle, the same shape as the
 * block that callWithTimeout takes.
 */
package dev.landarex.cluster

import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda1(
    val port: HelperClusterPort,
    val classId: Int,
) : (IVehicleHelper) -> Any? {

    override fun invoke(helper: IVehicleHelper): Any? =
        when (classId) {
            // Only classId 0 calls attachHelper; every other value, not just 1, goes to
            // detachHelper.
            0 -> HelperClusterPort.attachHelper(port, helper)
            else -> HelperClusterPort.detachHelper(port, helper)
        }
}
