/*
 * Carries a name, ids, a count, an int array and flags into a send or read call on a helper
 * handle.
 */
package dev.landarex.cluster

import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda31(
    val name: String,
    val id: Int,
    val count: Int,
    val values: IntArray,
    val flags: Int,
    val classId: Int,
) : (IVehicleHelper) -> Any? {

    /**
     * The stored IntArray reference is passed on, so changes the creator makes to it before invoke
     * runs are seen by the call.
     */
    override fun invoke(helper: IVehicleHelper): Any? =
        when (classId) {
            0 -> HelperClusterPort.sendIntArray(name, id, count, values, flags, helper)
            else -> HelperClusterPort.readIntArray(name, id, count, values, flags, helper)
        }
}
