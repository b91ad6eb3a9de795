/*
 * Pairs a display id with one integer and forwards both, plus a helper handle, to one of three
 * calls.
 */
package dev.landarex.cluster

import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda3(
    val displayId: Int,
    val value: Int,
    val classId: Int,
) : (IVehicleHelper) -> Any? {

    /**
     * The one value field is the second argument in every branch; classId 0, 1 or otherwise
     * selects moveTask, resizeDisplay or setDensity.
     */
    override fun invoke(helper: IVehicleHelper): Any? =
        when (classId) {
            0 -> HelperClusterPort.moveTask(displayId, value, helper)
            1 -> HelperClusterPort.resizeDisplay(displayId, value, helper)
            else -> HelperClusterPort.setDensity(displayId, value, helper)
        }
}
