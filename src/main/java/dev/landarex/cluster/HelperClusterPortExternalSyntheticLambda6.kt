package dev.landarex.cluster

import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda6(
    val name: String,
    val classId: Int,
) : (IVehicleHelper) -> Any? {

    /**
     * Only 0, 1 and 2 are distinct; every other classId queries the named app.
     */
    override fun invoke(helper: IVehicleHelper): Any? =
        when (classId) {
            0 -> HelperClusterPort.launchApp(name, helper)
            1 -> HelperClusterPort.stopApp(name, helper)
            2 -> HelperClusterPort.clearApp(name, helper)
            else -> HelperClusterPort.queryApp(name, helper)
        }
}
